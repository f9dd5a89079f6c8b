/*
 * Stores scheduled local pushes in one SQLite table and maps rows to and from LocalPushData.
 * insertData acts as an upsert: it looks the key up with queryDataByKey, then either updates the
 * existing row or inserts a new one. deleteData likewise checks that the key exists first.
 * queryAllData reloads every stored push into a list. The key column has no unique constraint, so
 * one row per key holds only while writes go through insertData.
 */
package com.platform.onepush.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.platform.onepush.service.log.OnePushLog;

import java.util.ArrayList;

public class LocalPushDBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "onepush_local.db";
    public static final int VERSION = 1;
    public static final String TABLE_NAME = "onepush_local_table";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_REPEAT_INTERVAL = "repeatInterval";
    /**
     * Column order here fixes the cursor indices used below: 0 Id, 1 key, 2 time, 3 message, 4
     * repeatInterval. Adding or reordering columns means updating every indexed getter.
     */
    public static String LocalPushTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + "Id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_KEY + "      \t\t VARCHAR(64),"
            + COLUMN_TIME + "      \t\t BIGINT,"
            + COLUMN_MESSAGE + " \t\t VARCHAR(64),"
            + COLUMN_REPEAT_INTERVAL + " INTEGER)";

    public LocalPushDBHelper(Context context) {
        // The file name is prefixed with the app's package; for example, package com.example.game
        // gives com.example.game.onepush_local.db.
        super(context,context.getPackageName()+"."+DB_NAME,null,VERSION);
        // Opening the writable database creates the file and triggers onCreate on first use. IF
        // NOT EXISTS makes running the same statement again right after harmless.
        SQLiteDatabase db = this.getWriteDB();
        db.execSQL(LocalPushTable);
    }

    private SQLiteDatabase getReadDB() {
        return this.getReadableDatabase();
    }

    private SQLiteDatabase getWriteDB() {
        return this.getWritableDatabase();
    }

    private LocalPushData queryDataByKey(String key) {
        SQLiteDatabase db = this.getReadDB();
        String whereClause = COLUMN_KEY + "=?";
        // String.valueOf turns a null key into the text "null" instead of throwing.
        String[] args = { String.valueOf(key) };
        Cursor c = db.query(TABLE_NAME, null, whereClause, args, null, null, null);
        LocalPushData ld = null;
        // Only the first matching row is read; null is returned when there is none.
        if (c.moveToFirst()) {
            ld = new LocalPushData();
            ld.setKey(c.getString(1));
            ld.setTime(c.getLong(2));
            ld.setMessage(c.getString(3));
            ld.setRepeatInterval(c.getInt(4));
            OnePushLog.d("query push database ByKey:" + ld.toString());
        }
        c.close();
        return ld;
    }

    public void deleteData(String key) {
        LocalPushData ld = queryDataByKey(key);
        if (ld != null) {
            SQLiteDatabase db = getWriteDB();
            String[] args = { String.valueOf(key) };
            String whereClause = COLUMN_KEY + "=?";
            // Removes every row with this key, not just the first one found.
            db.delete(TABLE_NAME, whereClause, args);
            OnePushLog.d("delete push database:" + key);
        }
    }

    public void insertData(LocalPushData data) {
        LocalPushData ld = queryDataByKey(data.getKey());
        if (ld != null) {
            updateData(data);
        } else {
            SQLiteDatabase db = this.getWriteDB();
            ContentValues values = new ContentValues();
            values.put(COLUMN_KEY, data.getKey());
            values.put(COLUMN_TIME, data.getTime());
            values.put(COLUMN_MESSAGE, data.getMessage());
            values.put(COLUMN_REPEAT_INTERVAL, data.getRepeatInterval());
            db.insert(TABLE_NAME, null, values);
            OnePushLog.d("insert push database:" + data.toString());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(LocalPushTable);
        OnePushLog.d("create database:" + DB_NAME + "|" + String.valueOf(VERSION));
    }

    /**
     * Empty while VERSION is 1; raising VERSION leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //当版本更新时再进行操作
    }

    public ArrayList<LocalPushData> queryAllData() {
        ArrayList<LocalPushData> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadDB();
        Cursor c = db
                .query(TABLE_NAME, null, null, null, null, null, null);
        // No ORDER BY is given, so the list follows SQLite's row order; an empty table yields an
        // empty list.
        if (c != null && c.moveToFirst()) {
            LocalPushData ld;
            do {
                ld = new LocalPushData();
                ld.setKey(c.getString(1));
                ld.setTime(c.getLong(2));
                ld.setMessage(c.getString(3));
                ld.setRepeatInterval(c.getInt(4));
                list.add(ld);
                OnePushLog.d("query All push database:" + ld.toString());
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return list;
    }

    public void updateData(LocalPushData data) {
        SQLiteDatabase db = getWriteDB();
        String whereClause = COLUMN_KEY + "=?";
        String[] args = { String.valueOf(data.getKey()) };
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, data.getKey());
        values.put(COLUMN_TIME, data.getTime());
        values.put(COLUMN_MESSAGE, data.getMessage());
        values.put(COLUMN_REPEAT_INTERVAL, data.getRepeatInterval());
        // Changes every row with the same key; if no row matches, nothing is written, which is why
        // new records go through insertData.
        db.update(TABLE_NAME, values, whereClause, args);
        OnePushLog.d("update push database:" + data.toString());
    }
}
