/*
 * Deletes a batch of stored events after they have been sent, and keeps the shared counters in
 * step with the rows actually removed. A successful delete chains straight into the next send
 * round through sendStoredEventsIfNeeded. A short delete breaks that chain and is reported
 * instead.
 */
package com.tencent.odk.client.iostat;

import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.utils.OdkMiscUtils;

import java.util.List;

class DeleteSentEventsJob extends BaseJob {
    final List events;
    final EventDatabase eventDatabase;

    DeleteSentEventsJob(EventDatabase eventDatabase, String tag, List list) {
        super(eventDatabase,tag);
        this.eventDatabase = eventDatabase;
        this.events = list;
    }

    @Override // com.tencent.odk.client.iostat.BaseJob
    public void execute() {
        Long rowId;
        StringBuilder sb = new StringBuilder(100);
        sb.append("event_id in (");
        for (StoredEvent storedEvent : (List<StoredEvent>) this.events) {
            long id = storedEvent.getId();
            // An id of -1 means the row id was not kept on the event, so it is looked up through
            // indexToId by the event's index; an index with no mapping is reported with code 7006
            // and left out of the clause.
            if (id != -1) {
                rowId = Long.valueOf(id);
            } else {
                rowId = (Long) this.eventDatabase.indexToId.get(storedEvent.getIndex());
                if (rowId == null) {
                    String message = "delete event no this index : " + storedEvent.getIndex();
                    OdkLogger.logWarn(message);
                    ExceptionReportManager.getInstance(StatCore.getContext()).handleException(null, 7006, message, this.eventDatabase.eventCount.get());
                }
            }
            if (rowId != null) {
                sb.append(rowId);
                sb.append(",");
            }
        }
        // Drops the trailing comma, so ids 5 and 7 give "event_id in (5,7)".
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        String where = sb.toString();
        long startNanoTime = System.nanoTime();
        int delete = this.eventDatabase.database.delete("events", where, null);
        long endNanoTime = System.nanoTime();
        // Both counters drop by the real number of deleted rows, not the list size, so they stay
        // matched to the table.
        this.eventDatabase.eventCount.getAndAdd(-delete);
        this.eventDatabase.sentCount.getAndAdd(-delete);
        long nanosToMillis = OdkMiscUtils.nanosToMillis(endNanoTime - startNanoTime);
        IoStatCollector.deleteStat(this.eventDatabase.context, this.events.size(), delete, nanosToMillis);
        // The elapsed nanoseconds are converted to milliseconds and compared with the configured
        // slow threshold; a slower delete is reported with code 7004.
        if (nanosToMillis > ReportConfig.getSlowThresholdMs()) {
            ExceptionReportManager.getInstance(StatCore.getContext()).handleException(null, 7004, "deleteSentEvent excute too long  " + nanosToMillis + " ms", this.eventDatabase.eventCount.get());
        }
        // Any mismatch, for example one event skipped for a missing index, is reported and stops
        // the chain to the next send.
        if (delete != this.events.size()) {
            String message = "delete events failed , need delte count is  " + this.events.size() + " real delete count is " + delete + " ,where " + where;
            OdkLogger.logDebug(message);
            ExceptionReportManager.getInstance(StatCore.getContext()).handleException(null, 7006, message, this.eventDatabase.eventCount.get());
        } else {
            this.eventDatabase.sendStoredEventsIfNeeded();
            OdkLogger.logDebug("delete events successful , where " + where);
        }
    }
}
