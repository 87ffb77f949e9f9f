/*
 * Small shared helpers: network state, date text and day differences, reading one element of the
 * channel asset, taking the last URL segment, saving a bitmap as PNG and copying streams. copy
 * closes its input, and DataSave, HttpAsyncTask and DownAPKTool rely on that instead of closing it
 * themselves.
 */
package com.qualatec.game.ad.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;

public class Tools {

	/**
	 * The Intent extra key under which a GameBean reaches the detail screen, as the tests read it
	 * back.
	 */
	public static final String game_key = "game_bean";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, and the result is then false.
		return info != null && info.isConnected();
	}

	public static String getDate() {
		// Uses the device's time zone, so near midnight the text can differ from the UTC day that
		// getDatesDiff works with.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * Whole days from the first yyyy-MM-dd date to the second; 0 when either does not parse.
	 */
	public static int getDatesDiff(String first, String second) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Both dates are parsed at midnight UTC, so every difference is an exact multiple of a day
		// with no daylight-saving shift. A second date two days after the first gives 2, and the
		// reverse order gives -2.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return (int) ((format.parse(second).getTime() - format.parse(first).getTime()) / (24 * 60 * 60 * 1000L));
		} catch (ParseException e) {
			return 0;
		}
	}

	public static String getChannelFromAssets(Context context) {
		return readAssetsXML(context, "channelid");
	}

	/**
	 * The text of the first element of that name in assets/twAdChannel.xml, or null.
	 */
	static String readAssetsXML(Context context, String name) {
		try {
			InputStream inStream = context.getAssets().open("twAdChannel.xml");
			try {
				XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(inStream, "UTF-8");
				// Walks the events until the first start tag with that name. nextText returns its
				// text; an element that holds child tags throws and the method returns null.
				for (int type = pullParser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = pullParser.next()) {
					if (type == XmlPullParser.START_TAG && name.equals(pullParser.getName())) {
						return pullParser.nextText();
					}
				}
			} finally {
				// The finally closes the asset even when the method returns early from inside the
				// loop.
				inStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The last segment of a URL's path, e.g. "logo.png".
	 */
	public static String getPath_picName(String url) {
		// With no slash, lastIndexOf gives -1, so the whole text is returned; a trailing slash
		// gives an empty name.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static void saveMyBitmap(String path, Bitmap bitmap) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Copies the whole stream, then closes it; out stays open.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int count;
		// read returns -1 only at the end of the stream; each pass writes count bytes of the
		// 4096-byte buffer.
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
	}
}
