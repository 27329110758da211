/*
 * Records which actors are marked favourite in actors_info, using one shared LorvaNixDbHelper.
 * Each method opens the writable database, runs a single statement or query keyed by the actor
 * string, and closes the database before returning.
 */
package com.alvilin.lorvanix;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvilin.base.util.LogUtil;

public final class LorvaNixDbManager {

    private LorvaNixDbHelper dbHelper;

    private static LorvaNixDbManager instance = null;

    private LorvaNixDbManager(Context context) {
        dbHelper = new LorvaNixDbHelper(context);
    }

    /**
     * The context from the first call builds the helper, and later calls ignore their argument.
     */
    public synchronized static LorvaNixDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new LorvaNixDbManager(context);
        }
        return instance;
    }

    public void addFavorite(String actor) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Insert or replace on the _id primary key keeps one row per actor. Adding the same actor
        // twice leaves one row with fav 1.
        String sql = "insert or replace into actors_info(_id, fav) values (?, ?)";
        Object[] bindArgs = new Object[] {actor, 1};
        LogUtil.d(TAG, "insert Record:" + sql);
        db.execSQL(sql, bindArgs);
        db.close();
    }

    public void removeFavorite(String actor) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = "_id=?";
            String[] whereArgs = new String[] {actor};
            // For an actor with no row, this deletes nothing and raises no error.
            db.delete("actors_info", whereClause, whereArgs);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the presence of a row counts, and fav is never read. Any exception, such as a failed
     * open, yields false.
     */
    public boolean isFavorite(String actor) {
        boolean result = false;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "select *  from actors_info where _id=?";
            String[] selectionArgs = new String[] {actor};
            LogUtil.d(TAG, "getRecord:" + sql);
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToNext()) {
                result = true;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private static final String TAG = "LorvaNixDbIO";

}
