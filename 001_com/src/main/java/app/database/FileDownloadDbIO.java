/*
 * Persists how far each file download has got, as an integer position keyed by file id, in the
 * table FileDownloadDbHelper defines. A single lazily created instance holds one helper. Each
 * method opens a writable database, runs one statement and closes that database, but leaves the
 * helper itself open.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvilin.base.util.LogUtil;

public class FileDownloadDbIO {

    private static FileDownloadDbIO instance;
    private FileDownloadDbHelper dbHelper;

    private FileDownloadDbIO(Context context) {
        dbHelper = new FileDownloadDbHelper(context);
    }

    public static synchronized FileDownloadDbIO getInstance(Context context) {
        if (instance == null) {
            instance = new FileDownloadDbIO(context);
        }
        return instance;
    }

    /**
     * Get file download progress
     * 
     * @param id
     *            file id
     * @return download progress
     */
    public int getProgress(String id) {
        // Stays 0 when no row matches the id, so an unknown download and a failed query both read
        // as starting from zero.
        int progress = 0;
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "select " + FileDownloadDbHelper.COLUM_DOWN_POSITION
                    + " from " + FileDownloadDbHelper.RECORD_TABLE_NAME
                    + " where " + FileDownloadDbHelper.COLUMN_ID + "=?";
            LogUtil.d("FileDownloadDbIO", "getRecordProgress:" + sql);
            Cursor cursor = db.rawQuery(sql, new String[] {id});
            if (cursor.moveToNext()) {
                progress = cursor.getInt(0);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return progress;
    }

    /**
     * Unlike the other methods, this one lets failures reach the caller as exceptions. REPLACE
     * first removes any existing row with the same id, so columns not listed here, such as url,
     * come back as NULL.
     */
    public void saveProgress(String id, int progress) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        LogUtil.d("FileDownloadDbIO", "insertProgressRecord:"
                + "insert or replace into " + FileDownloadDbHelper.RECORD_TABLE_NAME
                        + "(_id, down_position)" + " values (?, ?)");
        db.execSQL("insert or replace into " + FileDownloadDbHelper.RECORD_TABLE_NAME
                + "(" + FileDownloadDbHelper.COLUMN_ID + ", " + FileDownloadDbHelper.COLUM_DOWN_POSITION + ")"
                + " values (?, ?)", new Object[]{ id, progress });
        db.close();
    }

    /**
     * Delete progress record by id
     * 
     * @param id
     *            file id
     */
    public void deleteProgress(String id) {
        // Deleting an id that has no row changes nothing and raises no error.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(FileDownloadDbHelper.RECORD_TABLE_NAME,
                    FileDownloadDbHelper.COLUMN_ID + "=?", new String[] {id});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete all progress records
     */
    public void clearProgress() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null where clause deletes every row in the table.
            db.delete(FileDownloadDbHelper.RECORD_TABLE_NAME, null, null);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
