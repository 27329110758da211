/*
 * Takes the oldest row of the io_stat table, deletes it, and posts its content to the report URL
 * when sending is enabled, so each run handles at most one row. store.ioStatCount is kept in step
 * with WriteIoStatJob. It stops the run before any query when it is zero and is lowered after the
 * delete.
 */
package com.tencent.odk.client.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.service.core.IdentityInfo;
import com.tencent.odk.client.utils.HttpUtils;
import com.tencent.odk.client.utils.ThrowableUtils;

/**
 * 发送存储的 io_stat 数据
 */
class SendIoStatJob extends DaoTask {


    final EventSqliteDao store;

    SendIoStatJob(EventSqliteDao store, String id) {
        super(store, id);
        this.store = store;
    }

    @Override
    public void run() {
        if (store.ioStatCount == 0) {
            return;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase database = store.db;
            if (!(database instanceof SQLiteDatabase)) {
                cursor = database.query("io_stat", //Table
                        null, //Columns
                        null, //Where
                        null, //Where args
                        null, //group by
                        null, //having
                        "event_id", //order by
                        "1" //limit
                );
            } else {
                cursor = ((SQLiteDatabase) database).query("io_stat", null, null, null, null, null, "event_id", "1");
            }
            // An empty table or unusable cursor ends the run with nothing removed.
            if (!ThrowableUtils.isValid(cursor)) {
                return;
            }
            SQLiteDatabase database1 = store.db;
            String where = "event_id = " + cursor.getInt(cursor
                    .getColumnIndex("event_id"));
            // The row is deleted before its content is read and before any post, so it leaves the
            // table even when sending is disabled. The cursor still holds the values read next.
            database1.delete("io_stat", where, null);
            String content = cursor.getString(cursor
                    .getColumnIndex("content"));
            store.ioStatCount--;
            if (IdentityInfo.getInstance((Context) null).isSendEnabled()) {
                HttpUtils.post(StatConfig.getBossReportUrl(), content.getBytes(),
                        store.errorCallback);
            }
        } finally {
            // Closing happens in finally, so the cursor is released on every return path.
            ThrowableUtils.close(cursor);
        }
    }

}
