/*
 * Sets status to 1 in the events table for a list of events, then lowers store.sentCount by the
 * number of rows changed. Row ids come from each StoredEvent or, when it has none, from
 * store.rowIds by its index, and are joined into an IN clause. The update count is checked against
 * the count passed in. Timing goes to DbStatistics, and slow runs are recorded as 7004.
 */
package com.tencent.odk.client.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.odk.client.exception.ExceptionCache;
import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.service.core.IdentityInfo;
import com.tencent.odk.client.utils.LogUtils;
import com.tencent.odk.client.utils.ThrowableUtils;

import java.util.List;

/**
 * 将正在发送中的事件的发送状态重新置为未发送。
 */
class RecoverSendingEventJob extends DaoTask {
    final EventSqliteDao store;
    final List eventList;
    /**
     * The expected number of rows to update. The result is compared with this value rather than
     * with the list size.
     */
    final int count;

    RecoverSendingEventJob(EventSqliteDao store, String id, List eventList, int count) {
        super(store, id);
        this.store = store;
        this.eventList = eventList;
        this.count = count;
    }

    @Override
    public void run() {
        StringBuilder where = new StringBuilder();
        where.append("event_id in (");
        for (StoredEvent eve : (List<StoredEvent>) eventList) {
            long rowId = eve.getRowId();
            if (rowId == -1) {//未设置过rowId
                Long idL = store.rowIds.get(eve.getIndex());
                if (idL == null) {
                    String warn = "recovery event no this index : " + eve.getIndex();
                    LogUtils.warn(warn);
                    ExceptionCache.getInstance(IdentityInfo.getContext())
                            .record(null, 7006, warn,
                                    store.eventCount.get());
                    continue;
                }
                rowId = idL;
            }
            where.append(rowId).append(",");
        }
        where.deleteCharAt(where.length() - 1);

        where.append(")");
        String whereStr = where.toString();
        // The store's shared statusValues object is filled here and then passed to update as the
        // values to write.
        store.statusValues.put("status", 1);
        long ts1 = System.nanoTime();
        SQLiteDatabase database = store.db;
        ContentValues values = store.statusValues;
        int update;
        update = database.update("events", values, whereStr, null);
        long ts2 = System.nanoTime();
        if (update != count) {
            String warn = "recoverySendingEvent failed， need update count is " + count + " real update size = " + update + " where : " + whereStr;
            LogUtils.warn(warn);
            ExceptionCache.getInstance(IdentityInfo.getContext())
                    .record(null, 7006, warn, store.eventCount.get());
        } else {
            LogUtils.debug("set " + whereStr + " no send successful ");
        }
        // sentCount falls by the rows actually updated, even when that differs from count. For
        // example, count 5 with 4 rows updated lowers it by 4 and records a 7006 warning.
        store.sentCount.getAndAdd(-update);
        long delay = ThrowableUtils.nanosToMillis(ts2 - ts1);
        DbStatistics.reportRecovery(store.context, count, update, delay);
        if (delay > ReportConfig.slowThresholdMs()) {
            ExceptionCache.getInstance(IdentityInfo.getContext())
                    .record(null, 7004,
                            "recoverySendingEvent list excute too long  " + delay + " ms",
                            store.eventCount.get());
        }
    }
}
