/*
 * Defines the SQLite schema for one table that stores, per program_id, its zone_id, max_episode
 * and state.
 */
package com.alvilin.dramevo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ZoneSubscribeDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "brand_zone.db";
    private static final int DB_VERSION = 1;

    public ZoneSubscribeDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // program_id is the primary key, so each program has at most one row no matter which zone
        // it belongs to.
        db.execSQL(String.format("create table %s ( %s text primary key,%s text,%s" +
                        " integer,%s integer)", "zone_subscribe_info",
                "program_id", "zone_id", "max_episode",
                "state"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
