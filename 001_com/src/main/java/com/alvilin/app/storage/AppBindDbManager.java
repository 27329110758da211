/*
 * Saves and reads app records in bound_apps through one AppBindDbHelper owned by a single instance
 * that is created on first use. Each method opens the database, runs one statement, then closes
 * cursor and database. Errors are printed and swallowed, so callers get an empty collection, false
 * or no change instead of an exception. Values go into the columns in the order _id, name,
 * package_name, url, install, md5, and getAllRecords reads them back by those same column
 * positions.
 */
package com.alvilin.app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.AppItemInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 已安装应用管理数据库管理器
 */
public final class AppBindDbManager {
    /**
     * Created by the first getInstance call and never reset afterwards.
     */
    private static AppBindDbManager instance;

    private AppBindDbHelper dbHelper;

    /**
     * Synchronized so two first callers cannot each build a manager; the Context from the first
     * call is kept and later ones are ignored.
     */
    public static synchronized AppBindDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppBindDbManager(context);
        }
        return instance;
    }

    private AppBindDbManager(Context context) {
        // 创建数据库管理器
        dbHelper = new AppBindDbHelper(context);
    }

    /**
     * 插入或者更新一条应用信息记录
     */
    public void saveRecord(AppItemInfo appItem) {
        // A null item writes nothing and raises nothing.
        if (appItem == null) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Replace keys on the primary key _id: saving an item whose id "a" already exists
            // swaps out the old row, so saving "a" twice leaves one row.
            String sql = "insert or replace into bound_apps( _id, name, package_name, url, install, md5) values (?, ?, ?, ?, ?, ?)";
            Object[] bindArgs = { appItem.id,
                                  appItem.title,
                                  appItem.packageName,
                                  appItem.downloadUrl,
                                  appItem.downloaded ? 1 : 0,
                                  appItem.md5 };
            db.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if (db != null ) {
                db.close();
            }
        }
    }

    /**
     * 获取所有的已安装应用的包名
     */
    public ArrayList<String> getPackageNames() {
        SQLiteDatabase db = null;
        Cursor c = null;
        ArrayList<String> packageNames = new ArrayList<String>();
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "select package_name from bound_apps";
            LogUtil.d("AppBindDbIO", "getRecord" + sql);
            String[] selectionArgs = new String[] {};
            c = db.rawQuery(sql, selectionArgs);
            // Adds one entry per row, so a package name stored under two ids appears twice.
            while (c.moveToNext()) {
                String packageName = c.getString(0);
                packageNames.add(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return packageNames;
    }

    /**
     * 获取所有已安装的应用信息
     */
    public HashMap<String, AppItemInfo> getAllRecords() {
        SQLiteDatabase db = null;
        Cursor c = null;
        HashMap<String, AppItemInfo> appInfos = new HashMap<String, AppItemInfo>();
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "select * from bound_apps";
            LogUtil.d("AppBindDbIO", "getRecord: " + sql);
            String[] selectionArgs = new String[] {};
            c = db.rawQuery(sql, selectionArgs);
            while (c.moveToNext()) {
                AppItemInfo appItem = new AppItemInfo();
                // _id, name, package_name, url, install, md5
                appItem.id = c.getString(0);
                appItem.title = c.getString(1);
                appItem.packageName = c.getString(2);
                appItem.downloadUrl = c.getString(3);
                // Any positive stored value counts as downloaded, which matches the 1 that
                // saveRecord writes.
                appItem.downloaded = c.getInt(4) > 0;
                appItem.md5 = c.getString(5);
                // Keyed by id; because _id is the primary key, each stored id gives one map entry.
                appInfos.put(appItem.id, appItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return appInfos;
    }

    /**
     * 判断记录是否存在
     *
     * @param id
     *            应用id
     * @return 存在 True.
     */
    public boolean hasRecord(String id) {
        // Ids that StringUtil.isEmpty rejects return false without opening the database.
        if (StringUtil.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "select * from bound_apps where _id=?";
            LogUtil.d("AppBindDbIO", "getRecord" + sql);
            String[] selectionArgs = new String[] { id };
            c = db.rawQuery(sql, selectionArgs);
            // True only when a row with this _id exists; the finally block still closes cursor and
            // database before the value is returned.
            return c.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // Reached only after an exception, since a successful query returns inside the try.
        LogUtil.e("AppBindDbIO", "get error when check record");
        //数据库操作错误时优先采用不存在的判断
        return  false;
    }

    /**
     * 删除已安装应用信息
     */
    public void deleteRecord(AppItemInfo appItem) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            String[] whereArgs = new String[] { appItem.packageName };
            // Matches on package_name rather than _id, so every row sharing that package name is
            // removed.
            db.delete("bound_apps", "package_name=?", whereArgs);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
