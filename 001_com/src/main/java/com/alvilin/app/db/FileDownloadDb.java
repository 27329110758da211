/*
 * Records download progress for each URL in SQLite through FileDownloadDbHelper, with the URL
 * stored in the _id column as the key. A singleton holds one helper, and each call opens a
 * writable database, runs one statement and closes it. saveProgress overwrites the stored value,
 * and getProgress returns it or 0. delete removes one URL's row and clear removes every row.
 */
package com.alvilin.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvilin.base.util.LogUtil;

public final class FileDownloadDb {
   /** 单例对象. */
   private static FileDownloadDb sInstance;

   /** FileDownloadDbHelper. */
   private FileDownloadDbHelper mDbHelper;

   /**
    * 获得单例对象.
    * 
    * @param c
    */
   public static synchronized FileDownloadDb getInstance(Context c) {
      if (sInstance == null) {
         sInstance = new FileDownloadDb(c);
      }
      return sInstance;
   }

   private FileDownloadDb(Context c) {
      mDbHelper = new FileDownloadDbHelper(c);
   }

   public void saveProgress(String url, int progress) {
      SQLiteDatabase db = mDbHelper.getWritableDatabase();
      // do insert
      String sql = "insert or replace into "
            + FileDownloadDbHelper.DB_DOWNLOAD_TABLE + "("
            + FileDownloadDbHelper.ID + ", "
            + FileDownloadDbHelper.DOWNLOAD_PROGRESS + ") values (?, ?)";
      LogUtil.d("FileDownloadDbIO", "insertProgressRecord:" + sql);
      // Insert or replace keeps one row per URL, so the latest saved progress wins. Only _id and
      // down_position are written.
      db.execSQL(sql, new Object[] { url, progress });
      db.close();
   }

   public int getProgress(String url) {
      int ret = 0;
      try {
         SQLiteDatabase db = mDbHelper.getWritableDatabase();
         String sql = "select " + FileDownloadDbHelper.DOWNLOAD_PROGRESS
               + " from " + FileDownloadDbHelper.DB_DOWNLOAD_TABLE + " where "
               + FileDownloadDbHelper.ID + "=?";
         LogUtil.d("FileDownloadDbIO", "getRecordProgress:" + sql);
         Cursor c = db.rawQuery(sql, new String[] { url });
         // A URL that was never saved returns 0, the same as a stored progress of 0.
         if (c.moveToNext()) {
            ret = c.getInt(0);
         }
         c.close();
         db.close();
      } catch (Exception e) {
         e.printStackTrace();
         // Errors also give 0, so callers cannot tell a failure from zero progress.
         ret = 0;
      }
      return ret;
   }

   public void delete(String url) {
      try {
         SQLiteDatabase wsd = mDbHelper.getWritableDatabase(); // 获取SQLiteDatabase对象
         wsd.delete(FileDownloadDbHelper.DB_DOWNLOAD_TABLE,
               "_id=?", new String[] { url });
         wsd.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   public void clear() {
      try {
         SQLiteDatabase wsd = mDbHelper.getWritableDatabase(); // 获取SQLiteDatabase对象
         // A null where clause deletes every row.
         wsd.delete(FileDownloadDbHelper.DB_DOWNLOAD_TABLE, null, null);
         wsd.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
