/*
 * Creates the SQLite file app_bind_info.db at schema version 1 with one table, bound_apps, holding
 * one row per app keyed by the text _id. SQLiteOpenHelper calls onCreate only when the file is
 * first opened, and onUpgrade makes no schema change.
 */
package com.alvilin.app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvilin.base.util.LogUtil;

/**
 * 已安装应用管理表数据库帮助器
 */
public final class AppBindDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    public AppBindDbHelper(Context context) {
        super(context, "app_bind_info.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 如果表不存在则创建表
        String createTableSql = "CREATE TABLE IF NOT EXISTS bound_apps(_id TEXT PRIMARY KEY, name CHAR, package_name CHAR, url CHAR, install INT DEFAULT 0, md5 CHAR)";
        // The install column holds 0 or 1 and defaults to 0 when an insert leaves it out.
        LogUtil.d("AppBindDbHelper", "SQL on create:" + createTableSql);
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
