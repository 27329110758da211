/*
 * Opens the statistic.db SQLite file at schema version 2 through one shared SQLiteOpenHelper, and
 * names the tables and columns that StatisticIO uses. All seven tables have the same shape: a text
 * id as primary key and a text content column.
 */
package com.alvilin.plugincenter.misc.statistic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatisticDBHelpler extends SQLiteOpenHelper {

    public static final String FIELD_ID = "id";
    public static final String FIELD_CONTENT = "content";

    public static final String TABLE_VIDEO_URL_PARSE = "videoparsedata";
    public static final String TABLE_VIDEO_PLAY = "videoplaydata";
    public static final String TABLE_VIDEO_STUCK = "videostuckdata";
    public static final String TABLE_VIDEO_REAL_TIME = "videorealtimedata";
    public static final String TABLE_TV_PLAY = "tvplaydata";
    public static final String TABLE_TV_REAL_TIME = "tvrealtimedata";
    public static final String TABLE_CLICK_EVENT = "clickdata";

    /**
     * When this is raised, existing databases go through onUpgrade, while new files go straight to
     * onCreate.
     */
    private static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "statistic.db";
    private static StatisticDBHelpler sInstance;

    private StatisticDBHelpler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized lazy singleton, so every caller shares one helper and its cached connection;
     * only the first context is kept.
     */
    public static synchronized StatisticDBHelpler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticDBHelpler(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sqlInfo = "CREATE TABLE IF NOT EXISTS " + TABLE_VIDEO_URL_PARSE + "(" + FIELD_ID + " TEXT PRIMARY KEY," + FIELD_CONTENT + " TEXT" + ")";
        db.execSQL(sqlInfo);
        sqlInfo = "CREATE TABLE IF NOT EXISTS " + TABLE_VIDEO_PLAY + "(" + FIELD_ID + " TEXT PRIMARY KEY," + FIELD_CONTENT + " TEXT" + ")";
        db.execSQL(sqlInfo);
        sqlInfo = "CREATE TABLE IF NOT EXISTS " + TABLE_VIDEO_STUCK + "(" + FIELD_ID + " TEXT PRIMARY KEY," + FIELD_CONTENT + " TEXT" + ")";
        db.execSQL(sqlInfo);
        sqlInfo = "CREATE TABLE IF NOT EXISTS " + TABLE_VIDEO_REAL_TIME + "(" + FIELD_ID + " TEXT PRIMARY KEY," + FIELD_CONTENT + " TEXT" + ")";
        db.execSQL(sqlInfo);
        sqlInfo = "CREATE TABLE IF NOT EXISTS " + TABLE_TV_PLAY + "(" + FIELD_ID + " TEXT PRIMARY KEY," + FIELD_CONTENT + " TEXT" + ")";
        db.execSQL(sqlInfo);
        sqlInfo = "CREATE TABLE IF NOT EXISTS " + TABLE_TV_REAL_TIME + "(" + FIELD_ID + " TEXT PRIMARY KEY," + FIELD_CONTENT + " TEXT" + ")";
        db.execSQL(sqlInfo);
        sqlInfo = "CREATE TABLE IF NOT EXISTS " + TABLE_CLICK_EVENT + "(" + FIELD_ID + " TEXT PRIMARY KEY," + FIELD_CONTENT + " TEXT" + ")";
        db.execSQL(sqlInfo);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sqlInfo = "CREATE TABLE IF NOT EXISTS " + TABLE_CLICK_EVENT + "(" + FIELD_ID + " TEXT PRIMARY KEY," + FIELD_CONTENT + " TEXT" + ")";
        db.execSQL(sqlInfo);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {

    }
}
