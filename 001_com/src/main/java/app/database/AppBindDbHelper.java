/*
 * Defines the SQLite schema for a single table of bound app records. Each record is keyed by a
 * text id and holds a name, package name, download url, a 0/1 install flag and an md5.
 * SQLiteOpenHelper runs onCreate the first time the database file is opened, and AppBindDbIO does
 * all reads and writes through it.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvilin.base.util.LogUtil;

public class AppBindDbHelper extends SQLiteOpenHelper {
    
    private static final String DATABASE_NAME = "app_bind_info.db";
    private static final int DATABASE_VERSION = 1;

    // Record table
    public static final String RECORD_TABLE_NAME = "bound_apps";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    /**
     * Column order matters here, because AppBindDbIO.queryAll reads select * results by position 0
     * to 5.
     */
    public static final String CREATE_RECORD_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + RECORD_TABLE_NAME + "(_id TEXT PRIMARY KEY, name CHAR, package_name CHAR, url CHAR, install INT DEFAULT 0, md5 CHAR)";
    
    public AppBindDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d("AppBindDbHelper", "SQL on create:" + CREATE_RECORD_TABLE_SQL);
        db.execSQL(CREATE_RECORD_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
