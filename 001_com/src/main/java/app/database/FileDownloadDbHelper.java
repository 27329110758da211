/*
 * Defines the SQLite schema for download positions, with one row per text id holding a url and an
 * integer down_position. onCreate builds the table the first time the database file is opened, and
 * FileDownloadDbIO reads and writes it.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvilin.base.util.LogUtil;

public class FileDownloadDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "download_file.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves the table unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    // Record table
    public static final String RECORD_TABLE_NAME = "file_download";
    public static final String COLUMN_ID = "_id";
    public static final String COLUM_DOWN_POSITION = "down_position";
    private static final String CREATE_RECORD_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + RECORD_TABLE_NAME + "(_id TEXT PRIMARY KEY, url CHAR, down_position INTEGER)";
    
    public FileDownloadDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d("AppFileDownloadManager", "SQL oncreate:" + CREATE_RECORD_TABLE_SQL);
        db.execSQL(CREATE_RECORD_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
