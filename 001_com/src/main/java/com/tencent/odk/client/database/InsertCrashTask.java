/*
 * A queued job that writes one prebuilt crash row into the events table outside any transaction.
 * It raises the dao's cached event count only when the insert returns a row id, and it records no
 * index or rowIds entry for the row.
 */
package com.tencent.odk.client.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.odk.client.utils.LogUtils;

class InsertCrashTask extends DaoTask {

    final EventSqliteDao dao;
    final ContentValues values;
    final String eventContent;

    InsertCrashTask(EventSqliteDao dao, String errorMsg,
                    ContentValues values, String eventContent) {
        super(dao, errorMsg);
        this.dao = dao;
        this.values = values;
        this.eventContent = eventContent;
    }

    @Override
    public void run() {
        SQLiteDatabase database = dao.db;
        long id = database.insert("events", null, values);
        if (id != -1) {
            dao.eventCount.getAndIncrement();
            LogUtils.debug("insert crash :" + this.eventContent + "  sussccessful");
        }
    }
}
