/*
 * Background Android service that refreshes cached ads and shows a game notification. Each start
 * caches the screen and list ads through AdSdkTool.loadAdData, then reschedules a daemon timer
 * that fetches a push ad after one second and every 24 hours after that. A push reply becomes a
 * GameBean, and its logo comes from the local picture folder or is downloaded. Depending on
 * notType, the notification opens AdDetailActivity, or a download URL that getDownUrl fetches
 * first. The fields bitmap, when and noticeId carry state between these steps.
 */
package com.qualatec.game.ad.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;

import com.qualatec.game.ad.AdSdkTool;
import com.qualatec.game.ad.AdTypeEnum;
import com.qualatec.game.ad.bean.GameBean;
import com.qualatec.game.ad.tools.Des;
import com.qualatec.game.ad.tools.FilePath;
import com.qualatec.game.ad.tools.Installation;
import com.qualatec.game.ad.tools.MoblieSignTools;
import com.qualatec.game.ad.tools.Resource;
import com.qualatec.game.ad.tools.Tools;
import com.qualatec.game.ad.ui.AdDetailActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MyService extends Service {

	/**
	 * The service serves as the Context for every request and lookup.
	 */
	private Context context = this;
	private Timer timer;
	private NotificationManager mNotificationManager;
	/**
	 * Passed as the notification timestamp and incremented per notification, so it counts
	 * notifications rather than holding a time.
	 */
	private int when = 0;
	/**
	 * Serves both as the notification id and the PendingIntent request code. It starts at 4 and is
	 * incremented after each notify, so within one instance a notification never replaces an
	 * earlier one.
	 */
	private int noticeId = 4;
	/**
	 * The logo that downloadSmallPic stores just before setNotice reads it.
	 */
	private Bitmap bitmap;
	/**
	 * Chooses the tap target. false (the default) opens the game download URL fetched by
	 * getDownUrl; true opens AdDetailActivity with the GameBean.
	 */
	public static boolean notType=false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops any further daily push fetches.
		timer.cancel();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Every start reschedules the push fetch and then refreshes the screen and list ad caches
		// on the thread that called onStartCommand.
		startNotice();
		getScreenAd();
		getListAd();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	/**
	 * Cancels any earlier timer so that repeated starts do not stack schedules. The daemon timer
	 * first fires after 1000 ms and then every 86,400,000 ms (24 hours).
	 */
	private void startNotice() {
		if (timer != null) {
			timer.cancel();
			timer = new Timer(true);
		} else {
			timer = new Timer(true);
		}
		// A TimerTask can be scheduled once only, so each new timer runs task through a new one.
		timer.schedule(new TimerTask() {
			public void run() {
				task.run();
			}
		}, 1 * 1000, 24* 60 * 60 * 1000);
	}

	/**
	 * Never scheduled directly; the wrapper task in startNotice calls its run on the timer thread.
	 */
	private TimerTask task = new TimerTask() {
		public void run() {
			getPushGameAd();
		}
	};

	private void getScreenAd() {
		AdSdkTool.loadAdData(context, AdTypeEnum.AD_SCREEN);
	}

	private void getListAd() {
		AdSdkTool.loadAdData(context, AdTypeEnum.AD_LIST);
	}

	/**
	 * Runs on the timer thread. It posts the identifiers to the push endpoint and, when the code
	 * is "00", fills a GameBean from the first appinfos entry. showimgsurl1 to 4 are required and
	 * showimgsurl5 is optional, so the list holds four or five URLs. A missing required key or an
	 * empty appinfos array throws into the catch, and no notification is shown.
	 */
	private void getPushGameAd() {

		try {
			JSONObject postDataObject = new JSONObject();
			postDataObject.put("imei", MoblieSignTools.getMoblieImei(context));
			postDataObject.put("packagename",
					MoblieSignTools.getPackageName(context));
			postDataObject.put("operator",
					MoblieSignTools.getOperatorSign(context));
			postDataObject.put("province",
					MoblieSignTools.getProvinceSign(context));
			postDataObject.put("channelid",
					Tools.getChannelFromAssets(context));
			postDataObject.put("setupid", Installation.id(context));

			HttpDataNet httpDataNet = new HttpDataNet();
			String httpDataNetStr = httpDataNet.downNoticeData(context,
					postDataObject).trim();
			if (!httpDataNetStr.equals("") && httpDataNetStr != null) {
				JSONObject httpDataNetStrObject = new JSONObject(
						httpDataNetStr);
				String code = httpDataNetStrObject.getString("code");
				if (code.equals("00")) {
					GameBean gameBean = new GameBean();
					JSONObject gameJson = (JSONObject) httpDataNetStrObject
							.getJSONArray("appinfos").get(0);
					System.out.println(httpDataNetStr
							.indexOf("showimgsurl5")
							+ "gameJson:"
							+ gameJson);
					gameBean.gameId = gameJson.getString("gameid");
					gameBean.gameName = gameJson.getString("gamename");
					gameBean.gameVersion = gameJson.getString("gameversion");
					gameBean.gameInfo = gameJson.getString("gameinfo");
					gameBean.gameSize = gameJson.getString("gamesize");
					gameBean.gameLevel = gameJson.getString("gamelevel");
					gameBean.gameLogoUrl = gameJson.getString("logurl");
					gameBean.gameNoticeType = gameJson.getString("noticetype");
					gameBean.gameDownloads = gameJson.getString("downloads");
					gameBean.gameDownloadUrl = gameJson.getString("downloadurl");
					gameBean.showImgUrlLists.add(gameJson
							.getString("showimgsurl1"));
					gameBean.showImgUrlLists.add(gameJson
							.getString("showimgsurl2"));
					gameBean.showImgUrlLists.add(gameJson
							.getString("showimgsurl3"));
					gameBean.showImgUrlLists.add(gameJson
							.getString("showimgsurl4"));
					if (gameJson.has("showimgsurl5")) {
						gameBean.showImgUrlLists.add(gameJson
								.getString("showimgsurl5"));
					}
					downloadSmallPic(gameBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Builds a notification with the game name as ticker and title, gameInfo as text, auto-cancel
	 * and the default sound. notType picks the tap intent: a VIEW intent on gameDownloadUrl, or
	 * AdDetailActivity carrying the GameBean under Tools.game_key. Because noticeId is the request
	 * code, each notification gets its own PendingIntent.
	 */
	private void setNotice(GameBean gameBean) {

		String senderName = gameBean.gameName;

		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(Resource.getDrawable(context,
				"ic_launcher"), senderName, when);
		when++;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;

		CharSequence contentTitle = senderName;
		CharSequence contentText = gameBean.gameInfo;

		System.out.println("gameNoticeType::" + gameBean.gameNoticeType);
		Intent notificationIntent  ;
		if(!notType){
			notificationIntent = new Intent();
			notificationIntent.setAction(Intent.ACTION_VIEW);  
			Uri contentUrl = Uri.parse(gameBean.gameDownloadUrl);  
			notificationIntent.setData(contentUrl);  
		}else{
			notificationIntent = new Intent(context, AdDetailActivity.class);
			notificationIntent.putExtra(Tools.game_key, gameBean);
				
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				noticeId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		int id_icon = 0;

		// Look up the internal icon view id to put the game logo into the notification
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$id");
			Field field = clazz.getField("icon");
			field.setAccessible(true);
			id_icon = field.getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Uses the bitmap that downloadSmallPic stored just before this call.
		notification.contentView.setImageViewBitmap(id_icon, bitmap);
		mNotificationManager.notify(noticeId, notification);
		// Incremented after notify so the next push gets a new notification id and request code.
		noticeId++;
	}



	/**
	 * Looks for the logo at Pic_Path/gameId/ under the file name that Tools.getPath_picName
	 * derives from the logo URL. If the file is missing, it downloads the logo with a 5-second
	 * connect timeout and keeps it only in memory. Only a 200 reply goes on to setNoticeNext, so a
	 * failed download shows no notification.
	 */
	@SuppressWarnings("deprecation")
	private void downloadSmallPic(final GameBean gameBean) {

		String path = FilePath.Pic_Path;
		String picPath = gameBean.gameLogoUrl;
		String picName = Tools.getPath_picName(picPath);
		String filePathName = path + "/" + gameBean.gameId + "/" + picName;

		bitmap = BitmapFactory.decodeFile(filePathName);
		if (bitmap == null) {
			try {
				URL url = new URL(gameBean.gameLogoUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inStream = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(inStream);
					inStream.close();
					setNoticeNext(gameBean);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			setNoticeNext(gameBean);
		}

	}

	/**
	 * With notType true it notifies right away. Otherwise the download URL is fetched first, and
	 * setNotice then runs on that worker thread.
	 */
	private void setNoticeNext(GameBean gameBean) {
		if (notType) {
			setNotice(gameBean);
		} else {
			getDownUrl(gameBean);
		}
	}

	/**
	 * On a new thread, requests the download URL for gameId with a fixed versionCode of "0",
	 * Des-decrypts the reply and reads downloadUrl. That value replaces the push reply's URL
	 * before the notification is built. Any failure, including a null reply, is caught, and no
	 * notification is posted.
	 */
	private void getDownUrl(final GameBean gameBean) {
		new Thread() {
			public void run() {
				try {
					JSONObject postDataObject = new JSONObject();
					postDataObject.put("imei",
							MoblieSignTools.getMoblieImei(context));
					postDataObject.put("channelId",
							Tools.getChannelFromAssets(context));
					postDataObject.put("applicationId", gameBean.gameId);
					postDataObject.put("versionCode", "0");
					HttpDataNet httpDataNet = new HttpDataNet();
					String str = httpDataNet
							.getDownUrl(context, postDataObject).trim();

					String downUrl = new JSONObject(Des.decrypt(str))
							.getString("downloadUrl");
					gameBean.gameDownloadUrl = downUrl;
					setNotice(gameBean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}



}
