/*
 * Keeps a local SQLite log of viewed topic ids, each with the day it was viewed, stored as
 * yyyyMMdd text. insertSeenTopic adds one row per view, getSeenTopics returns the distinct ids,
 * and deleteData removes rows at or before a seven-day cutoff. Each call opens the database
 * through the inner DBHelper and closes it when done.
 */
package com.ralsazo.cbyshare.forum.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsazo.dataprocess.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 记录已经看过的帖子<br>
 * 把帖子id和查看时间插入sqlite里面
 */
public class TopicSeenSqliteHelper {
	private DBHelper helper;

	public TopicSeenSqliteHelper(Context context) {
		helper = new DBHelper(context, "fengyangdbsqlitetopic", null, 1);
	}

	public ArrayList<String> getSeenTopics() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// DISTINCT collapses the repeated rows that insertSeenTopic adds when the same topic is
		// viewed more than once.
		String sql = "select DISTINCT topicId from MySeenTopics";
		Cursor cursor = null;
		ArrayList<String> userInfo = new ArrayList<String>();
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				userInfo.add(cursor.getString(0));
			}
			LogUtils.i("seenTopic", "获得数据");
		} catch (Exception e) {
			LogUtils.i("seenTopic", "getSeenTopics", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return userInfo;
	}

	/**
	 * 删除7天前的数据
	 */
	public void deleteData() {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// Deletes rows dated on or before the day seven days ago, so only the last six days
			// plus today remain. Fixed-width yyyyMMdd values sort in the same order as the days
			// they encode.
			String sql = "delete from MySeenTopics where seenTime <= "
					+ getBeforeSevenDate() + ";";
			db.execSQL(sql);
			db.close();
			LogUtils.i("seenTopic", "删除数据");
		} catch (Exception e) {
			LogUtils.i("删除7天前帖子记录异常", e.toString());
			// Any failure in the delete drops and recreates the table, which discards every
			// recorded view, including recent ones.
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL("drop table if exists MySeenTopics");
			LogUtils.i("TopicSeenSqliteHelper", "删除数据表然后重新创建");
			String strSql = "create table MySeenTopics (topicId varchar(50),seenTime varchar(50))";
			db.execSQL(strSql);
		}
	}

	/**
	 * 执行插入操作
	 * 
	 * @param strTopicId
	 *            帖子id
	 */
	public void insertSeenTopic(String strTopicId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("topicId", strTopicId);
			// Stored at day precision only; two views of one topic on the same day still create
			// two rows.
			values.put("seenTime", getNowDate());
			db.insert("MySeenTopics", null, values);
			LogUtils.i("seenTopic", "插入数据成功");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 获取当前日期，返回格式为 yyyyMMdd 类型
	 * 
	 * @return
	 */
	private String getNowDate() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = simpleDateFormat.format(curDate);
		LogUtils.i("seenTopic", str);
		return str;
	}

	/**
	 * 获取当前时间的前7天数据，返回格式为 yyyyMMdd 类型
	 * 
	 * @return
	 */
	private String getBeforeSevenDate() {
		Calendar calendar = Calendar.getInstance();
		// Calendar rolls over month and year boundaries, so seven days before the third of a month
		// lands in the previous month.
		calendar.add(Calendar.DAY_OF_MONTH, -7);
		Date date = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		LogUtils.i("seenTopic", sdf.format(date));
		return sdf.format(date);
	}

	/**
	 * Creates MySeenTopics on first open. onUpgrade runs only when the version passed to the
	 * constructor is above the stored version, and it drops the table.
	 */
	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String strSql = "create table MySeenTopics (topicId varchar(50),seenTime varchar(50))";
			db.execSQL(strSql);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String sql = "drop table if exists MySeenTopics";
			db.execSQL(sql);
		}
	}

}
