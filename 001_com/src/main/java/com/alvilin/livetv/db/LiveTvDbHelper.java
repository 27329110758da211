/*
 * Provides a lazily created, process-wide SQLite helper for a live TV database with two tables,
 * channels and channel stream URLs. A fresh install creates both tables; an upgrade from any older
 * version only ensures the URL table exists and leaves the channel table as it was. Opening with a
 * lower version is accepted without changes, and deleteDatabase closes the helper and removes the
 * database file with its journal files.
 */
package com.alvilin.livetv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.alvilin.base.util.LogUtil;

import java.io.File;

public class LiveTvDbHelper extends SQLiteOpenHelper {
    private static LiveTvDbHelper instance;
    /**
     * The application context is kept instead of the caller's, so the singleton never holds an
     * Activity for the life of the process.
     */
    private Context appContext;

    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "livetv.db";

    private LiveTvDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create only one helper; the context passed on any
     * later call is ignored.
     */
    public synchronized static LiveTvDbHelper getInstance(final Context context) {
        if (instance == null)
            instance = new LiveTvDbHelper(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run without error against a file that already has the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS tvchannels(id VARCHAR PRIMARY KEY" +
                ", oid INTEGER" +
                ", num INTEGER" +
                ", title VARCHAR" +
                ", icon VARCHAR" +
                ", resolution VARCHAR" +
                ",category VARCHAR" +
                ", urls VARCHAR" +
                ", province VARCHAR" +
                ", status BOOLEAN" +
                ", favorite BOOLEAN" +
                ", prior_url VARCHAR" +
                ",codec INTEGER" +
                ", ratio INTEGER" +
                ", access_count INTEGER" +
                ", access_time LONG" +
                ", used_time LONG" +
                ", create_time LONG" +
                ",update_time LONG)");
        // url is the primary key, so each stream URL is stored at most once.
        db.execSQL("CREATE TABLE IF NOT EXISTS tvchannelurls(url VARCHAR PRIMARY KEY" +
                ", channel_id VARCHAR" +
                ", channel_num INTEGER" +
                ", channel_title VARCHAR" +
                ", channel_category VARCHAR" +
                ",codec INTEGER" +
                ", ratio INTEGER" +
                ", volume INTEGER" +
                ", access_count INTEGER" +
                ", access_time LONG" +
                ", used_time LONG" +
                ",create_time LONG" +
                ", update_time LONG)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Same statement as in onCreate; for databases that already have the URL table it does
        // nothing, whatever oldVersion is, and tvchannels is never altered here.
        db.execSQL("CREATE TABLE IF NOT EXISTS tvchannelurls(url VARCHAR PRIMARY KEY" +
                ", channel_id VARCHAR" +
                ", channel_num INTEGER" +
                ", channel_title VARCHAR" +
                ", channel_category VARCHAR" +
                ",codec INTEGER" +
                ", ratio INTEGER" +
                ", volume INTEGER" +
                ", access_count INTEGER" +
                ", access_time LONG" +
                ", used_time LONG" +
                ",create_time LONG" +
                ", update_time LONG)");
    }

    /**
     * An empty override means opening with a lower version keeps the existing data rather than
     * failing, as SQLiteOpenHelper does by default.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteDatabase() {
        try {
            // The path is built by hand from the data directory and package name, giving
            // /data/data/<package>/databases/livetv.db.
            String dbPath = Environment.getDataDirectory()
                    + "/data/" + appContext.getPackageName()
                    + "/databases/" + DATABASE_NAME;
            File dbFile = new File(dbPath);
            // The helper's open connection is closed first, and the journal files go with the
            // database. Returns false, and only logs, when the file is already gone.
            close();
            boolean isDelete = SQLiteDatabase.deleteDatabase(dbFile);
            LogUtil.v("DBHelper", "deleteDB isDelete = " + isDelete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
