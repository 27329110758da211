/*
 * Adds one successful batch upload to the shared UploadStatistics. It adds the item count, counts
 * one more attempt, adds the cost to the total time and updates the max and min cost times.
 */
package com.tencent.odk.client.stat;

class BatchUploadOkRecorder
    implements Runnable
{

    BatchUploadOkRecorder(UploadStatistics uploadstatistics, int i, int j)
    {
        stats = uploadstatistics;
        count = i;
        costTime = j;
    }

    @Override
    public void run()
    {
        UploadStatistics uploadstatistics = stats;
        uploadstatistics.batchUploadOkCount = uploadstatistics.batchUploadOkCount + count;
        UploadStatistics uploadstatistics1 = stats;
        uploadstatistics1.batchUploadOkTimes = uploadstatistics1.batchUploadOkTimes + 1;
        UploadStatistics uploadstatistics2 = stats;
        uploadstatistics2.batchUploadOkTotalTime = uploadstatistics2.batchUploadOkTotalTime + costTime;
        if (costTime > stats.batchUploadOkMaxTime)
        {
            stats.batchUploadOkMaxTime = costTime;
        }
        // Zero stands for an unset minimum, so a recorded cost of 0 leaves the field open to be
        // replaced by the next sample.
        if (costTime < stats.batchUploadOkMinTime || stats.batchUploadOkMinTime == 0)
        {
            stats.batchUploadOkMinTime = costTime;
        }
    }

    final int count;
    final int costTime;
    final UploadStatistics stats;
}
