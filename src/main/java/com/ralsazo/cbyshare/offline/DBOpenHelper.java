package com.ralsazo.cbyshare.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 离线下载的进度记录: for each download path, the bytes each thread has downloaded, so that
 * FileDownloader can resume.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "offline_download.db";
	/**
	 * Raising this runs onUpgrade, which drops every logged download's progress.
	 */
	private static final int VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, "
				+ "downpath varchar(100), threadid INTEGER, downlength INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table only holds resume state, so dropping it means downloads start again from zero.
		db.execSQL("DROP TABLE IF EXISTS filedownlog");
		onCreate(db);
	}

	/** Thread id to downloaded length for path; empty when nothing is logged. */
	public synchronized Map<Integer, Integer> getData(String path) {
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"select threadid, downlength from filedownlog where downpath=?", new String[]{path});
		while (cursor.moveToNext()) {
			// If a path has two rows for the same threadid, the row read last wins.
			data.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		return data;
	}

	/** Replaces the log of path by data. */
	public synchronized void save(String path, Map<Integer, Integer> data) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and the inserts share one transaction. A failure leaves the previous log,
		// never a partial one.
		db.beginTransaction();
		try {
			db.delete("filedownlog", "downpath=?", new String[]{path});
			for (Map.Entry<Integer, Integer> entry : data.entrySet()) {
				ContentValues values = new ContentValues();
				values.put("downpath", path);
				values.put("threadid", entry.getKey());
				values.put("downlength", entry.getValue());
				db.insert("filedownlog", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Empties the log once a download is complete. */
	public synchronized void clear_log() {
		// Deletes the rows of every path, not only those of the finished download.
		getWritableDatabase().delete("filedownlog", null, null);
	}
}
