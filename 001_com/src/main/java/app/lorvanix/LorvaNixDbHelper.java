/*
 * Opens actor_fav_record.db at version 1 and creates the actors_info table that LorvaNixDb reads
 * and writes.
 */
package app.lorvanix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvilin.base.util.LogUtil;

public class LorvaNixDbHelper extends SQLiteOpenHelper{
    private static final String NAME = "actor_fav_record.db";
    private static final int VERSION = 1;

    public LorvaNixDbHelper(Context c) {
        super(c, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the primary key, so each actor id appears at most once; IF NOT EXISTS leaves an
        // existing table alone.
        String sql = "CREATE TABLE IF NOT EXISTS actors_info(_id TEXT PRIMARY KEY, fav INTEGER)";
        LogUtil.d("LorvaNixDbHelper", "SQL onCreate:" + sql);
        db.execSQL(sql);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
