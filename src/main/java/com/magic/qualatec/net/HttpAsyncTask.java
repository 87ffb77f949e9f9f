/*
 * Each upload needs a new task, because an AsyncTask instance runs only once. The constructor
 * fixes the body and the callback, and the integer given to execute picks the path. doInBackground
 * does the POST off the main thread, and onPostExecute passes the Integer or null on. serverUrl is
 * a public static field read at each run, so changing it redirects every later upload.
 */
package com.magic.qualatec.net;

import android.os.AsyncTask;

import com.qualatec.game.ad.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON text to the game server path of the type given to execute: 1 checkout data, 2
 * phone number, 3 pay info. The reply, a bare integer, or null on failure, reaches the callback
 * on the main thread.
 */
public class HttpAsyncTask extends AsyncTask<Integer, Void, Object> {
	/** The game server. */
	public static String serverUrl = "http://127.0.0.1:8765/game/";
	/**
	 * Index 0 is unused so that the type given to execute indexes this array directly; a type
	 * above 3 throws inside the try and ends in a null result.
	 */
	private static final String[] PATHS = { null, "checkout", "phone", "payinfo" };

	private UploadCallback callback;
	private String json;

	public HttpAsyncTask(UploadCallback callback, String json) {
		this.callback = callback;
		this.json = json;
	}

	@Override
	protected Object doInBackground(Integer... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + PATHS[params[0]])
					.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// With output enabled, HttpURLConnection sends a POST instead of its default GET.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			Tools.copy(conn.getInputStream(), reply);
			// A reply of "1\n" trims to "1" and becomes 1; a reply that is not an integer throws
			// here, and the result is null.
			return Integer.valueOf(reply.toString("UTF-8").trim());
		} catch (Exception e) {
			// Timeouts, error statuses that make getInputStream throw, and parse errors all end in
			// null.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		callback.responseData(result);
	}
}
