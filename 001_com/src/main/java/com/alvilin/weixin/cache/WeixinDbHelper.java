/*
 * Creates and opens the SQLite database behind WeixinDataStore through one shared helper instance,
 * defining its medias and users tables at schema version 1.
 */
package com.alvilin.weixin.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


public final class WeixinDbHelper extends SQLiteOpenHelper {
    private static WeixinDbHelper instance = null;

    /**
     * 获取单例
     */
    public static synchronized WeixinDbHelper getInstance(Context context) {
        // The first caller's context is kept, and later contexts are ignored.
        if (instance == null) {
            instance = new WeixinDbHelper(context);
        }
        return instance;
    }

    private WeixinDbHelper(Context context) {
        // WeixinDataStore.reopenDatabase checks for this same file name.
        super(context, "alvilin_weixin.db", null, 1);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// This column order fixes the positional INSERT order in WeixinDataStore. media_id and
    	// open_id are primary keys, so duplicate inserts are rejected.
    	String sql = "CREATE TABLE IF NOT EXISTS medias(" +
        "media_id TEXT PRIMARY KEY, " +
        "media_type TEXT, " +
        "weixin_id TEXT, " +
        "device_id TEXT, " +
        "create_time LONG, " +
        "media_url TEXT, " +
        "media_path TEXT, " +
        "msg_id TEXT, " +
        "expire LONG);";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS users(" +
        "open_id TEXT PRIMARY KEY, " +
        "nike_name TEXT, " +
        "user_img TEXT, " +
        "bind_status INTEGER);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // DO NOTHING
    }
}
