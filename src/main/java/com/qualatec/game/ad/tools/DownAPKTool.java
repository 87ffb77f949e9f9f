/*
 * Starts a worker thread and returns at once. The thread streams the APK from the game's download
 * URL into a file under external storage, then starts the package installer on that file. Failures
 * are only printed, so the caller never learns the outcome.
 */
package com.qualatec.game.ad.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.qualatec.game.ad.bean.GameBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a game's APK on a worker thread into external storage, then opens the package
 * installer on it.
 */
public class DownAPKTool {

	public static void downAPK(final Context context, final GameBean gameBean) {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(gameBean.gameDownloadUrl)
							.openConnection();
					conn.setConnectTimeout(5000);
					// The file is named after the last URL segment, so ".../files/game.apk"
					// becomes download/game.apk, and a later download with the same name
					// overwrites it.
					File file = new File(Environment.getExternalStorageDirectory(), "download/"
							+ Tools.getPath_picName(gameBean.gameDownloadUrl));
					// mkdirs creates the download folder when it is missing and does nothing when
					// it exists.
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					// Tools.copy closes the input stream, and the finally closes the file even
					// when the copy fails.
					try {
						Tools.copy(conn.getInputStream(), out);
					} finally {
						out.close();
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// Starting an activity from a context that may not be an Activity needs
					// FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
