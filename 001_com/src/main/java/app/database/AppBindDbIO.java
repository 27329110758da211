/*
 * Stores and reads bound app records, as AppItemInfo objects, in the table AppBindDbHelper
 * creates. One process-wide instance wraps one helper. Every public method opens a writable
 * database, runs one statement, then closes both the database and the helper, so the next call
 * reopens it through getWritableDatabase. Errors are printed and swallowed, so callers get an
 * empty result or false rather than an exception.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.AppItemInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AppBindDbIO {

    private static final String TAG = "AppBindDbIO";
    /**
     * Created lazily under the class lock in getInstance; only the Context passed on the first
     * call is kept.
     */
    private static AppBindDbIO instance;
    private AppBindDbHelper dbHelper;

    private AppBindDbIO(Context context) {
        dbHelper = new AppBindDbHelper(context);
    }

    public static synchronized AppBindDbIO getInstance(Context context) {
        if (instance == null) {
            instance = new AppBindDbIO(context);
        }
        return instance;
    }

    /**
     * Closing the helper after each operation releases its cached connection; SQLiteOpenHelper
     * opens a fresh one on the next getWritableDatabase call.
     */
    private void closeHelper() {
        try {
            dbHelper.close();
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "Close local app database helper error." + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Save app record
     */
    public void saveApp(AppItemInfo info) {
        if (info == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // INSERT OR REPLACE on the _id primary key overwrites an existing record with the same
            // id instead of adding a second row; downloaded is stored as 1 or 0.
            db.execSQL("insert or replace into " + AppBindDbHelper.RECORD_TABLE_NAME
                    + "( _id, name, package_name, url, install, md5)"
                    + " values (?, ?, ?, ?, ?, ?)",
                    new Object[]{info.id, info.title, info.packageName,
                            info.downloadUrl, (info.downloaded ? 1 : 0), info.md5});

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
        closeHelper();
    }

    /**
     * Returns every record keyed by id, in the order the cursor yields them, and because _id is
     * the primary key no entry overwrites another. On error the map holds whatever rows were read
     * before the failure, possibly none.
     */
    public LinkedHashMap<String, AppItemInfo> queryAll() {
        LinkedHashMap<String, AppItemInfo> map = new LinkedHashMap<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "select * from " + AppBindDbHelper.RECORD_TABLE_NAME;
            LogUtil.d(TAG, "getRecord: " + sql);
            cursor = db.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                AppItemInfo curInfo = new AppItemInfo();
                curInfo.id = cursor.getString(0);
                curInfo.title = cursor.getString(1);
                curInfo.packageName = cursor.getString(2);
                curInfo.downloadUrl = cursor.getString(3);
                // Any positive install value counts as downloaded, which matches the 1 or 0
                // written by saveApp.
                curInfo.downloaded = cursor.getInt(4) > 0;
                curInfo.md5 = cursor.getString(5);
                map.put(curInfo.id, curInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            closeHelper();
        }
        return map;
    }

    /**
     * Lists the package_name of every record without filtering or merging, so duplicates and nulls
     * come through as stored.
     */
    public ArrayList<String> queryPackageNames() {
        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "select " + AppBindDbHelper.COLUMN_PACKAGE_NAME
                    + " from " + AppBindDbHelper.RECORD_TABLE_NAME;
            LogUtil.d(TAG, "getRecord" + sql);
            cursor = db.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            closeHelper();
        }
        return list;
    }

    /**
     * Matches by record id, not by package name, and a null or empty id returns false without
     * touching the database. A record counts as bound when the cursor has at least one row.
     */
    public boolean isBound(String appId) {
        if(StringUtil.isEmpty(appId))
            return false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean isBound = false;
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "select * from " + AppBindDbHelper.RECORD_TABLE_NAME
                    + " where " + AppBindDbHelper.COLUMN_ID + "=?";
            LogUtil.d(TAG, "getRecord" + sql);
            cursor = db.rawQuery(sql, new String[]{appId});
            isBound = cursor.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "get error when check record");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            closeHelper();
        }
        return isBound;
    }

    /**
     * Removes by package name rather than by id, so every record sharing info.packageName is
     * deleted, whatever its id.
     */
    public void deleteApp(AppItemInfo info) {
        if(info==null)
            return;
        LogUtil.d(TAG, "delete unbind app: " + info.packageName);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(AppBindDbHelper.RECORD_TABLE_NAME,
                    AppBindDbHelper.COLUMN_PACKAGE_NAME + "=?", new String[]{info.packageName});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeHelper();
    }
}
