package com.qualatec.social.callback;

/** Stand-in for the social SDK's JSON answer callback. */
public interface TwInitCallback {
	void responseData(String message);
}
