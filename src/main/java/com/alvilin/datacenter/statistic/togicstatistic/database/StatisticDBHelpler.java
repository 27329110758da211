/*
 * Opens the statistic.db SQLite database through one shared helper and creates its six record
 * tables. Every table has the same two columns, a TEXT id primary key followed by a TEXT content
 * column. StatisticIO's positional INSERT relies on that column order.
 */
package com.alvilin.datacenter.statistic.togicstatistic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatisticDBHelpler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "statistic.db";
    private static final int DATABASE_VERSION = 1;
    private static StatisticDBHelpler sInstance;

    public static final String FIELD_ID = "id";
    public static final String FIELD_CONTENT = "content";

    public static final String VIDEO_URL_PARSE_RECORD_TABLE_NAME = "videoparsedata";
    public static final String VIDEO_PLAY_RECORD_TABLE_NAME = "videoplaydata";
    public static final String VIDEO_STUCK_RECORD_TABLE_NAME = "videostuckdata";
    public static final String VIDEO_REAL_TIME_RECORD_TABLE_NAME = "videorealtimedata";
    public static final String TV_PLAY_RECORD_TABLE_NAME = "tvplaydata";
    public static final String TV_REAL_TIME_RECORD_TABLE_NAME = "tvrealtimedata";

    /**
     * Synchronized, so concurrent first calls still produce only one helper instance.
     */
    public static synchronized StatisticDBHelpler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticDBHelpler(context);
        }
        return sInstance;
    }

    private StatisticDBHelpler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String table_up_regex = "CREATE TABLE IF NOT EXISTS ";
        // Schema appended to each table name, e.g. "CREATE TABLE IF NOT EXISTS tvplaydata(id TEXT
        // PRIMARY KEY,content TEXT)".
        String up_content = "(" + FIELD_ID + " TEXT PRIMARY KEY," + FIELD_CONTENT + " TEXT)";
        db.execSQL(table_up_regex + VIDEO_URL_PARSE_RECORD_TABLE_NAME + up_content);
        db.execSQL(table_up_regex + VIDEO_PLAY_RECORD_TABLE_NAME + up_content);
        db.execSQL(table_up_regex + VIDEO_STUCK_RECORD_TABLE_NAME + up_content);
        db.execSQL(table_up_regex + VIDEO_REAL_TIME_RECORD_TABLE_NAME + up_content);
        db.execSQL(table_up_regex + TV_PLAY_RECORD_TABLE_NAME + up_content);
        db.execSQL(table_up_regex + TV_REAL_TIME_RECORD_TABLE_NAME + up_content);
    }

    /**
     * The upgrade hook is empty, so existing tables keep their schema and rows when the stored
     * version is older.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Overriding onDowngrade replaces SQLiteOpenHelper's default, which throws when the stored
     * version is newer. A downgrade therefore opens the database with its tables as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
