/*
 * Creates download_file.db at schema version 1 with table file_download, which maps a text _id to
 * a url and an integer down_position. The table is made when the file is first opened, and
 * onUpgrade leaves it as it is.
 */
package com.alvilin.app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvilin.base.util.LogUtil;

/**
 * 应用下载数据库帮助器
 */
public final class FileDownloadDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    public FileDownloadDbHelper(Context context) {
        super(context, "download_file.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 如果表不存在则创建表
        String sql = "CREATE TABLE IF NOT EXISTS file_download(_id TEXT PRIMARY KEY, url CHAR, down_position INTEGER)";
        // CREATE TABLE IF NOT EXISTS makes running this statement again on an existing table
        // harmless.
        LogUtil.d("AppFileDownloadManager", "SQL oncreate:" + sql);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
