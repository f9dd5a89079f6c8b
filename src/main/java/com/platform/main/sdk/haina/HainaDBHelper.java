/*
 * Stores pending tracking records in the SQLite table HainaDB, with Content saved as Base64 text
 * and rows removed by their timestamp. The constructor calls createData, which runs the table
 * statement on the writable database, so it runs on every construction as well as in onCreate.
 * queryAllData decodes the rows back into HainaBean objects.
 */
package com.platform.main.sdk.haina;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;

public class HainaDBHelper extends SQLiteOpenHelper {

	private static final String TAG = "HainaDBHelper";

	/**
	 * 数据库版本
	 */
	private static final int Version = 1;
	private static final int BASE64_FLAG = Base64.DEFAULT;

	public HainaDBHelper(Context context) {
		// The database file name starts with the package name, giving each app its own file.
		super(context, context.getPackageName() + ".haina_track.db", null, Version);
		createData();
	}

	private SQLiteDatabase getReadDB() {
		return this.getReadableDatabase();
	}

	private SQLiteDatabase getWriteDB() {
		return this.getWritableDatabase();
	}

	public void createData() {
		SQLiteDatabase db = HainaDBHelper.this.getWriteDB();
		db.execSQL(HainaDBTabels.RetentionTable);
		
		Log.i(TAG, "数据库:createData");
	}

	public void deleteData(String timestamp) {

		// Timestamps act as row keys here, so all rows with an equal timestamp are deleted
		// together.
		String[] wheres = new String[] { String.valueOf(timestamp) };
		getWriteDB().delete("HainaDB", "timestamp=?", wheres);
		
		Log.i(TAG, "删除:"+timestamp);
	}

	public void insertData(HainaBean bean) {
		
		// Content is encoded from the platform's default charset bytes with Base64.DEFAULT, and
		// queryAllData decodes it with the same flag.
		String content = Base64.encodeToString(bean.getContent().getBytes(), BASE64_FLAG);
		ContentValues cv = new ContentValues();
		cv.put("timestamp", bean.getTimestamp());
		cv.put("Url", bean.getUrl());
		cv.put("AppID", bean.getAppid());
		cv.put("Content", content);
		cv.put("Sign", bean.getSign());
		
		getWriteDB().insert("HainaDB", null, cv);
		
		Log.i(TAG, "插入:"+bean.toString());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(HainaDBTabels.RetentionTable);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 查询全部数据
	public synchronized ArrayList<HainaBean> queryAllData() {

		ArrayList<HainaBean> list = new ArrayList<HainaBean>();
		Cursor cursor = getReadDB().query("HainaDB", null, null, null, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Columns are read by position, with 0 as id, 1 timestamp, 2 Url, 3 AppID, 4
				// Content and 5 Sign, so this relies on the table's column order.
				String content = new String(Base64.decode(cursor.getString(4), BASE64_FLAG));
				
				HainaBean bean = new HainaBean();
				bean.setId(cursor.getInt(0));
				bean.setTimestamp(cursor.getString(1));
				bean.setUrl(cursor.getString(2));
				bean.setAppid(cursor.getString(3));
				bean.setContent(content);
				bean.setSign(cursor.getString(5));
				
				list.add(bean);
				Log.i(TAG, "查找:"+bean.toString());
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		Log.i(TAG, "查找全部个数:"+list.size());
		return list;
	}
}
