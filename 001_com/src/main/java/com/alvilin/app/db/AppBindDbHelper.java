/*
 * Defines the single-table schema for bound apps in app_bind_info.db at version 1, and exposes its
 * column names as constants for the SQL in AppBindDb. The table is created on first open, and
 * onUpgrade does nothing.
 */
package com.alvilin.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvilin.base.util.LogUtil;

/**
 * AppBindDbHelper.
 * @Description:  数据库创建.
 */
public final class AppBindDbHelper extends SQLiteOpenHelper {
   private static final String DATABASE_NAME = "app_bind_info.db";
   private static final int DATABASE_VERSION = 1;
   public static final String DB_THIRD_APP_TABLE = "bound_apps";
   // 以下用于数据库存储
   // 对象id，字符串,唯一标识
   public static final String ID = "_id";
   // 应用名称
   public static final String TITLE = "name";
   // 应用程序包名
   public static final String PACKAGE_NAME = "package_name";
   // 应用程序下载地址
   public static final String DOWNLOAD_URL = "url";
   // 应用程序是否已安装
   public static final String IS_INSTALLED = "install";
   // 应用程序md5签名
   public static final String MD5_STRING = "md5";
   /**
    * _id is the text primary key. install defaults to 0, so a row written without it reads as not
    * installed. The column order here fixes the cursor indexes that AppBindDb reads after select
    * *.
    */
   private static final String CREATE_BOUND_APPS_TABLE = "CREATE TABLE IF NOT EXISTS "
         + DB_THIRD_APP_TABLE + "(" + ID + " TEXT PRIMARY KEY, " + TITLE
         + " CHAR, " + PACKAGE_NAME + " CHAR, " + DOWNLOAD_URL
         + " CHAR, " + IS_INSTALLED + " INT DEFAULT 0" 
         + ", " + MD5_STRING + " CHAR)";
   
   /**
    * 构造方法.
    * @param context
    */
   public AppBindDbHelper (Context context) {
      // Passing null as the cursor factory gives the default cursor.
      super(context, DATABASE_NAME, null, DATABASE_VERSION);    
   };
   
   /** {@inheritDoc} */
   @Override
   public void onCreate(SQLiteDatabase db) {
      LogUtil.d("AppBindDbHelper", "SQL on create:" + CREATE_BOUND_APPS_TABLE);
      db.execSQL(CREATE_BOUND_APPS_TABLE);
   }

   /** {@inheritDoc} */
   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      
   }
}
