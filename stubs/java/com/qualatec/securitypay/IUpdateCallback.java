package com.qualatec.securitypay;

/** Stand-in for the billing SDK's update check callback. */
public interface IUpdateCallback {
	void onUpdateResult(boolean isForcedUpdate, int statusCode, int curVersionCode,
			int latestVersionCode, String err);
}
