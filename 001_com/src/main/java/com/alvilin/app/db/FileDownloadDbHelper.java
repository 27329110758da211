/*
 * Creates the download-progress table in download_file.db at version 1 and exports its column
 * names for FileDownloadDb.
 */
package com.alvilin.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvilin.base.util.LogUtil;

public final class FileDownloadDbHelper extends SQLiteOpenHelper {
   private static final String DATABASE_NAME = "download_file.db";
   private static final int DATABASE_VERSION = 1;
   public static final String DB_DOWNLOAD_TABLE = "file_download";
   // 以下用于数据库存储
   public static final String ID = "_id";
   public static final String DOWNLOAD_URL = "url";
   public static final String DOWNLOAD_PROGRESS = "down_position";
   /**
    * _id is a text primary key that holds the URL, giving one progress row per URL; down_position
    * holds the integer progress.
    */
   private static final String CREATE_OPTION_TABLE = "CREATE TABLE IF NOT EXISTS "
         + DB_DOWNLOAD_TABLE + "(" + ID + " TEXT PRIMARY KEY, "
         + DOWNLOAD_URL + " CHAR, " + DOWNLOAD_PROGRESS
         + " INTEGER)";

   public FileDownloadDbHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      LogUtil.d("AppFileDownloadManager", "SQL oncreate:"
            + CREATE_OPTION_TABLE);
      // Runs only when the database file is first created, and IF NOT EXISTS makes a repeat run
      // harmless.
      db.execSQL(CREATE_OPTION_TABLE);
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       
   }
}
