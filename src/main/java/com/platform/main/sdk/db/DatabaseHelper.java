/*
 * Stores OrderBean rows in a DJOrder SQLite table, with one row per order id. Reads rebuild beans
 * by column position, writes map bean fields to named columns, and insertData turns a second save
 * of the same order id into an update.
 */
package com.platform.main.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.platform.main.sdk.bean.OrderBean;

import java.util.ArrayList;

/**
 * 单机订单数据库
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";
	private static final int Version = 1;
	private static final String TABLE_NAME = "DJOrder";
	private static final String OrderTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "orderId VARCHAR(64),"
			+ "payType VARCHAR(32),"
			+ "productId VARCHAR(64),"
			+ "productPrice VARCHAR(32),"
			+ "count INTEGER)";

	public DatabaseHelper(Context context) {
		// The database file is named after the package with .dj_order.db appended, so each app
		// gets its own file.
		super(context, context.getPackageName() + ".dj_order.db", null, Version);
		// Runs the CREATE IF NOT EXISTS statement even when onCreate did not run, so the table
		// exists once construction returns; this opens the writable database inside the
		// constructor.
		getWriteDB().execSQL(OrderTable);
	}

	private SQLiteDatabase getReadDB() {
		return this.getReadableDatabase();
	}

	private SQLiteDatabase getWriteDB() {
		return this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(OrderTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Column positions follow the CREATE statement: 0 is id, then 1 orderId through 5 count.
	 * Reordering the table's columns changes what each bean field receives.
	 */
	private OrderBean readBean(Cursor c) {
		OrderBean bean = new OrderBean();
		bean.setOrderId(c.getString(1));
		bean.setPayType(c.getString(2));
		bean.setProductId(c.getString(3));
		bean.setProductPrice(c.getString(4));
		bean.setCount(c.getInt(5));
		return bean;
	}

	private ContentValues values(OrderBean bean) {
		ContentValues cv = new ContentValues();
		cv.put("orderId", bean.getOrderId());
		cv.put("payType", bean.getPayType());
		cv.put("productId", bean.getProductId());
		cv.put("productPrice", bean.getProductPrice());
		cv.put("count", bean.getCount());
		return cv;
	}

	/** 全部订单，按保存顺序；没有时返回空列表 */
	public ArrayList<OrderBean> queryAllData() {
		ArrayList<OrderBean> list = new ArrayList<OrderBean>();
		// Sorted by the autoincrement id, which follows insert order.
		Cursor c = getReadDB().query(TABLE_NAME, null, null, null, null, null, "id");
		while (c.moveToNext()) {
			list.add(readBean(c));
		}
		c.close();
		Log.i(TAG, "单机订单个数:" + list.size());
		return list;
	}

	/** 没有该订单时返回null */
	public OrderBean queryDataByOrderId(String orderId) {
		// Only the first matching row is read; String.valueOf turns a null id into the text null.
		Cursor c = getReadDB().query(TABLE_NAME, null, "orderId=?", new String[] { String.valueOf(orderId) }, null, null, null);
		OrderBean bean = null;
		if (c.moveToFirst()) {
			bean = readBean(c);
		}
		c.close();
		return bean;
	}

	/** 同一订单号只保存一条 */
	public void insertData(OrderBean bean) {
		// A repeated order id overwrites every field of the stored row, count included, instead of
		// adding a second row.
		if (queryDataByOrderId(bean.getOrderId()) != null) {
			updateData(bean);
		} else {
			getWriteDB().insert(TABLE_NAME, null, values(bean));
			Log.i(TAG, "保存单机订单:" + bean.getOrderId());
		}
	}

	public void updateData(OrderBean bean) {
		// Updates every row with this order id; when none matches, nothing changes and no error is
		// raised.
		getWriteDB().update(TABLE_NAME, values(bean), "orderId=?", new String[] { String.valueOf(bean.getOrderId()) });
	}

	public void deleteData(String orderId) {
		getWriteDB().delete(TABLE_NAME, "orderId=?", new String[] { String.valueOf(orderId) });
		Log.i(TAG, "删除单机订单:" + orderId);
	}
}
