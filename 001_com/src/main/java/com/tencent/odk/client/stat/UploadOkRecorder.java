/*
 * Adds one successful single upload to the shared UploadStatistics. It adds the item count, counts
 * one more success, adds the cost to the total time and moves the max and min cost times outward.
 */
package com.tencent.odk.client.stat;

class UploadOkRecorder
    implements Runnable
{

    UploadOkRecorder(UploadStatistics uploadstatistics, int i, int j)
    {
        stats = uploadstatistics;
        count = i;
        costTime = j;
    }

    @Override
    public void run()
    {
        UploadStatistics uploadstatistics = stats;
        uploadstatistics.uploadOkCount = uploadstatistics.uploadOkCount + count;
        UploadStatistics uploadstatistics1 = stats;
        uploadstatistics1.uploadOkTimes = uploadstatistics1.uploadOkTimes + 1;
        UploadStatistics uploadstatistics2 = stats;
        uploadstatistics2.uploadOkTotalTime = uploadstatistics2.uploadOkTotalTime + costTime;
        if (costTime > stats.uploadOkMaxTime)
        {
            stats.uploadOkMaxTime = costTime;
        }
        // Zero marks an unset minimum; e.g. costs 120, 80 and 200 leave the minimum at 80.
        if (costTime < stats.uploadOkMinTime || stats.uploadOkMinTime == 0)
        {
            stats.uploadOkMinTime = costTime;
        }
    }

    final int count;
    final int costTime;
    final UploadStatistics stats;
}
