/*
 * Stores one I/O statistic string as a row in the io_stat table.
 */
package com.tencent.odk.client.iostat;

import android.content.ContentValues;

class InsertIoStatJob extends BaseJob {
    final EventDatabase eventDatabase;
    final String content;

    InsertIoStatJob(EventDatabase eventDatabase, String tag, String str) {
        super(eventDatabase,tag);
        this.eventDatabase = eventDatabase;
        this.content = str;
    }

    @Override // com.tencent.odk.client.iostat.BaseJob
    public void execute() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("content", this.content);
        // Only a successful insert, which returns a row id rather than -1, raises ioStatCount.
        // Once the count passes 100, on the 101st insert, deleteOldIoStat is called.
        if (this.eventDatabase.database.insert("io_stat", null, contentValues) != -1) {
            this.eventDatabase.ioStatCount = this.eventDatabase.ioStatCount + 1;
            if (this.eventDatabase.ioStatCount > 100) {
                this.eventDatabase.deleteOldIoStat();
            }
        }
    }
}
