package com.alvilin.actor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvilin.base.util.LogUtil;

/**
 * 主演收藏数据库Helper.
 */
public final class LorvaNixDbHelper extends SQLiteOpenHelper {
   private static final String DATABASE_NAME = "actor_fav_record.db";
   /**
    * onCreate runs only when the file is new, and the empty onUpgrade leaves existing tables as
    * they are.
    */
   private static final int DATABASE_VERSION = 1;
   public static final String DB_ACTOR_FAV_TABLE = "actors_info";
   // 以下用于数据库存储
   // 对象id，字符串,唯一标识
   public static final String ID = "_id";
   // 主演是否收藏 1：收藏 ;0:未收藏
   public static final String IS_FAVORITE = "fav";
   /**
    * _id holds the actor name. LorvaNixDb writes fav only as 1, and isFavorite checks only that a
    * row exists, not its value.
    */
   private static final String CREATE_ACTOR_FAV_TABLE = "CREATE TABLE IF NOT EXISTS "
         + DB_ACTOR_FAV_TABLE + "(" + ID + " TEXT PRIMARY KEY, " + IS_FAVORITE
         + " INTEGER)";

   /**
    * 构造方法.
    * @param context
    */
   public LorvaNixDbHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
   };

   @Override
   public void onCreate(SQLiteDatabase db) {
      LogUtil.d("LorvaNixDbHelper", "SQL onCreate:" + CREATE_ACTOR_FAV_TABLE);
      db.execSQL(CREATE_ACTOR_FAV_TABLE);
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

   }

}
