package com.qualatec.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.qualatec.social.callback.TwInitCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the social and sign-in SDK: no server, one local guest made by initSdk, signed in
 * by Login and forgotten by destroy. The present is always 0.
 */
public class Social {
	private static String userId;
	private static String nickName;
	private static boolean signedIn = false;

	public static void initSdk(Context context, long appId, String appKey, long channelId,
			boolean debug, TwInitCallback callback) {
		userId = UUID.randomUUID().toString().substring(0, 8);
		nickName = "游客" + userId.substring(0, 4);
		callback.responseData("{\"code\":\"0\"}");
	}

	public static void getPresent(PresentCallback callback) {
		callback.getPresentCallback(0);
	}

	public static void Login(Context context, boolean auto, TwInitCallback callback) {
		signedIn = userId != null;
		if (callback != null) {
			callback.responseData("{\"code\":\"" + (signedIn ? 0 : 1) + "\"}");
		}
	}

	public static void showmessageBox(Context context) {
		show(context, "消息", signedIn ? nickName + "：没有新消息" : "请先登录");
	}

	public static void showFriend(Context context) {
		show(context, "排行榜", signedIn ? "1. " + nickName : "请先登录");
	}

	private static void show(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	/** Draws the activity's window into a PNG in the cache folder and shares it. */
	public static void takeScreenShotToShare(Activity activity, Context context) {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(context.getCacheDir(), "share.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		context.startActivity(intent);
	}

	public static String[] getUserIdandNickName() {
		return new String[] { userId, nickName };
	}

	public static void destroy(Context context) {
		userId = null;
		nickName = null;
		signedIn = false;
	}
}
