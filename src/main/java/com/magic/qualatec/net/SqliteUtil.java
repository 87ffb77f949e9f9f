/*
 * One static database handle is shared by openDB, closeDB, query and the upload callbacks, so
 * openDB must run before query, which has no null check. The callbacks run later on the main
 * thread and check the handle again, so a reply that arrives after closeDB is dropped. Each row
 * holds only the JSON text. query sends each row in its own task and deletes it by _id only when
 * the reply is 1.
 */
package com.magic.qualatec.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout records that the game server did not answer 1 are kept in SQLite until query() sends
 * them again.
 */
public class SqliteUtil {
	private static final String TABLE = "checkout";
	private static SQLiteDatabase db;

	public static void openDB(Context context) {
		// A second openDB call keeps the first handle instead of opening another.
		if (db == null) {
			db = context.openOrCreateDatabase("upload.db", Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS checkout (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
		}
	}

	public static void closeDB() {
		if (db != null) {
			db.close();
			// Clearing the field lets a later openDB open the file again and makes pending
			// callbacks skip their work.
			db = null;
		}
	}

	/**
	 * Sends every kept record again and deletes each one that the server answers 1.
	 */
	public static void query() {
		Cursor cursor = db.query(TABLE, new String[] { "_id", "data" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			// The id is copied into a string because the callback runs after the cursor below is
			// closed.
			final String id = cursor.getString(0);
			new HttpAsyncTask(new UploadCallback() {
				@Override
				public void responseData(Object returnObject) {
					// equals also covers a null reply, which keeps the row for the next query;
					// running query again before the replies come back sends the same rows twice.
					if (db != null && Integer.valueOf(1).equals(returnObject)) {
						db.delete(TABLE, "_id = ?", new String[] { id });
					}
				}
			}, cursor.getString(1)).execute(1);
		}
		cursor.close();
	}

	/**
	 * Sends one checkout record; one that the server does not answer 1 is kept in the open
	 * database.
	 */
	public static void uploadDataWhenCheckOut(String qualatecLocalizationRoundScore,
			String highestDungeon01Chapter, String highestDungeon01Floor,
			String maxAttackStrength, String maxPortalTime, String experienceTotal,
			String cion) {
		JSONObject json = new JSONObject();
		try {
			// org.json removes the key when the value is null, so a null argument is left out of
			// the record.
			json.put("qualatecLocalizationRoundScore", qualatecLocalizationRoundScore);
			json.put("HighestDungeon01Chapter", highestDungeon01Chapter);
			json.put("HighestDungeon01Floor", highestDungeon01Floor);
			json.put("maxAttackStrength", maxAttackStrength);
			json.put("maxPortalTime", maxPortalTime);
			json.put("experienceTotal", experienceTotal);
			json.put("cion", cion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String data = json.toString();
		new HttpAsyncTask(new UploadCallback() {
			@Override
			public void responseData(Object returnObject) {
				// A null reply from a timeout or a stopped server is kept just like any answer
				// other than 1.
				if (db != null && !Integer.valueOf(1).equals(returnObject)) {
					ContentValues values = new ContentValues();
					values.put("data", data);
					db.insert(TABLE, null, values);
				}
			}
		}, data).execute(1);
	}
}
