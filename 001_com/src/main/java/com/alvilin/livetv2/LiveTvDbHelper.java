/*
 * Opens and versions livetv.db through one shared helper that defines a channel table and a
 * channel-URL table. getInstance builds the helper once. On the first readable or writable open,
 * SQLiteOpenHelper calls onCreate for a fresh database, or onUpgrade when the stored version is
 * below VERSION. The tvchannelurls schema is written out twice, in onCreate and in onUpgrade, so
 * both copies must change together.
 */
package com.alvilin.livetv2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


public final class LiveTvDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes the framework run onUpgrade on existing databases. onUpgrade
     * ignores oldVersion, so an upgrade from 1, 2 or 3 runs the same statement.
     */
    private static final int VERSION = 4;

    private static final String DB_NAME = "livetv.db";

    private static LiveTvDbHelper instance;

    private LiveTvDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Only the first caller's context builds the helper, and later calls get the same instance
     * whatever context they pass. The method lock stops two threads from each building a helper.
     */
    public static synchronized LiveTvDbHelper getInstance(Context context) {
        if(instance == null) {
            instance = new LiveTvDbHelper(context);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createChannelTableSql = "CREATE TABLE IF NOT EXISTS tvchannels(" +
                "id VARCHAR PRIMARY KEY, " +
                "oid INTEGER, " +
                "num INTEGER, " +
                "title VARCHAR, " +
                "icon VARCHAR, " +
                "resolution VARCHAR," +
                "category VARCHAR, " +
                "urls VARCHAR, " +
                "province VARCHAR, " +
                "status BOOLEAN, " +
                "favorite BOOLEAN, " +
                "prior_url VARCHAR," +
                "codec INTEGER, " +
                "ratio INTEGER, " +
                "access_count INTEGER, " +
                "access_time LONG, " +
                "used_time LONG, " +
                "create_time LONG," +
                "update_time LONG" +
                ")";
        db.execSQL(createChannelTableSql);
        String createUrlTableSql = "CREATE TABLE IF NOT EXISTS tvchannelurls(" +
                "url VARCHAR PRIMARY KEY, " +
                "channel_id VARCHAR, " +
                "channel_num INTEGER, " +
                "channel_title VARCHAR, " +
                "channel_category VARCHAR," +
                "codec INTEGER, " +
                "ratio INTEGER, " +
                "volume INTEGER, " +
                "access_count INTEGER, " +
                "access_time LONG, " +
                "used_time LONG," +
                "create_time LONG, " +
                "update_time LONG" +
                ")";
        db.execSQL(createUrlTableSql);
    }

    /**
     * This empty override replaces the framework default, which throws on downgrade. A database
     * with a higher stored version therefore opens unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS makes this statement do nothing when tvchannelurls already exists. The
        // tvchannels table is not touched during an upgrade.
        String createUrlTableSql = "CREATE TABLE IF NOT EXISTS tvchannelurls(" +
                "url VARCHAR PRIMARY KEY, " +
                "channel_id VARCHAR, " +
                "channel_num INTEGER, " +
                "channel_title VARCHAR, " +
                "channel_category VARCHAR," +
                "codec INTEGER, " +
                "ratio INTEGER, " +
                "volume INTEGER, " +
                "access_count INTEGER, " +
                "access_time LONG, " +
                "used_time LONG," +
                "create_time LONG, " +
                "update_time LONG" +
                ")";
        db.execSQL(createUrlTableSql);
    }

}
