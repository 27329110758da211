/*
 * Creates brand_zone.db at version 1 with the zone_subscribe_info table that ZoneSubscribeDao
 * reads and writes. program_id is the text primary key, zone_id is text, and max_episode and state
 * are integers.
 */
package com.alvilin.zonesubscribe;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


public final class ZoneSubscribeDbHelper extends SQLiteOpenHelper {

    public ZoneSubscribeDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A plain create table, without IF NOT EXISTS, is enough here because onCreate runs only
        // on a database with no stored version.
        String sql = String.format("create table %s ( %s text primary key,%s text,%s integer,%s integer)",
                DATABASE_TABLE_NAME, DATABASE_ID, DATABASE_ZONE_ID, DATABASE_MAX_EPISODE, DATABASE_STATE);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "brand_zone.db";

    private static final String DATABASE_TABLE_NAME = "zone_subscribe_info";

    private static final String DATABASE_ID = "program_id";

    private static final String DATABASE_ZONE_ID = "zone_id";

    private static final String DATABASE_MAX_EPISODE = "max_episode";

    private static final String DATABASE_STATE = "state";

}
