/*
 * Turns text into Base64 DES cipher text and back with a fixed key. encryption writes Base64
 * without line breaks, and decrypt accepts the default Base64 form.
 */
package com.qualatec.game.ad.tools;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES with the ad server's key; the cipher text travels as Base64.
 */
public class Des {
	/**
	 * DES takes an 8-byte key, and these eight ASCII characters give exactly that in UTF-8.
	 */
	private static final String KEY = "qt2ad0k8";

	public static String encryption(String text) throws Exception {
		return Base64.encodeToString(getCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")),
				Base64.NO_WRAP);
	}

	/**
	 * A wrong key or damaged text throws, for example on bad padding, and the exception goes to
	 * the caller.
	 */
	public static String decrypt(String text) throws Exception {
		return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT)),
				"UTF-8");
	}

	/**
	 * A new Cipher is made for each call because Cipher objects are not safe to share between
	 * threads.
	 */
	private static Cipher getCipher(int mode) throws Exception {
		// PKCS5 padding rounds up to 8-byte blocks, so 5 bytes of text encrypt to 8 bytes, which
		// is 12 Base64 characters.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "DES"));
		return cipher;
	}
}
