package com.tencent.odk.client.stat;

/**
 * Adds the events handed to sending in this cycle to totalCount.
 */
class EventCountRecorder implements Runnable {

    final UploadStatistics stats;
    final int count;

    EventCountRecorder(UploadStatistics stats, int count) {
        this.stats = stats;
        this.count = count;
    }

    @Override
    public void run() {
        stats.totalCount += count;
    }
}
