/*
 * Keeps a small browsing history of products in the History table of a local SQLite file named
 * browsingHistory.db. A product's JSON fields are copied into this object's fields when it is
 * constructed, and addHistory writes them as one row. getAll reads every row back into JSONObjects
 * with the same key names, so the data makes a round trip between JSON and the table. Each method
 * opens its own database handle and closes it before returning, so no connection stays open
 * between calls.
 */
package com.ralsazo.cbyshare.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsazo.cbyshare.util.HistoryDatabaseHelper;
import com.ralsazo.dataprocess.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDao {
    private HistoryDatabaseHelper historyDatabaseHelper;
    Context context;
    private String itemId;
    private String name;
    private String photo;
    private String carType;
    private String sellNum;
    private String price;

    /**
     * Maps the JSON keys to columns (productId to itemId, title to name, imageUrl to photo,
     * subtitle to carType, sales to sellNum, price to price); optString puts an empty string in
     * any field whose key is absent.
     */
    public HistoryDao(Context context, JSONObject itemData) {
        this.context = context;
        historyDatabaseHelper = new HistoryDatabaseHelper(context, "browsingHistory.db", 1);
        itemId = itemData.optString("productId");
        name = itemData.optString("title");
        price = itemData.optString("price");
        photo = itemData.optString("imageUrl");
        carType = itemData.optString("subtitle");
        sellNum = itemData.optString("sales");
    }

    /**
     * Leaves the item fields null; this form suits deleteItem, deleteAll and getAll, which do not
     * use them.
     */
    public HistoryDao(Context context) {
        this.context = context;
        historyDatabaseHelper = new HistoryDatabaseHelper(context, "browsingHistory.db", 1);
    }

    public void addHistory() {
        SQLiteDatabase db = historyDatabaseHelper.getWritableDatabase();
        // Any existing row with the same itemId is removed first, so a product seen again is
        // stored once, as a new row.
        db.execSQL("delete from History where itemId=?", new Object[]{itemId});
        String sql = "insert into History(itemId,name,photo,carType,sellNum,price) values(?,?,?,?,?,?)";
        db.execSQL(sql, new Object[]{itemId, name, photo, carType, sellNum, price});
        // The row count is taken after the insert, so it includes the row just added.
        Cursor cursor = db.rawQuery("select * from History", null);
        LogUtils.i("cursor.getCount()", cursor.getCount() + "");
        // Keep at most six entries: drop the oldest one
        if (cursor.getCount() > 6) {
            // Takes the first row of an unordered select as the oldest and deletes every row that
            // has its itemId; only one such delete runs per call. For example, with six rows
            // stored, adding a seventh makes the count 7, which is more than 6, so the first row
            // goes and six remain.
            if (cursor.moveToNext()) {
                db.execSQL("delete from History where itemId=?", new Object[]{cursor.getString(cursor.getColumnIndex("itemId"))});
            }
        }
        cursor.close();
        db.close();
    }

    /**
     * Removes every row whose itemId equals the given id; if none match, nothing changes.
     */
    public void deleteItem(String id) {
        SQLiteDatabase db = historyDatabaseHelper.getWritableDatabase();
        String sql = "delete from History where itemId=?";
        db.execSQL(sql, new Object[]{id});
        db.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = historyDatabaseHelper.getWritableDatabase();
        String sql = "delete from History";
        db.execSQL(sql);
        db.close();
    }

    public List<JSONObject> getAll() {
        List<JSONObject> historyList = new ArrayList<>();
        // A writable handle is opened even though this method only reads.
        SQLiteDatabase db = historyDatabaseHelper.getWritableDatabase();
        String sql = "select * from History";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            // Builds each object with the same keys the JSON constructor reads, so an entry
            // returned here can be passed straight back into that constructor.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("productId",cursor.getString(cursor.getColumnIndex("itemId")));
                jsonObject.put("title",cursor.getString(cursor.getColumnIndex("name")));
                jsonObject.put("price",cursor.getString(cursor.getColumnIndex("price")));
                jsonObject.put("imageUrl",cursor.getString(cursor.getColumnIndex("photo")));
                jsonObject.put("subtitle",cursor.getString(cursor.getColumnIndex("carType")));
                jsonObject.put("sales",cursor.getString(cursor.getColumnIndex("sellNum")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            historyList.add(jsonObject);
        }
        cursor.close();
        db.close();
        return historyList;
    }
}
