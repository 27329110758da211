/*
 * Keeps one integer download position per id in file_download through a single instance that is
 * created on first use. Every method is synchronized on that instance, so saves, reads and deletes
 * run one at a time, each opening and closing the database around one statement. Reads and deletes
 * print and swallow errors, while saveProgress lets them reach the caller.
 */
package com.alvilin.app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvilin.base.util.LogUtil;

/**
 * 应用下载数据库管理器
 */
public final class FileDownloadDbManager {
    private static FileDownloadDbManager instance;

    private FileDownloadDbHelper dbHelper;

    public static synchronized FileDownloadDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileDownloadDbManager(context);
        }
        return instance;
    }

    private FileDownloadDbManager(Context context) {
        // 创建数据库管理器
        dbHelper = new FileDownloadDbHelper(context);
    }

    /**
     * 插入或者更新下载进度记录
     * @param  appId      应用id
     * @param  progress 下载进度
     */
    public synchronized void saveProgress(String appId,  int progress) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Replace rewrites the whole row for the _id, and only _id and down_position are given, so
        // url is null after every save.
        String sql = "insert or replace into file_download(_id, down_position) values (?, ?)";
        LogUtil.d("FileDownloadDbIO", "insertProgressRecord:" + sql);
        Object[] bindArgs = new Object[] { appId, progress };
        db.execSQL(sql, bindArgs);
        db.close();
    }

    /**
     * 获取应用下载进度
     */
    public synchronized int getProgress(String packageName) {
        // Stays 0 when no row matches or the query fails, so a missing record reads the same as no
        // progress; the argument is matched against _id, the column saveProgress fills with appId.
        int progress = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "select down_position from file_download where _id=?";
            LogUtil.d("FileDownloadDbIO", "getRecordProgress:" + sql);
            String[] selectionArgs = new String[] { packageName };
            Cursor c;
            c = db.rawQuery(sql, selectionArgs);
            if (c.moveToNext()) {
                progress = c.getInt(0);
            }
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            progress = 0;
        }
        return progress;
    }

    /**
     * 删除下载进度记录
     *
     * @param id 应用id
     */
    public synchronized void deleteRecord(String id) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String[] whereArgs = new String[] { id };
            db.delete("file_download", "_id=?", whereArgs);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空所有下载记录
     */
    public synchronized void clearRecords() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null where clause deletes every row in the table.
            db.delete("file_download", null, null);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
