/*
 * Marks a batch of events back to status 1 in the events table and lowers the in-flight counter.
 * Row ids are resolved as in the delete job: the stored id is used when present, and otherwise the
 * index is looked up in indexToId. The caller supplies the expected count, which is checked
 * against the real update count. The update is also timed for I/O statistics and slow-call
 * reports.
 */
package com.tencent.odk.client.iostat;

import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.utils.OdkMiscUtils;

import java.util.List;

class RecoverSendingEventJob extends BaseJob {
    final EventDatabase eventDatabase;
    final int expectedCount;
    final List events;

    RecoverSendingEventJob(EventDatabase eventDatabase, String tag, List list, int i) {
        super(eventDatabase,tag);
        this.eventDatabase = eventDatabase;
        this.events = list;
        this.expectedCount = i;
    }

    @Override // com.tencent.odk.client.iostat.BaseJob
    public void execute() {
        Long l;
        StringBuilder append = new StringBuilder("event_id in (");
        for (StoredEvent storedEvent : (List<StoredEvent>) this.events) {
            long id = storedEvent.getId();
            // -1 means no stored row id; an index missing from indexToId is reported with code
            // 7006 and that event is skipped.
            if (id != -1) {
                l = Long.valueOf(id);
            } else {
                l = (Long) this.eventDatabase.indexToId.get(storedEvent.getIndex());
                if (l == null) {
                    String str = "recovery event no this index : " + storedEvent.getIndex();
                    OdkLogger.logWarn(str);
                    ExceptionReportManager.getInstance(StatCore.getContext()).handleException(null, 7006, str, this.eventDatabase.eventCount.get());
                }
            }
            if (l != null) {
                append.append(l);
                append.append(",");
            }
        }
        // Removes the last comma, so ids 3 and 9 give "event_id in (3,9)".
        append.deleteCharAt(append.length() - 1);
        append.append(")");
        String sb = append.toString();
        // values lives on EventDatabase, so status is written to 1 right before each update
        // instead of relying on its last value.
        this.eventDatabase.values.put("status", 1);
        long nanoTime = System.nanoTime();
        int update = this.eventDatabase.database.update("events", this.eventDatabase.values, sb, null);
        long nanoTime2 = System.nanoTime();
        // The check uses expectedCount from the caller, not the list size, so a skipped event
        // shows up here as a mismatch.
        if (update != this.expectedCount) {
            String sb2 = "recoverySendingEvent failed，" + " need update count is " + this.expectedCount + " real update size = " + update + " where : " + sb;
            OdkLogger.logWarn(sb2);
            ExceptionReportManager.getInstance(StatCore.getContext()).handleException(null, 7006, sb2, this.eventDatabase.eventCount.get());
        } else {
            OdkLogger.logDebug("set " + sb + " no send successful ");
        }
        // sentCount drops by the rows actually updated, whether or not the update matched the
        // expected count.
        this.eventDatabase.sentCount.getAndAdd(-update);
        long nanosToMillis = OdkMiscUtils.nanosToMillis(nanoTime2 - nanoTime);
        // The statistic records both the expected and the real count with the duration in
        // milliseconds; above the slow threshold a code 7004 report follows.
        IoStatCollector.updateStat(this.eventDatabase.context, this.expectedCount, update, nanosToMillis);
        if (nanosToMillis > ReportConfig.getSlowThresholdMs()) {
            ExceptionReportManager.getInstance(StatCore.getContext()).handleException(null, 7004, "recoverySendingEvent list excute too long  " + nanosToMillis + " ms", this.eventDatabase.eventCount.get());
        }
    }
}
