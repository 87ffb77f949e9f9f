/*
 * Reads device and SIM identifiers from the TelephonyManager, fetched again on each call, plus the
 * package name.
 */
package com.qualatec.game.ad.tools;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MoblieSignTools {

	private static TelephonyManager getManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getMoblieImei(Context context) {
		// getDeviceId needs the READ_PHONE_STATE permission and throws SecurityException without
		// it; it can also return null.
		return getManager(context).getDeviceId();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getOperatorSign(Context context) {
		// getSimOperator gives the SIM's MCC and MNC digits, or an empty string when no SIM is
		// ready.
		return getManager(context).getSimOperator();
	}

	public static String getProvinceSign(Context context) {
		// getSimCountryIso gives the SIM's lower-case ISO country code, or an empty string when
		// there is no SIM.
		return getManager(context).getSimCountryIso();
	}
}
