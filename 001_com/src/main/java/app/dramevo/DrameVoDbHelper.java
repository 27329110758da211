/*
 * Opens brand_zone.db at schema version 1, with the single zone_subscribe_info table that
 * DrameVoDb uses.
 */
package app.dramevo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DrameVoDbHelper extends SQLiteOpenHelper {
    private final static String DB_NAME = "brand_zone.db";
    private final static int VERSION = 1;

    public DrameVoDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making program_id the primary key is what makes DrameVoDb's insert or replace overwrite
        // by program rather than by zone.
        db.execSQL(String.format("create table %s ( %s text primary key,%s text,%s integer,%s integer)",
                "zone_subscribe_info",
                "program_id",
                "zone_id",
                "max_episode",
                "state"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
