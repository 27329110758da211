/*
 * Adds one failed batch upload to the shared UploadStatistics as a task on
 * ExecutorManager.checkExecutor. It adds the item count, counts one more attempt, adds the cost to
 * the total time and widens the max and min cost times.
 */
package com.tencent.odk.client.stat;

class BatchUploadFailedRecorder
    implements Runnable
{

    BatchUploadFailedRecorder(UploadStatistics uploadstatistics, int i, int j)
    {
        stats = uploadstatistics;
        count = i;
        costTime = j;
    }

    @Override
    public void run()
    {
        UploadStatistics uploadstatistics = stats;
        uploadstatistics.batchUploadFailedCount = uploadstatistics.batchUploadFailedCount + count;
        UploadStatistics uploadstatistics1 = stats;
        uploadstatistics1.batchUploadFailedTimes = uploadstatistics1.batchUploadFailedTimes + 1;
        UploadStatistics uploadstatistics2 = stats;
        uploadstatistics2.batchUploadFailedTotalTime = uploadstatistics2.batchUploadFailedTotalTime + costTime;
        if (costTime > stats.batchUploadFailedMaxTime)
        {
            stats.batchUploadFailedMaxTime = costTime;
        }
        // A min of 0 means no sample yet, so the first cost replaces it; e.g. with min 0, costs
        // 120 then 80 set it to 120 and then 80, and a later 200 leaves it at 80.
        if (costTime < stats.batchUploadFailedMinTime || stats.batchUploadFailedMinTime == 0)
        {
            stats.batchUploadFailedMinTime = costTime;
        }
    }

    final int count;
    final int costTime;
    final UploadStatistics stats;
}
