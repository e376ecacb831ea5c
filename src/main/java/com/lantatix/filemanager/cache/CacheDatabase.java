/*
 * Keeps cached JSON strings in one SQLite table keyed by a unique text key, through a helper
 * shared per application context. saveCache inserts a key's row, or replaces it, and clears its
 * stale mark. queryCache and contains see only rows whose stale value is 0. The transaction
 * methods pass through to the writable database. A caller pairs beginTransaction with
 * endTransaction and calls setTransactionSuccessful between them so the changes are kept.
 */
package com.lantatix.filemanager.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One row per key: _id, key, json, time, stale. markStale hides a row until it is saved
 * again; resetFlags clears every mark.
 */
public class CacheDatabase extends SQLiteOpenHelper {
	private static CacheDatabase instance;
	private final Context context;

	private CacheDatabase(Context context) {
		super(context, "recommend_cache.db", null, 1);
		this.context = context;
	}

	public static synchronized CacheDatabase getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A different application context replaces the held instance instead of reusing it, so the
		// helper always wraps the context passed last.
		if (instance == null || instance.context != app) {
			instance = new CacheDatabase(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE, json TEXT, time INTEGER, stale INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every cached row and rebuilds the empty table.
		db.execSQL("DROP TABLE IF EXISTS cache");
		onCreate(db);
	}

	public void beginTransaction() {
		getWritableDatabase().beginTransaction();
	}

	public void setTransactionSuccessful() {
		getWritableDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		getWritableDatabase().endTransaction();
	}

	public Cursor queryCache(String key) {
		// The stale filter makes a marked key look absent here and in contains, while its row
		// still exists until deleteCache or a new save.
		return getWritableDatabase().rawQuery("SELECT _id, key, json, time FROM cache WHERE key = ? AND stale = 0", new String[] { key });
	}

	public boolean contains(String key) {
		Cursor c = queryCache(key);
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	public void saveCache(String key, String json, long time) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("json", json);
		values.put("time", time);
		values.put("stale", 0);
		// CONFLICT_REPLACE on the unique key column deletes the old row and inserts a new one, so
		// a re-saved key gets a fresh _id and its stale flag goes back to 0.
		getWritableDatabase().insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void markStale(String key) {
		getWritableDatabase().execSQL("UPDATE cache SET stale = 1 WHERE key = ?", new Object[] { key });
	}

	public void resetFlags() {
		getWritableDatabase().execSQL("UPDATE cache SET stale = 0");
	}

	public void deleteCache(String key) {
		getWritableDatabase().delete("cache", "key = ?", new String[] { key });
	}
}
