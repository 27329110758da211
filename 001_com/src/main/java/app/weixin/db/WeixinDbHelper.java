/*
 * Opens the alvilin_weixin.db file at schema version 1 and creates its medias and users tables on
 * first open. WeixinDao reaches it only through getInstance, so one helper, and with it one cached
 * connection, serves the process.
 */
package app.weixin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WeixinDbHelper extends SQLiteOpenHelper {

    private static WeixinDbHelper instance;

    private static final String DB_NAME = "alvilin_weixin.db";
    private static final int DB_VERSION = 1;

    public WeixinDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Keeps the first context it is given; later contexts are ignored.
     */
    public synchronized static WeixinDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WeixinDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // media_id is the primary key, so inserting an existing id fails; WeixinDao checks
        // hasMedia first.
        String sqlCreateMedia = "CREATE TABLE IF NOT EXISTS medias(" +
                "media_id TEXT PRIMARY KEY, " +
                "media_type TEXT, " +
                "weixin_id TEXT, " +
                "device_id TEXT, " +
                "create_time LONG, " +
                "media_url TEXT, " +
                "media_path TEXT, " +
                "msg_id TEXT, " +
                "expire LONG);";

        // open_id is the primary key. bind_status holds 1 for bound and 0 for unbound, as
        // WeixinDao writes it.
        String sqlCreateUsers = "CREATE TABLE IF NOT EXISTS users" +
                "(open_id TEXT PRIMARY KEY, " +
                "nike_name TEXT, " +
                "user_img TEXT," +
                " bind_status INTEGER);";

        db.execSQL(sqlCreateMedia);
        db.execSQL(sqlCreateUsers);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
