/*
 * Stores a single post draft in a local SQLite table and reads it back. insertData empties the
 * table before inserting, so at most one row is kept, and getMyDrafts copies that row into a
 * MyDrafts object. Each method opens its own database handle through the inner open helper and
 * closes it before returning.
 */
package com.ralsazo.cbyshare.forum.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsazo.cbyshare.forum.module.MyDrafts;
import com.ralsazo.dataprocess.LogUtils;

public class DraftsSqliteHelper {
	private DBHelper helper;

	public DraftsSqliteHelper(Context context) {
		this.helper = new DBHelper(context, "fengyangdbsqlite", null, 1);
	}

	public MyDrafts getMyDrafts(){
		SQLiteDatabase db = this.helper.getReadableDatabase();
		String sql = "select moduleId,moduleName,title,content from MyDrafts";
		Cursor cursor = null;
		// Returned as is when the table is empty or the query fails, so callers get an object with
		// unset fields rather than null.
		MyDrafts myDrafts = new MyDrafts();
		
		try {
			cursor = db.rawQuery(sql, null);
			// Each row overwrites the same object, so with several rows the last one read wins.
			while (cursor.moveToNext()) {
				 myDrafts.setModuleId(cursor.getString(0));
				 myDrafts.setModuleName(cursor.getString(1));
				 myDrafts.setTitle(cursor.getString(2));
				 myDrafts.setContent(cursor.getString(3));
			}
		} catch (Exception e) {
			LogUtils.i("SqliteHelper", "getModules", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return myDrafts;
	}
	
	public void deleteData(){
		SQLiteDatabase db = this.helper.getWritableDatabase();
		String sql = "delete from MyDrafts";
		db.execSQL(sql);
		db.close();
	}
	public void insertData(String moduleId, String moduleName, String title,
			String content){
		// Clearing first keeps the table at one draft. This call uses its own handle, which is
		// closed before the write handle here is opened.
		this.deleteData();
		SQLiteDatabase db = this.helper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("moduleId", moduleId);
			cv.put("moduleName", moduleName);
			cv.put("title", title);
			cv.put("content", content);
			
			db.insert("MyDrafts", null, cv);
			LogUtils.i("woca", "insertData");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		
	
	}
	private class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context, String dbName,SQLiteDatabase.CursorFactory factory, 
				int version) {
			super(context, dbName, factory, version);
		}

		public void onCreate(SQLiteDatabase db) {
			String sql = 	"create table MyDrafts"
					+ " (moduleId varchar(50),moduleName varchar(50),title varchar(200),content varchar)";
		
			db.execSQL(sql);
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			String sql = "drop table if exists MyDrafts";
			db.execSQL(sql);
		}
		
	}

}
