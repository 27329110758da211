/*
 * Stores bound third-party app records from AppItemInfo in the bound_apps table that
 * AppBindDbHelper creates. It reads them back as a package-name list, an id-keyed map or a
 * presence check. One shared singleton owns the helper, and each method opens a writable database
 * for one statement and closes it before returning. Read methods catch failures and return
 * whatever they had collected, so callers get an empty or partial result instead of an exception.
 * Rows are inserted and looked up by id but deleted by package name.
 */
package com.alvilin.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.AppItemInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * AppBindDb.
 * @Description:  数据库IO操作.
 */
public final class AppBindDb {
   /** 
    * 单例对象. */
   private static AppBindDb sInstance;
   
   /** 
    * AppBindDbHelper. */
   private AppBindDbHelper mDbHelper;
   
   /**
    * 获得单例对象.
    * @param c
    */
   public static synchronized AppBindDb getInstance(Context c) {
      // Built lazily under the class lock, so only the Context passed on the first call is used.
      if (sInstance == null) {
         sInstance = new AppBindDb(c);
      }
      return sInstance;
   }

   /**
    * 构造方法.
    * @param c
    */
   private AppBindDb(Context c) {
      mDbHelper = new AppBindDbHelper(c);
   }
   
   /**
    * 添加app.
    * @param appInfo
    */
   public void insert(AppItemInfo appInfo) {
      // A null appInfo is ignored without opening the database.
      if (appInfo != null) {
         SQLiteDatabase db = null;
         try {
            db = mDbHelper.getWritableDatabase();
            String sql = "insert or replace into " + AppBindDbHelper.DB_THIRD_APP_TABLE
                  + "( " + AppBindDbHelper.ID + ", " + AppBindDbHelper.TITLE + ", "
                  + AppBindDbHelper.PACKAGE_NAME + ", " + AppBindDbHelper.DOWNLOAD_URL + ", "
                  + AppBindDbHelper.IS_INSTALLED + ", " + AppBindDbHelper.MD5_STRING
                  + ") values (?, ?, ?, ?, ?, ?)";
            // Values bind in the column order listed above. installed is stored as 1 or 0, and an
            // existing row with the same id is replaced whole.
            db.execSQL(sql, new Object[] {
                  appInfo.id, appInfo.title, appInfo.packageName, appInfo.downloadUrl,
                  appInfo.installed ? 1 : 0, appInfo.md5});
         } catch (Exception e) {
            e.printStackTrace();
         }
         finally {
            // Closing in finally releases the database even when the insert throws.
            if (db != null) {
               db.close();
            }
         }
      }
   }
   
   /**
    * 从数据库获取应用包名并集合.
    */
   public ArrayList<String> getPackageNames() {
      ArrayList<String> packageNames = new ArrayList<String>();
      Cursor cursor = null;
      SQLiteDatabase db = null;
      try {
         db = mDbHelper.getWritableDatabase();
         String sql = "select " + AppBindDbHelper.PACKAGE_NAME + " from " + AppBindDbHelper.DB_THIRD_APP_TABLE;
         LogUtil.d("AppBindDbIO", "getRecord" + sql);
         cursor = db.rawQuery(sql, new String[] {});
         while (cursor.moveToNext()) {
            // Index 0 is package_name because it is the only column selected.
            packageNames.add(cursor.getString(0));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      finally {
         if (cursor != null) {
            cursor.close();
         }
         if (db != null) {
            db.close();
         }
      }
      
      return packageNames;
   }
   
   /**
    * 获取所有应用.
    */
   public HashMap<String, AppItemInfo> getAllApps() {
      HashMap<String, AppItemInfo> apps = new HashMap<String, AppItemInfo>();
      Cursor cursor = null;
      SQLiteDatabase db = null;
      try {
         db = mDbHelper.getWritableDatabase();
         String sql = "select * from " + AppBindDbHelper.DB_THIRD_APP_TABLE;
         LogUtil.d("AppBindDbIO", "getRecord: " + sql);
         cursor = db.rawQuery(sql, new String[] {});
         
         while (cursor.moveToNext()) {
            AppItemInfo appItemInfo = new AppItemInfo();
            // Indexes 0 to 5 follow the column order of the CREATE TABLE in AppBindDbHelper, since
            // select * returns columns in table order.
            appItemInfo.id = cursor.getString(0);
            appItemInfo.title = cursor.getString(1);
            appItemInfo.packageName = cursor.getString(2);
            appItemInfo.downloadUrl = cursor.getString(3);
            // Any stored value above 0 reads back as installed. For example, 1 gives true, while 0
            // or the column default gives false.
            appItemInfo.installed = cursor.getInt(4) > 0 ? true : false;
            appItemInfo.md5 = cursor.getString(5);
            apps.put(appItemInfo.id, appItemInfo);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      finally {
         if (cursor != null) {
            cursor.close();
         }
         if (db != null) {
            db.close();
         }
      }
      return apps;
   }
   
   /**
    * 判断是否绑定应用.
    * @param key
    */
   public boolean isBound(String key) {
      boolean result = false;
      // A key that StringUtil.isEmpty accepts returns false without opening the database.
      if (!StringUtil.isEmpty(key)) {
         Cursor cursor = null;
         SQLiteDatabase db = null;
         try {
            db = mDbHelper.getWritableDatabase();
            String sql = "select * from " + AppBindDbHelper.DB_THIRD_APP_TABLE
                  + " where " + AppBindDbHelper.ID + "=?"; 
            LogUtil.d("AppBindDbIO", "getRecord" + sql);
            cursor = db.rawQuery(sql, new String[] {key});
            // Only whether a row exists matters; its columns are ignored.
            if (cursor.moveToNext()) {
               result = true;
            }
         } catch (Exception e) {
            e.printStackTrace();
            // After a query failure the result stays false, so an error reads as not bound.
            LogUtil.e("AppBindDbIO", "get error when check record");
         } finally {
            if (cursor != null) {
               cursor.close();
            }
            if (db != null) {
               db.close();
            }
         }
      }
      return result;
   }
   
   /**
    * 删除应用.
    * @param appItemInfo
    */
   public void delete(AppItemInfo appItemInfo) {
      try {
         SQLiteDatabase wsd = mDbHelper.getWritableDatabase(); //获取SQLiteDatabase对象
         // Removes every row whose package_name matches. That can be more than one row, because
         // package_name is not unique while rows are keyed by id.
         wsd.delete(AppBindDbHelper.DB_THIRD_APP_TABLE, AppBindDbHelper.PACKAGE_NAME + "=?", new String[] {appItemInfo.packageName});
         wsd.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
