/*
 * Saves, loads and deletes whole UTF-8 text files by name in the app's private storage. Errors are
 * swallowed, so a failed save shows up only as an empty load later.
 */
package com.qualatec.game.ad.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Text kept in the app's private files.
 */
public class DataSave {

	/**
	 * MODE_PRIVATE truncates an existing file, so each save replaces the earlier text completely.
	 */
	public static void save(Context context, String text, String name) {
		try {
			OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The saved text, or "" when there is none.
	 */
	public static String load(Context context, String name) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A missing file throws FileNotFoundException, an IOException, so load returns "".
			Tools.copy(context.openFileInput(name), out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public static void delete(Context context, String name) {
		// deleteFile returns false for a missing file, and that result is ignored.
		context.deleteFile(name);
	}
}
