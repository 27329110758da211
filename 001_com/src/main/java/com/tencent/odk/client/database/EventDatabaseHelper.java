/*
 * Opens the SQLite file named by the caller at schema version 1 and defines its schema: an events
 * table with an index on status, plus config, user and io_stat tables. Upgrades are only logged. A
 * downgrade drops every object, rebuilds the schema, then records the version change to
 * ExceptionCache.
 */
package com.tencent.odk.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.odk.client.exception.ExceptionCache;
import com.tencent.odk.client.utils.LogUtils;

public class EventDatabaseHelper extends SQLiteOpenHelper
{
    private String dbName = "";
    private Context appContext = null;

    public EventDatabaseHelper(Context context, String name)
    {
        // With the version fixed at 1, onUpgrade and onDowngrade run only when the file's stored
        // version differs from 1.
        super(context, name, null, 1);
        dbName = name;
        appContext = context.getApplicationContext();
    }

    @Override
    public synchronized void close()
    {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("create table if not exists events(event_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT, status INTEGER, send_count INTEGER, timestamp LONG)");
        db.execSQL("CREATE INDEX if not exists status_idx ON events(status)");
        db.execSQL("create table if not exists config(type INTEGER PRIMARY KEY NOT NULL, content TEXT, md5sum TEXT, version INTEGER)");
        db.execSQL("create table if not exists user(uid TEXT PRIMARY KEY, user_type INTEGER, app_ver TEXT, ts LONG)");
        db.execSQL("create table if not exists io_stat(event_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        LogUtils.info("upgrade DB from oldVersion " + oldVersion + " to newVersion " + newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Drop and recreate run in one transaction. If either throws, the error is logged and
        // endTransaction runs without setTransactionSuccessful, so the changes are rolled back.
        try
        {
            db.beginTransaction();
            dropAllTables(db);
            onCreate(db);
            db.setTransactionSuccessful();
        } catch (Throwable e)
        {
            LogUtils.error("onDowngrade", e);
        } finally
        {
            db.endTransaction();
        }
        // Recorded under 7001 whether or not the rebuild succeeded.
        ExceptionCache.getInstance(appContext)
                .record(null, 7001,
                        "current version is " + oldVersion + " down to version :" + newVersion, 0L);
    }

    private void dropAllTables(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS events ");
        db.execSQL("DROP TABLE IF EXISTS config ");
        db.execSQL("DROP TABLE IF EXISTS user ");
        db.execSQL("DROP INDEX IF EXISTS status_idx ");
        db.execSQL("DROP TABLE IF EXISTS io_stat ");
    }
}
