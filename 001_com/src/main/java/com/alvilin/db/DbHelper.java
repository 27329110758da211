/*
 * Opens the app's SQLite database "livetv.db" at schema version 4 through one shared helper
 * instance. onCreate builds a channel table and a channel-URL table on a fresh install, while
 * onUpgrade only makes sure the URL table exists and leaves the channel table as it is. Downgrades
 * do nothing. clearDatabase closes the helper and deletes the database file from the app's data
 * directory.
 */
package com.alvilin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.alvilin.base.util.LogUtil;

import java.io.File;

/**
 *        对DB的一些操作工具
 */
public final class DbHelper extends SQLiteOpenHelper {
    
    /**
     * Created lazily by getInstance under the class lock and then kept for the life of the
     * process.
     */
    private static DbHelper instance = null;
    /**
     * Holds the application context rather than the caller's context, so the long-lived singleton
     * does not keep an Activity alive; clearDatabase uses it for the package name.
     */
    private Context context = null;
    
    private DbHelper(Context context) {
        // Raising this version makes SQLiteOpenHelper call onUpgrade on existing installs, and
        // lowering it calls onDowngrade.
        super(context, "livetv.db", null, 4);
        this.context = context.getApplicationContext();
    }
    
    /**
     * Synchronized so that concurrent first calls still build a single instance; once it exists,
     * the context argument of later calls is ignored.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (null == instance) {
            instance = new DbHelper(context);
        }
        return instance;
    }
    
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // tv频道表
        String createSQL_CHANNELS = "CREATE TABLE IF NOT EXISTS tvchannels("
            + "id VARCHAR PRIMARY KEY, oid INTEGER, num INTEGER, title VARCHAR, "
            + "icon VARCHAR, resolution VARCHAR,"
            + "category VARCHAR, urls VARCHAR, province VARCHAR, status BOOLEAN, "
            + "favorite BOOLEAN, prior_url VARCHAR,"
            + "codec INTEGER, ratio INTEGER, access_count INTEGER, access_time LONG, used_time LONG, "
            + "create_time LONG,"
            + "update_time LONG)";
        // IF NOT EXISTS lets this statement run again without error when the table is already
        // present.
        db.execSQL(createSQL_CHANNELS);
        // tv URL表
        String createSQL_URLS = "CREATE TABLE IF NOT EXISTS tvchannelurls("
            + "url VARCHAR PRIMARY KEY, channel_id VARCHAR, channel_num INTEGER, channel_title VARCHAR, channel_category VARCHAR,"
            + "codec INTEGER, ratio INTEGER, volume INTEGER, access_count INTEGER, access_time LONG, used_time LONG,"
            + "create_time LONG, update_time LONG)";
        db.execSQL(createSQL_URLS);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // tv URL表
        String createSQL_URLS = "CREATE TABLE IF NOT EXISTS tvchannelurls("
                + "url VARCHAR PRIMARY KEY, channel_id VARCHAR, channel_num INTEGER, channel_title VARCHAR, channel_category VARCHAR,"
                + "codec INTEGER, ratio INTEGER, volume INTEGER, access_count INTEGER, access_time LONG, used_time LONG,"
                + "create_time LONG, update_time LONG)";
        // Same statement as in onCreate, so the two copies must change together or upgraded and
        // fresh installs get different URL tables.
        db.execSQL(createSQL_URLS);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 降级时不做处理
    }
    
    /** 删除数据库 */
    public final void clearDatabase() {
        try {
            // The path must match the name passed to the superclass constructor, here
            // /data/data/<package>/databases/livetv.db.
            String deletePath = Environment.getDataDirectory() + "/data/"
                + context.getPackageName() + "/databases/livetv.db";
            // The helper's open connection is closed first, and the journal files go with the
            // database; false if the file is absent.
            close();
            boolean isDelete = SQLiteDatabase.deleteDatabase(new File(deletePath));
            LogUtil.v("DBHelper", "deleteDB isDelete = " + isDelete);
        } catch (Exception e) {
            // Any failure is only printed, and the caller gets no signal that the delete failed.
            e.printStackTrace();
        }
    }
    
}
