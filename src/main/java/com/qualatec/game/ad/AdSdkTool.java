/*
 * Static entry point of the ad SDK. initAdSdk sets up server paths, restarts MyService (which
 * downloads and caches ads) and, at most once every few days, reports the device on a background
 * thread; the result reaches the caller's TWCallback as "01" or "02" through a handler. The other
 * public calls launch the screen, list and quit activities. quitGame(context, callback) stores the
 * callback that the no-argument quitGame and returnGame later forward to. All state is static, so
 * each later call overwrites the callbacks stored by earlier ones.
 */
package com.qualatec.game.ad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.qualatec.game.ad.service.HttpDataNet;
import com.qualatec.game.ad.service.MyService;
import com.qualatec.game.ad.tools.DataSave;
import com.qualatec.game.ad.tools.FilePath;
import com.qualatec.game.ad.tools.Installation;
import com.qualatec.game.ad.tools.MoblieAppTools;
import com.qualatec.game.ad.tools.MoblieSignTools;
import com.qualatec.game.ad.tools.ServerPath;
import com.qualatec.game.ad.tools.Tools;
import com.qualatec.game.ad.ui.ListAdActivity;
import com.qualatec.game.ad.ui.QuitGameActivity;
import com.qualatec.game.ad.ui.ScreenAdActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdSdkTool {

	/**
	 * Reassigned by every launcher method, so it only ever holds the most recently built Intent.
	 */
	private static Intent intent;
	/**
	 * Set by quitGame(Context, TwQuitGameCallback); until then quitGame() and returnGame() do
	 * nothing.
	 */
	private static TwQuitGameCallback quitGameCallback;

	/**
	 * Assigned in initAdSdk before initialise can start the request thread, so the handler finds
	 * it set for every message that thread sends.
	 */
	private static TWCallback twCallback;
	/**
	 * 系统初始化接口
	 * 
	 * @param context
	 */
	public static void initAdSdk(final Context context, String appid,
			TWCallback callBack) {
		// Runs first because both the service and the init request post to ServerPath URLs.
		ServerPath.initServerPath(context);
		intent = new Intent(context, MyService.class);
		// Stopping before starting makes the service run onStartCommand again, which reschedules
		// the push fetch and refreshes the cached screen and list ads.
		context.stopService(intent);
		context.startService(intent);
		// HttpDataNet.initialise reads this when it builds the init request.
		MoblieAppTools.appid = appid;
		twCallback = callBack;
		initialise(context);
	}

	/**
	 * 显示广告弹出框
	 * 
	 */

	public static void showAdSreen(Context context) {
		intent = new Intent(context, ScreenAdActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 显示首页
	 * 
	 * @param context
	 *            上下文
	 * */
	public static void showAdList(Context context) {
		intent = new Intent(context, ListAdActivity.class);
		context.startActivity(intent);

	}

	/*
	 * 注销当前接口
	 */
	
	public static void logoutAdSdk(Context context) {
		// Stops the service started in initAdSdk; its onDestroy cancels the daily push timer.
		context.stopService(new Intent(context, MyService.class));
	}

	/**
	 * Created when AdSdkTool is loaded and bound to that thread's Looper. It turns the worker
	 * thread's result (0 success, 1 failure) into "01" or "02" for twCallback, so the callback
	 * runs on that thread rather than on the worker.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				twCallback.responseData("01");// 成功
				break;
			case 1:
				twCallback.responseData("02");// 失败
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Throttles the init request by the date stored under initialiseTime in the user preferences.
	 * The request runs when no date is stored or when more than two days have passed. Example: a
	 * stored date 3 days before today gives dayDiff 3, so init runs; 2 days means no request and
	 * no callback at all.
	 */
	private static void initialise(final Context context) {
		final SharedPreferences sharedPreferences = context
				.getSharedPreferences("user", Context.MODE_APPEND);
		String preTime = sharedPreferences.getString("initialiseTime",
				"");
		String nextTime = Tools.getDate();
		if (preTime.equals("")) {
			init(context);
		} else {
			int dayDiff = Tools.getDatesDiff(preTime, nextTime);
			if (dayDiff > 2) {
				init(context);
			}
		}

	}

	/**
	 * Uses a new thread because HttpDataNet blocks on network I/O. Only a reply whose code is "00"
	 * sends message 0. A null or empty reply, any other code, or unparsable JSON all send message
	 * 1.
	 */
	private static void init(final Context context) {
		new Thread() {
			public void run() {
				HttpDataNet dataNet = new HttpDataNet();
				String json = dataNet.initialise(context);
				if (json != null) {
					if (!json.equals("")) {
						JSONObject jsonObject;
        
						try {
							
							jsonObject = new JSONObject(json);
							String code = jsonObject.getString("code");
							if (code.equals("00")) {
								handler.sendEmptyMessage(0);
							} else {

								handler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}
					} else {

						handler.sendEmptyMessage(1);
					}

				} else {
					handler.sendEmptyMessage(1);
				}
			};
		}.start();
	}


	/**
	 * Posts the device identifiers for adType and keeps the reply in the cache file chosen by
	 * getSavePath. Code "20" deletes the cache. Code "00" saves the reply when no cache exists;
	 * otherwise the reply replaces the cache only when its first appinfos entry has a larger
	 * adpid. Example: cached adpid 5 and new adpid 7 saves the reply, while a new adpid of 5 keeps
	 * the old file. Any exception is printed and leaves the cache as it was.
	 */
	public static void loadAdData(Context context, int adType) {
		try {
			String txtName = getSavePath(adType);
			JSONObject postDataObject = new JSONObject();
			postDataObject.put("imei", MoblieSignTools.getMoblieImei(context));
			postDataObject.put("packagename",
					MoblieSignTools.getPackageName(context));
			postDataObject.put("channelid",
					Tools.getChannelFromAssets(context));
			postDataObject.put("setupid", Installation.id(context));
			HttpDataNet httpDataNet = new HttpDataNet();
			
			String httpDataNetStr = httpDataNet.downAdData(context,
					postDataObject, adType).trim();
			System.out
					.println("httpDataNet Str  " + httpDataNetStr);
			if (!httpDataNetStr.equals("") && httpDataNetStr != null) {
				JSONObject httpDataNetStrObject = new JSONObject(httpDataNetStr);
				String code = httpDataNetStrObject.getString("code");
				if (code.equals("20")) {

					DataSave.delete(context, txtName);
				} else if (code.equals("00")) {
					String preAdData = DataSave.load(context, txtName);
					if (preAdData == null || preAdData.equals("")) {
						DataSave.save(context, httpDataNetStr, txtName);
					} else {
						JSONObject preAdDataObj;
						try {
							preAdDataObj = new JSONObject(preAdData);
						} catch (Exception e) {
							DataSave.delete(context, txtName);
							DataSave.save(context, httpDataNetStr, txtName);
							return;
						}
						// An empty appinfos array leaves its adpid at 0, so any positive new adpid
						// beats it.
						int preAdPid = 0;
						int nextAdPid = 0;
						JSONArray preAdDataObjArray = new JSONArray(
								preAdDataObj.getString("appinfos"));
						if (preAdDataObjArray.length() > 0) {
							JSONObject preAdDataObjOne = (JSONObject) preAdDataObjArray
									.get(0);
							String position = preAdDataObjOne
									.getString("adpid");
							preAdPid = Integer.parseInt(position);
						}
						JSONArray jsonArray = new JSONArray(
								httpDataNetStrObject.getString("appinfos"));
						if (jsonArray.length() > 0) {
							JSONObject oneJsonObject = (JSONObject) jsonArray
									.get(0);
							String firstPosition = oneJsonObject
									.getString("adpid");
							nextAdPid = Integer.parseInt(firstPosition);
						}
						if (nextAdPid > preAdPid) {
							DataSave.save(context, httpDataNetStr, txtName);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * AD_PUSH and unknown types map to no file and return null.
	 */
	private static String getSavePath(int adType) {
		String txtName = null;
		switch (adType) {
		case AdTypeEnum.AD_SCREEN:
			txtName = FilePath.AdScreenTxtName;
			break;
		case AdTypeEnum.AD_LIST:
			txtName = FilePath.AdListTxtName;
			break;

		}
		return txtName;
	}

	/**
	 * TouchAd_quitView
	 * 
	 * @param context
	 */
	public static void quitGame(Context context, TwQuitGameCallback callback) {
		// The callback is stored before the activity starts so that the no-argument quitGame and
		// returnGame can forward to it.
		intent = new Intent(context, QuitGameActivity.class);
		AdSdkTool.quitGameCallback = callback;
		context.startActivity(intent);

	}

	/**
	 * Does nothing until quitGame(Context, TwQuitGameCallback) has stored a callback.
	 */
	public static void quitGame() {
		if (AdSdkTool.quitGameCallback != null) {
			AdSdkTool.quitGameCallback.quitGame();
		}
	}

	public static void returnGame() {
		if (AdSdkTool.quitGameCallback != null) {
			AdSdkTool.quitGameCallback.returnGame();
		}
	}

}
