package com.qualatec.securitypay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing SDK. It charges nothing: pay answers unpaid (1000) and checkUpdate "no
 * update" (status 0), unless a test's own call to a setter below chose otherwise. Lifecycle hooks
 * do nothing.
 */
public class MobilePayer {
	private static int payResult = 1000;
	private static boolean updateForced = false;
	private static int updateStatus = 0;
	private static boolean exitScreen = false;

	/** For tests only. */
	public static void setPayResult(int code) {
		payResult = code;
	}

	/** For tests only. */
	public static void setUpdateResult(boolean forced, int status) {
		updateForced = forced;
		updateStatus = status;
	}

	/** For tests only. */
	public static void setExitScreen(boolean shown) {
		exitScreen = shown;
	}

	public static void init(Context context) {
	}

	public static void pay(String json, Context context, IPayCallback callback, int timeout) {
		String orderNumber = null;
		try {
			orderNumber = new JSONObject(json).getString("orderNumber");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callback.onPayCallback(payResult, payResult == 0 ? "" : "未支付", orderNumber);
	}

	public static void checkUpdate(Context context, IUpdateCallback callback, int type) {
		callback.onUpdateResult(updateForced, updateStatus, 1, updateStatus == 0 ? 1 : 2, null);
	}

	public static boolean twExitstate() {
		return exitScreen;
	}

	public static void twExit(Context context, final IExitCallback callback) {
		new AlertDialog.Builder(context).setMessage("确定退出?")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				}).setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				}).show();
	}

	public static boolean viewMoreGameststate() {
		return true;
	}

	public static void viewMoreGames(Context context) {
		Toast.makeText(context, "更多游戏", Toast.LENGTH_SHORT).show();
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onNewIntent(Intent intent) {
	}
}
