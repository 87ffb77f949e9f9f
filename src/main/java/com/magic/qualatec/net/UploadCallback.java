/*
 * The single hook that HttpAsyncTask calls with its parsed reply, on the main thread.
 */
package com.magic.qualatec.net;

public interface UploadCallback {

	/**
	 * The game server's reply as an Integer, or null when the upload failed.
	 */
	public void responseData(Object returnObject);
}
