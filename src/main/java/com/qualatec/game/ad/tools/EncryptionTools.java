/*
 * Passes cipher text straight to Des.decrypt, so the same key and Base64 form apply and any error
 * reaches the caller.
 */
package com.qualatec.game.ad.tools;

/**
 * The init reply travels Des-encrypted, like the download URL.
 */
public class EncryptionTools {

	public static String decrypt(String text) throws Exception {
		return Des.decrypt(text);
	}
}
