/*
 * Opens a SQLite database whose file name and version the caller supplies, creating the History
 * table when the file is first made.
 */
package com.ralsazo.cbyshare.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDatabaseHelper  extends SQLiteOpenHelper{
	/**
	 * Every column except id is text, so sellNum and price come back as strings.
	 */
	public static final String CREATE_HISTORY = "create table History("
			+ "id integer primary key autoincrement,"
			+ "itemId varchar(50),"
			+ "photo varchar(100),"
			+ "name varchar(100),"
			+ "carType varchar(100)," 
			+ "sellNum varchar(10),"
			+ "price varchar(10))";
	private Context mCotext;
	public HistoryDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		mCotext = context;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_HISTORY);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
	}
	
}
