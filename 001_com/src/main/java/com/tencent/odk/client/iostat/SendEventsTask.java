/*
 * Runnable that posts one compressed and encrypted batch to the given report URL. A
 * BatchReportTask is built over the same event list, so the HTTP result is handled for exactly the
 * events in this batch.
 */
package com.tencent.odk.client.iostat;

import com.tencent.odk.client.service.report.BatchReportTask;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.HttpUtils;

import java.util.List;

class SendEventsTask implements Runnable{
    final SendStoredEventJob owner;
    final List events;
    final String fileName;
    final byte[] data;

    SendEventsTask(SendStoredEventJob sendStoredEventJob, List list, String str, byte[] bArr) {
        this.owner = sendStoredEventJob;
        this.events = list;
        this.fileName = str;
        this.data = bArr;
    }

    @Override
    public void run() {
        // The callback holds the event list; SendStoredEventJob has already cleared each event's
        // content, so only ids and indexes are left to act on.
        BatchReportTask callback = new BatchReportTask(StatCore.getContext(), this.events);
        HttpUtils.post(this.fileName, this.data, callback);
    }
}
