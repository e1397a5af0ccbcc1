/*
 * Stores finished calls in one SQLite table and returns them as StoreCallLog objects. The
 * constructor only names the file and the schema version. SQLiteOpenHelper opens the file on the
 * first getWritableDatabase or getReadableDatabase call, running onCreate for a new file or
 * onUpgrade when the version has risen. add writes one row and getAllCallLogs reads every row back
 * by descending auto-increment id, so insertion order, not the datetime text, decides which call
 * comes first. add and getAllCallLogs each open and close their own database handle.
 */
package com.renmevik.hdgold.calllog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renmevik.hdgold.calllog.utils.StoreCallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The call-log table: one row per finished call, read back newest first.
 */
public class DBHandlerCallLog extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "calllog.db";
    /**
     * Raising this number runs onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CALLLOG = "calllog";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_NUMBER = "number";
    private static final String KEY_IMAGE_URI = "image_uri";
    private static final String KEY_DATETIME = "datetime";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_CALL_TYPE = "call_type";

    public DBHandlerCallLog(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except id is TEXT, so datetime, duration and call type are kept as strings;
        // AUTOINCREMENT keeps ids rising with each insert, which the read order depends on.
        db.execSQL("CREATE TABLE " + TABLE_CALLLOG + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_NAME + " TEXT, " + KEY_NUMBER + " TEXT, " + KEY_IMAGE_URI + " TEXT, "
                + KEY_DATETIME + " TEXT, " + KEY_DURATION + " TEXT, " + KEY_CALL_TYPE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: the table and all its stored calls are dropped and recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLLOG);
        onCreate(db);
    }

    public void add(StoreCallLog storeCallLog) {
        // A null getter value is put as a null and stored as SQL NULL.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, storeCallLog.getName());
        values.put(KEY_NUMBER, storeCallLog.getNumber());
        values.put(KEY_IMAGE_URI, storeCallLog.getImageUri());
        values.put(KEY_DATETIME, storeCallLog.getDatetime());
        values.put(KEY_DURATION, storeCallLog.getDuration());
        values.put(KEY_CALL_TYPE, storeCallLog.getCallType());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_CALLLOG, null, values);
        db.close();
    }

    /**
     * All rows, the last inserted first.
     */
    public List<StoreCallLog> getAllCallLogs() {
        List<StoreCallLog> callLogs = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Null column and selection arguments select every column of every row; ordering by id
        // DESC returns ids 1, 2, 3 as 3, 2, 1.
        Cursor cursor = db.query(TABLE_CALLLOG, null, null, null, null, null, KEY_ID + " DESC");
        while (cursor.moveToNext()) {
            StoreCallLog storeCallLog = new StoreCallLog();
            // A NULL column yields a null string in the matching field.
            storeCallLog.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
            storeCallLog.setNumber(cursor.getString(cursor.getColumnIndex(KEY_NUMBER)));
            storeCallLog.setImageUri(cursor.getString(cursor.getColumnIndex(KEY_IMAGE_URI)));
            storeCallLog.setDatetime(cursor.getString(cursor.getColumnIndex(KEY_DATETIME)));
            storeCallLog.setDuration(cursor.getString(cursor.getColumnIndex(KEY_DURATION)));
            storeCallLog.setCallType(cursor.getString(cursor.getColumnIndex(KEY_CALL_TYPE)));
            callLogs.add(storeCallLog);
        }
        // The cursor is closed before the database that produced it.
        cursor.close();
        db.close();
        return callLogs;
    }
}
