/*
 * Keeps the logins saved on this device in a SQLite table of username and password rows, through
 * one helper bound to the application context. Rows get increasing autoincrement ids, so newer
 * saves sort first by Id DESC. LoginActivity deletes a name before saving it again, which keeps
 * one row per name with the latest login first.
 */
package com.pelvavik.sdk.db.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvavik.sdk.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机登录过的账号
 */
public class UserLoginInfodao extends SQLiteOpenHelper {
	private static final String DB_NAME = "mgsdk_user.db";
	private static final String TABLE_NAME = "userlogininfo";
	private static UserLoginInfodao instance;

	private UserLoginInfodao(Context context) {
		// Schema version 1 with an empty onUpgrade, so raising the version would leave the
		// existing table unchanged.
		super(context, DB_NAME, null, 1);
	}

	public static synchronized UserLoginInfodao getInstance(Context context) {
		if (instance == null) {
			// The application context is kept rather than the caller's, so the singleton does not
			// hold an Activity.
			instance = new UserLoginInfodao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ " (Id INTEGER PRIMARY KEY AUTOINCREMENT, username VARCHAR(64), password VARCHAR(64))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean findUserLoginInfoByName(String username) {
		// Matches the username exactly and returns true when at least one row exists.
		Cursor c = getReadableDatabase().query(TABLE_NAME, null, "username=?", new String[] { username }, null, null, null);
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	public void saveUserLoginInfo(String username, String password) {
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("password", password);
		// Inserts without looking for an existing row, so saving the same name twice stores two
		// rows unless the caller deletes first.
		getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	/** 保存的账号（用户名与密码），最近保存的在前 */
	public List<UserInfo> findAllUserLoginInfo() {
		List<UserInfo> users = new ArrayList<UserInfo>();
		// Id DESC lists the most recent insert first; an empty table gives an empty list, never
		// null.
		Cursor c = getReadableDatabase().query(TABLE_NAME, new String[] { "username", "password" }, null, null, null, null, "Id DESC");
		while (c.moveToNext()) {
			UserInfo user = new UserInfo();
			user.username = c.getString(0);
			user.password = c.getString(1);
			users.add(user);
		}
		c.close();
		return users;
	}

	public void deleteUserLoginByName(String username) {
		// Removes every row with this username, including any duplicates.
		getWritableDatabase().delete(TABLE_NAME, "username=?", new String[] { username });
	}
}
