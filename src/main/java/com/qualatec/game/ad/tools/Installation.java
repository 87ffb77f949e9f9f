/*
 * Returns the same id on every call once the first call has saved it.
 */
package com.qualatec.game.ad.tools;

import android.content.Context;

import java.util.UUID;

/**
 * An id for this installation: a UUID made on first use and kept in a private file.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * synchronized keeps two first calls in this process from making and saving two different
	 * UUIDs.
	 */
	public static synchronized String id(Context context) {
		String id = DataSave.load(context, INSTALLATION);
		// An empty file also counts as no id and gets a new one.
		if (id.equals("")) {
			id = UUID.randomUUID().toString();
			DataSave.save(context, id, INSTALLATION);
		}
		return id;
	}
}
