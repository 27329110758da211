/*
 * Adds one failed single upload to the shared UploadStatistics as a task on
 * ExecutorManager.checkExecutor. It updates the failed count, attempt count, total time and the
 * max and min cost times. It then adds the same count to one error tally chosen by errorCode.
 */
package com.tencent.odk.client.stat;

class UploadFailedRecorder
    implements Runnable
{

    UploadFailedRecorder(UploadStatistics uploadstatistics, int i, int j, int k)
    {
        stats = uploadstatistics;
        count = i;
        costTime = j;
        errorCode = k;
    }

    @Override
    public void run()
    {
        UploadStatistics uploadstatistics = stats;
        uploadstatistics.uploadFailedCount = uploadstatistics.uploadFailedCount + count;
        UploadStatistics uploadstatistics1 = stats;
        uploadstatistics1.uploadFailedTimes = uploadstatistics1.uploadFailedTimes + 1;
        UploadStatistics uploadstatistics2 = stats;
        uploadstatistics2.uploadFailedTotalTime = uploadstatistics2.uploadFailedTotalTime + costTime;
        if (costTime > stats.uploadFailedMaxTime)
        {
            stats.uploadFailedMaxTime = costTime;
        }
        // A min of 0 means unset, so the first failure's cost replaces it; e.g. 0 then a cost of
        // 150 gives 150, and a later 90 gives 90.
        if (costTime < stats.uploadFailedMinTime || stats.uploadFailedMinTime == 0)
        {
            stats.uploadFailedMinTime = costTime;
        }
        // Tally the failure under the counter for its error code
        switch (errorCode)
        {
        // Each case adds count items and one occurrence; e.g. count 5 with code 4004 adds 5 to
        // httpErrorCount and 1 to httpErrorTimes.
        case 4003:
            stats.serverErrorCount = stats.serverErrorCount + count;
            stats.serverErrorTimes = stats.serverErrorTimes + 1;
            break;

        case 4004:
            stats.httpErrorCount = stats.httpErrorCount + count;
            stats.httpErrorTimes = stats.httpErrorTimes + 1;
            break;

        case 4006:
            stats.responseMsgErrorCount = stats.responseMsgErrorCount + count;
            stats.responseMsgErrorTimes = stats.responseMsgErrorTimes + 1;
            break;

        // These four codes share the other-error tally with any code not listed, so they are
        // counted the same way as the default.
        case 4008:
        case 4010:
        case 4011:
        case 4012:
            stats.otherErrorCount = stats.otherErrorCount + count;
            stats.otherErrorTimes = stats.otherErrorTimes + 1;
            break;

        case 4009:
            stats.unknownHostErrorCount = stats.unknownHostErrorCount + count;
            stats.unknownHostErrorTimes = stats.unknownHostErrorTimes + 1;
            break;

        default:
            stats.otherErrorCount = stats.otherErrorCount + count;
            stats.otherErrorTimes = stats.otherErrorTimes + 1;
            break;
        }
    }

    final int count;
    final int costTime;
    final int errorCode;
    final UploadStatistics stats;
}
