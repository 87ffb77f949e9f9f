package com.testin.agent;

import android.content.Context;
import android.util.Log;

/** Stand-in for the crash reporting SDK: init is only logged. */
public class TestinAgent {

	public static void init(Context context) {
		Log.i("TestinAgent", "init " + context.getPackageName());
	}
}
