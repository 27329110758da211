/*
 * Sends one stored I/O statistic per run, taking the row with the lowest event_id from the io_stat
 * table. The row is deleted and ioStatCount is decremented before the post. The row is therefore
 * gone even when statistics are disabled or the post fails. The cursor is closed in the finally
 * block on every path.
 */
package com.tencent.odk.client.iostat;

import android.content.Context;
import android.database.Cursor;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.HttpUtils;
import com.tencent.odk.client.utils.OdkMiscUtils;

class SendStoredIoStatJob extends BaseJob {
    final EventDatabase eventDatabase;

    SendStoredIoStatJob(EventDatabase eventDatabase, String tag) {
        super(eventDatabase,tag);
        this.eventDatabase = eventDatabase;
    }

    @Override // com.tencent.odk.client.iostat.BaseJob
    public void execute() {
        if (this.eventDatabase.ioStatCount != 0) {
            Cursor cursor = null;
            try {
                // Ordered by event_id and limited to "1", so only the oldest row is read.
                cursor = this.eventDatabase.database.query("io_stat", null, null, null, null, null, "event_id", "1");
                if (OdkMiscUtils.hasFirstRow(cursor)) {
                    this.eventDatabase.database.delete("io_stat", "event_id = " + cursor.getInt(cursor.getColumnIndex("event_id")), null);
                    String string = cursor.getString(cursor.getColumnIndex("content"));
                    this.eventDatabase.ioStatCount--;
                    if (StatCore.getInstance((Context) null).isStatEnabled()) {
                        // The content is posted to the boss report URL, and the database's shared
                        // listener receives the result.
                        HttpUtils.post(StatConfig.getBossReportUrl(), string.getBytes(), this.eventDatabase.listener);
                    }
                }
            } finally {
                OdkMiscUtils.closeCursor(cursor);
            }
        }
    }
}
