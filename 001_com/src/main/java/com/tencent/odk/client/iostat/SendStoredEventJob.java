/*
 * Reads unsent events from the database in batches, marks them as sending, and hands each batch to
 * the send executor as a SendEventsTask. How many events go out this round is limited by the
 * configured maximum minus those already in flight, and by the number not yet sent. The loop stops
 * early when the network state is unknown, the query returns nothing, or marking the rows fails.
 */
package com.tencent.odk.client.iostat;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.service.report.NetworkMonitor;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.ExecutorManager;
import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.utils.OdkMiscUtils;

import java.util.List;

class SendStoredEventJob extends BaseJob {
    final EventDatabase eventDatabase;

    SendStoredEventJob(EventDatabase eventDatabase, String tag) {
        super(eventDatabase,tag);
        this.eventDatabase = eventDatabase;
    }

    @Override // com.tencent.odk.client.iostat.BaseJob
    public void execute() {
        // Nothing is sent when the store is empty, when every stored event is already in flight,
        // or when the in-flight count has reached the maximum.
        if (this.eventDatabase.eventCount.get() != 0 && this.eventDatabase.eventCount.get() != ((long) this.eventDatabase.sentCount.get()) && this.eventDatabase.sentCount.get() < ReportConfig.getMaxSendCount()) {
            int i = this.eventDatabase.sentCount.get();
            int maxSendCount = ReportConfig.getMaxSendCount();
            int unsentCount = (int) (this.eventDatabase.eventCount.get() - ((long) i));
            // With 20 in flight and a maximum of 100, up to 80 more may go; with 250 stored, 230
            // are unsent, so the minimum below keeps 80.
            if (this.eventDatabase.sentCount.get() != 0) {
                maxSendCount -= i;
            }
            // 选择最小的值作为 list 长度
            if (maxSendCount >= unsentCount) {
                maxSendCount = unsentCount;
            }
            // 按最大批量长度分批发送
            int maxBatchReportCount = StatConfig.getMaxBatchReportCount();
            // Ceiling division: 80 events with a batch size of 30 give 2 full batches plus 1 for
            // the remaining 20, so 3 batches.
            int batchCount = maxSendCount / maxBatchReportCount;
            if (maxSendCount % maxBatchReportCount != 0) {
                batchCount++;
            }

            OdkLogger.logDebug("sendStoredEvent , totalCount : " + this.eventDatabase.eventCount.get() + " , isSendingCount :  " + this.eventDatabase.sentCount + " maxCanSendEvent : " + maxSendCount);
            StringBuilder sb = new StringBuilder();
            for (int i2 = 0; i2 < batchCount; i2++) {
                if (!NetworkMonitor.getInstance((Context) null).isNetworkKnown()) {
                    return;
                }
                // Each iteration asks for up to one full batch size of events.
                List events = this.eventDatabase.queryEvents(StatConfig.getMaxBatchReportCount());
                if (events.size() == 0) {
                    return;
                }
                // Rows must be marked as sending before the post, so the next query does not pick
                // them again.
                int updateCount = this.eventDatabase.updateSendingEvents(events);
                if (updateCount == 0) {
                    ExceptionReportManager.getInstance(StatCore.getContext()).handleException(null, 7006, "sendingEvent failed, this time not send store, need update count is  " + events.size(), this.eventDatabase.eventCount.get());
                    return;
                }
                int size = events.size();
                if (updateCount != size) {
                    ExceptionReportManager.getInstance(StatCore.getContext()).handleException(null, 7006, "sendingEvent excute error , need update count is  " + events.size() + " real update size = " + updateCount, this.eventDatabase.eventCount.get());
                }
                sb.append("[");
                for (StoredEvent storedEvent : (List<StoredEvent>) events) {
                    String systemProperty = OdkMiscUtils.appendRstAndIndex(storedEvent.getContent(), storedEvent.getSendCount());
                    // The text is dropped once it is in the buffer, because the event list stays
                    // alive in SendEventsTask until the post completes.
                    storedEvent.setContent(null);
                    sb.append(systemProperty);
                    sb.append(',');
                }
                // Removes the last comma to close the JSON-style array.
                sb.deleteCharAt(sb.length() - 1);
                sb.append("]");
                byte[] compressAndEncrypt = OdkMiscUtils.compressAndEncrypt(sb.toString());
                // The builder is reused, so it is emptied before the next batch.
                sb.delete(0, sb.length());
                String buildReportUrl = OdkMiscUtils.buildReportUrl(this.eventDatabase.context, size);
                ExecutorManager.executeSendJob(new SendEventsTask(this, events, buildReportUrl, compressAndEncrypt));
            }
        }
    }
}
