/*
 * Deletes a batch of already-sent events from the events table. When every requested row is gone,
 * it asks the shared EventSqliteDao to send more stored events. Each StoredEvent gives a row id,
 * either its own or one looked up in store.rowIds by its index, and the ids are joined into an IN
 * clause. The store's eventCount and sentCount both drop by the real delete count. Timing goes to
 * DbStatistics, and mismatches go to ExceptionCache.
 */
package com.tencent.odk.client.database;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.odk.client.exception.ExceptionCache;
import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.service.core.IdentityInfo;
import com.tencent.odk.client.utils.LogUtils;
import com.tencent.odk.client.utils.ThrowableUtils;

import java.util.List;

class DeleteSentEventJob extends DaoTask {
    final EventSqliteDao store;
    final List eventList;//要删除的事件

    DeleteSentEventJob(EventSqliteDao store, String id, List eventList) {
        super(store, id);
        this.store = store;
        this.eventList = eventList;
    }

    @Override
    public void run() {
        StringBuilder where = new StringBuilder(100);
        where.append("event_id in (");
        for (StoredEvent eve : (List<StoredEvent>) eventList) {
            long rowId = eve.getRowId();
            // A row id of -1 means the event has none of its own, so the id recorded for its index
            // in store.rowIds is used. An index with no entry is reported under 7006 and left out
            // of the clause.
            if (rowId == -1) {
                Long idL = store.rowIds.get(eve.getIndex());
                if (idL == null) {
                    String warn = "delete event no this index : " + eve.getIndex();
                    LogUtils.warn(warn);
                    ExceptionCache.getInstance(IdentityInfo.getContext())
                            .record(null, 7006,
                                    warn, store.eventCount.get());
                    continue;
                }
                rowId = idL;
            }
            where.append(rowId).append(",");
        }
        // Drops the trailing comma after the last id, so ids 4 and 9 give event_id in (4,9).
        if (where.charAt(where.length() - 1) == ',')
            where.deleteCharAt(where.length() - 1);
        where.append(")");
        String whereStr = where.toString();
        long ts1 = System.nanoTime();
        SQLiteDatabase database = store.db;
        int deleteLength;
        if (!(database instanceof SQLiteDatabase))
            deleteLength = database.delete("events", whereStr, null);
        else
            deleteLength = ((SQLiteDatabase) database).delete("events", whereStr, (String[]) null);
        long ts2 = System.nanoTime();
        // Both counters shrink by what was actually deleted, not by the list size, so they keep
        // matching the table.
        store.eventCount.getAndAdd(-deleteLength);
        store.sentCount.getAndAdd(-deleteLength);

        long delay = ThrowableUtils.nanosToMillis(ts2 - ts1);
        DbStatistics.reportDelete(store.context, eventList.size(), deleteLength, delay);
        if (delay > ReportConfig.slowThresholdMs()) {
            ExceptionCache.getInstance(IdentityInfo.getContext())
                    .record(null, 7004,
                            "deleteSentEvent excute too long  " + delay + " ms",
                            store.eventCount.get());
        }
        // Example: three events where one index had no row id give two deletions. Since 2 != 3,
        // the mismatch is recorded and no further send is started.
        if (deleteLength != eventList.size()) {
            String warn = "delete events failed , need delte count is  " + eventList
                    .size() + " real delete count is " + deleteLength + " ,where " + whereStr;
            LogUtils.debug(warn);
            ExceptionCache.getInstance(IdentityInfo.getContext())
                    .record(null, 7006,
                            warn, store.eventCount.get());
        } else {
            store.trySendStoredEvents();
            LogUtils.debug("delete events successful , where " + whereStr);
        }
    }

}
