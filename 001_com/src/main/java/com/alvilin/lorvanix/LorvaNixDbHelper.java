/*
 * Creates actor_fav_record.db with a single actors_info table, keyed by a text _id and holding an
 * integer fav flag, and logs the SQL when the table is first built.
 */
package com.alvilin.lorvanix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvilin.base.util.LogUtil;

public final class LorvaNixDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "actor_fav_record.db";

    public LorvaNixDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS actors_info(_id TEXT PRIMARY KEY, fav INTEGER)";
        LogUtil.d(TAG, "SQL onCreate:" + sql);
        db.execSQL(sql);
    }

    /**
     * Nothing runs on upgrade, so raising DATABASE_VERSION alone changes no schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static final String TAG = "LorvaNixDbHelper";

}
