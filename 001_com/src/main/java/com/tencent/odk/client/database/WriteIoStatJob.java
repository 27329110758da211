/*
 * Inserts one io_stat row holding the given content and raises store.ioStatCount on success. Once
 * the count passes 100, the store is asked to trim the table.
 */
package com.tencent.odk.client.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;


/**
 * 将 io_stat 数据写入数据库的任务
 */
class WriteIoStatJob extends DaoTask {

    final EventSqliteDao store;
    final String content;

    WriteIoStatJob(EventSqliteDao store, String id, String content) {
        super(store, id);
        this.store = store;
        this.content = content;
    }

    @Override
    public void run() {

        ContentValues values = new ContentValues();
        values.put("content", content);

        SQLiteDatabase database = store.db;
        long rowId;
        rowId = database.insert("io_stat", null, values);

        // insert returns -1 on failure, and then the count is left unchanged.
        if (rowId == -1) {
            return;
        }
        store.ioStatCount++;
        if (store.ioStatCount > 100) {
            store.clearIoStatOverData();
        }
    }
}
