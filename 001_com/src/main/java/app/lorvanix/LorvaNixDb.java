/*
 * Keeps a set of actor ids in actors_info through one shared instance. Each id is stored with fav
 * set to 1: hasRecord checks whether an id is present, addRecord inserts it and removeRecord
 * deletes it. Every call opens the helper's database, runs one statement and closes it again.
 */
package app.lorvanix;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvilin.base.util.LogUtil;

import shared.util.text.helper.LogHelper;

public class LorvaNixDb {

    private static LorvaNixDb instance;

    private LorvaNixDbHelper dbHelper;

    private LorvaNixDb(Context c){
        dbHelper = new LorvaNixDbHelper(c);
    }

    /**
     * The first Context given is kept; later arguments are ignored.
     */
    public static synchronized LorvaNixDb getInstance(Context c) {
        if (instance == null) {
            instance = new LorvaNixDb(c);
        }
        return instance;
    }

    /**
     * A matching row means the id is present. Any error, including a failed open, is printed and
     * reported as false.
     */
    public boolean hasRecord(String actorId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "select *  from actors_info where _id=?";
            LogUtil.d("LorvaNixDbIO", "getRecord:" + sql);
            Cursor c = db.rawQuery(sql, new String[]{actorId});
            boolean existed = c.moveToNext();
            c.close();
            db.close();
            return existed;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the other two methods, this one has no try block, so a failed open or insert throws
     * to the caller. Insert or replace keeps one row per id, so adding the same id twice leaves
     * one row.
     */
    public void addRecord(String actorId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert or replace into actors_info(_id, fav) values (?, ?)";
        LogHelper.logSql("insert Record:", sql, "LorvaNixDbIO");
        db.execSQL(sql, new Object[]{actorId, 1});
        db.close();
    }

    public void removeRecord(String actorId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("actors_info", "_id=?", new String[]{actorId});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
