/*
 * Keeps a favorite flag for each actor in SQLite through LorvaNixDbHelper, using the actor name as
 * the row's primary key. A process-wide singleton holds one helper. Each method opens a writable
 * database, runs one statement and closes it. Adding writes fav as 1, and removing deletes the
 * row, so a name counts as a favorite exactly while its row exists.
 */
package com.alvilin.actor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvilin.base.util.LogUtil;

/**
 * LorvaNixDb.
 * @Description:  主演收藏数据库管理类.
 */
public final class LorvaNixDb {
   private static LorvaNixDb sInstance;
   private LorvaNixDbHelper mDbHelper;

   /**
    * Synchronized so that two first calls on different threads cannot each build an instance and
    * helper.
    */
   public static synchronized LorvaNixDb getInstance(Context c) {
      if (sInstance == null) {
         sInstance = new LorvaNixDb(c);
      }
      return sInstance;
   }

   private LorvaNixDb(Context c) {
      mDbHelper = new LorvaNixDbHelper(c);
   }

   /**
    * 添加数据.
    * @param actorName 主演名称.
    */
   public void addFavorite(String actorName) {
      SQLiteDatabase db = null;
      db = mDbHelper.getWritableDatabase();
      String sql = "insert or replace into " + LorvaNixDbHelper.DB_ACTOR_FAV_TABLE
      + "(" + LorvaNixDbHelper.ID + ", " + LorvaNixDbHelper.IS_FAVORITE + ") values (?, ?)";
      LogUtil.d("LorvaNixDbIO", "insert Record:" + sql);
      // Insert or replace keys on _id, so favoriting the same name twice leaves one row.
      db.execSQL(sql, new Object[] { actorName, 1});
      db.close();
   }

   /**
    * 获取数据.
    * @param actorName 主演名称.
    * @return boolean 是否已收藏
    */
   public boolean isFavorite(String actorName) {
      boolean ret = false;
      try {
         SQLiteDatabase db = mDbHelper.getWritableDatabase();
         String sql = "select *  from " + LorvaNixDbHelper.DB_ACTOR_FAV_TABLE
               + " where " + LorvaNixDbHelper.ID + "=?";
         LogUtil.d("LorvaNixDbIO", "getRecord:" + sql);
         Cursor c = db.rawQuery(sql, new String[] { actorName });
         // Only whether a row exists is checked; the fav value is never read.
         if (c.moveToNext()) {
            ret = true;
         }
         c.close();
         db.close();
      } catch (Exception e) {
         e.printStackTrace();
         ret = false;
      }
      return ret;
   }

   /**
    * 删除数据.
    * @param actorName 演员名称.
    */
   public void remove(String actorName) {
      try {
         SQLiteDatabase wsd = mDbHelper.getWritableDatabase(); // 获取SQLiteDatabase对象
         // Deleting a name that has no row changes nothing.
         wsd.delete(LorvaNixDbHelper.DB_ACTOR_FAV_TABLE, "_id=?", new String[] { actorName });
         wsd.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
