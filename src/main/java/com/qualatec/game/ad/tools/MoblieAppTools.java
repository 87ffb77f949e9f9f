/*
 * The app id lives in a static field shared by the whole process. A missing asset or a missing
 * appid element leaves the earlier value in place.
 */
package com.qualatec.game.ad.tools;

import android.content.Context;

public class MoblieAppTools {
	public static String appid;

	/**
	 * An appid in assets/twAdChannel.xml replaces the one that the app gave.
	 */
	public static void readAssetsXML(Context context) {
		String value = Tools.readAssetsXML(context, "appid");
		if (value != null) {
			appid = value;
		}
	}
}
