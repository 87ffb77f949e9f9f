package com.qualatec.analytics;

import android.content.Context;
import android.util.Log;

/** Stand-in for the analytics SDK: each event is only logged. */
public class QualaTecAgent {
	private static final String TAG = "QualaTecAgent";

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName());
	}

	public static void onEventLogin(Context context, String name) {
		Log.i(TAG, "login " + name);
	}

	public static void onEventLogout(Context context, String name) {
		Log.i(TAG, "logout " + name);
	}

	public static void onEventClearancetype(Context context, String name, int floor, int type) {
		Log.i(TAG, "clearance " + name + " " + floor + " " + type);
	}

	public static void onEventUsepropos(Context context, String name, int floor, int type, int cost) {
		Log.i(TAG, "useprops " + name + " " + floor + " " + type + " " + cost);
	}

	public static void onEventGetprops(Context context, String name, int floor, int type, int cost,
			int way) {
		Log.i(TAG, "getprops " + name + " " + floor + " " + type + " " + cost + " " + way);
	}
}
