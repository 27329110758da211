/*
 * Opens livetv.db at version 4 through one process-wide helper and defines its two tables,
 * tvchannels and tvchannelurls.
 */
package app.livetv;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LiveTvDbHelper extends SQLiteOpenHelper {

    private static LiveTvDbHelper instance;

    /**
     * The first Context passed is the one kept; later calls return the same helper and ignore
     * their argument.
     */
    public static synchronized LiveTvDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LiveTvDbHelper(context);
        }
        return instance;
    }

    private LiveTvDbHelper(Context context) {
        super(context, "livetv.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both statements use IF NOT EXISTS, so an existing table of either name is left
        // untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS tvchannels(id VARCHAR PRIMARY KEY, oid INTEGER, num INTEGER, title VARCHAR, icon VARCHAR, resolution VARCHAR,category VARCHAR, urls VARCHAR, province VARCHAR, status BOOLEAN, favorite BOOLEAN, prior_url VARCHAR,codec INTEGER, ratio INTEGER, access_count INTEGER, access_time LONG, used_time LONG, create_time LONG,update_time LONG)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tvchannelurls(url VARCHAR PRIMARY KEY, channel_id VARCHAR, channel_num INTEGER, channel_title VARCHAR, channel_category VARCHAR,codec INTEGER, ratio INTEGER, volume INTEGER, access_count INTEGER, access_time LONG, used_time LONG,create_time LONG, update_time LONG)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from any older version only adds tvchannelurls if it is missing; tvchannels
        // keeps the columns it already had.
        db.execSQL("CREATE TABLE IF NOT EXISTS tvchannelurls(url VARCHAR PRIMARY KEY, channel_id VARCHAR, channel_num INTEGER, channel_title VARCHAR, channel_category VARCHAR,codec INTEGER, ratio INTEGER, volume INTEGER, access_count INTEGER, access_time LONG, used_time LONG,create_time LONG, update_time LONG)");
    }

    /**
     * Left empty so that opening a file with a higher version does not reach SQLiteOpenHelper's
     * default, which throws; the data stays as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
