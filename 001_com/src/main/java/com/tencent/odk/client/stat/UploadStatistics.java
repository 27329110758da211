/*
 * Collects process-wide upload statistics in one lazily created instance. Each static record
 * method checks that statistics are enabled, then queues a small recorder task on
 * ExecutorManager.checkExecutor that updates the package-private counters. In the code shown,
 * every counter write after construction runs as a task on that executor, including the reset made
 * by StatisticsReportTask. The first recorded event sets the scheduled flag and starts a
 * StatisticsReportTask, which reports and zeroes the counters each cycle until it finds nothing to
 * report.
 */
package com.tencent.odk.client.stat;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.ExecutorManager;
import com.tencent.odk.client.utils.HttpCallback;
import com.tencent.odk.client.utils.OdkLogger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadStatistics
{

    /**
     * Every counter starts at zero, and the HTTP callback is created here once and reused by each
     * ReportUploadJob.
     */
    private UploadStatistics(Context context1)
    {
        scheduled = new AtomicBoolean(false);
        totalCount = 0;
        uploadOkCount = 0;
        uploadFailedCount = 0;
        httpErrorCount = 0;
        httpErrorTimes = 0;
        responseMsgErrorCount = 0;
        responseMsgErrorTimes = 0;
        otherErrorCount = 0;
        otherErrorTimes = 0;
        serverErrorCount = 0;
        serverErrorTimes = 0;
        uploadOkMinTime = 0;
        uploadOkMaxTime = 0;
        uploadOkTotalTime = 0;
        uploadOkTimes = 0;
        uploadFailedMinTime = 0;
        uploadFailedMaxTime = 0;
        uploadFailedTotalTime = 0;
        uploadFailedTimes = 0;
        unknownHostErrorCount = 0;
        unknownHostErrorTimes = 0;
        batchUploadOkCount = 0;
        batchUploadFailedCount = 0;
        batchUploadOkMinTime = 0;
        batchUploadOkMaxTime = 0;
        batchUploadOkTotalTime = 0;
        batchUploadOkTimes = 0;
        batchUploadFailedMinTime = 0;
        batchUploadFailedMaxTime = 0;
        batchUploadFailedTotalTime = 0;
        batchUploadFailedTimes = 0;
        uploadCallback = new StatisticsReportCallback(this);
        context = context1;
    }

    private void addBatchUploadFailed(int i, int j, int k)
    {
        ExecutorManager.checkExecutor.execute(new BatchUploadFailedRecorder(this, i, k));
    }

    private void addBatchUploadOk(int i, int j)
    {
        ExecutorManager.checkExecutor.execute(new BatchUploadOkRecorder(this, i, j));
    }

    /**
     * UploadFailedRecorder takes (count, costTime, errorCode), so here k is passed as the cost
     * time and j as the error code.
     */
    private void addUploadFailed(int i, int j, int k)
    {
        ExecutorManager.checkExecutor.execute(new UploadFailedRecorder(this, i, k, j));
    }

    /**
     * Recording is deferred to the executor, so the caller returns at once and the counters change
     * only when the queued task runs.
     */
    private void addUploadOk(int i, int j)
    {
        ExecutorManager.checkExecutor.execute(new UploadOkRecorder(this, i, j));
    }

    /**
     * Double-checked locking on the volatile field creates the instance once. The Context from the
     * first call is kept, and later ones are ignored.
     */
    public static UploadStatistics getInstance(Context context1)
    {
        if (instance == null)
        {
            synchronized (UploadStatistics.class)
            {
                if (instance == null)
                {
                    instance = new UploadStatistics(context1);
                }
            }
        }
        return instance;
    }

    /**
     * Each record method does nothing while StatCore reports statistics as disabled, so no
     * counters change and no UploadStatistics instance is created by that call.
     */
    public static void recordBatchUploadFailed(Context context1, int i, int j, int k)
    {
        if (StatCore.getInstance(context1).isStatEnabled())
        {
            getInstance(context1).addBatchUploadFailed(i, j, k);
        }
    }

    public static void recordBatchUploadOk(Context context1, int i, int j)
    {
        if (StatCore.getInstance(context1).isStatEnabled())
        {
            getInstance(context1).addBatchUploadOk(i, j);
        }
    }

    /**
     * Of the methods shown here, only this path leads to scheduling a new StatisticsReportTask.
     */
    public static void recordEvent(Context context1, int i)
    {
        if (StatCore.getInstance(context1).isStatEnabled())
        {
            getInstance(context1).scheduleEventUpload(i);
        }
    }

    public static void recordUploadFailed(Context context1, int i, int j, int k)
    {
        if (StatCore.getInstance(context1).isStatEnabled())
        {
            getInstance(context1).addUploadFailed(i, j, k);
        }
    }

    public static void recordUploadOk(Context context1, int i, int j)
    {
        if (StatCore.getInstance(context1).isStatEnabled())
        {
            getInstance(context1).addUploadOk(i, j);
        }
    }

    private void scheduleEventUpload(int i)
    {
        // compareAndSet lets only one caller start a cycle while one is pending.
        // StatisticsReportTask clears the flag when it stops, so the next event starts a new cycle
        // one statistics period later.
        if (scheduled.compareAndSet(false, true))
        {
            OdkLogger.logDebug("begin event upload statistics");
            ExecutorManager.checkExecutor.schedule(new StatisticsReportTask(this), StatConfig.getStatisticsCycle(), TimeUnit.MILLISECONDS);
        }
        // The event count is recorded whether or not a cycle was just started.
        ExecutorManager.checkExecutor.execute(new EventCountRecorder(this, i));
    }

    /**
     * Called by StatisticsReportTask right after it builds a report; the scheduled flag and the
     * callback are left untouched.
     */
    final void resetCounters()
    {
        totalCount = 0;
        uploadOkCount = 0;
        uploadFailedCount = 0;
        httpErrorCount = 0;
        httpErrorTimes = 0;
        responseMsgErrorCount = 0;
        responseMsgErrorTimes = 0;
        otherErrorCount = 0;
        otherErrorTimes = 0;
        serverErrorCount = 0;
        serverErrorTimes = 0;
        uploadOkMinTime = 0;
        uploadOkMaxTime = 0;
        uploadOkTotalTime = 0;
        uploadOkTimes = 0;
        uploadFailedMinTime = 0;
        uploadFailedMaxTime = 0;
        uploadFailedTotalTime = 0;
        uploadFailedTimes = 0;
        unknownHostErrorCount = 0;
        unknownHostErrorTimes = 0;
        batchUploadOkCount = 0;
        batchUploadFailedCount = 0;
        batchUploadOkMinTime = 0;
        batchUploadOkMaxTime = 0;
        batchUploadOkTotalTime = 0;
        batchUploadOkTimes = 0;
        batchUploadFailedMinTime = 0;
        batchUploadFailedMaxTime = 0;
        batchUploadFailedTotalTime = 0;
        batchUploadFailedTimes = 0;
    }

    /**
     * Set once under the class lock; volatile makes the fully built instance visible to threads
     * that skip the lock.
     */
    private static volatile UploadStatistics instance;
    /**
     * Kept from the first getInstance call and used by StatisticsReportTask to read device and app
     * details.
     */
    Context context;
    int httpErrorCount;
    int httpErrorTimes;
    HttpCallback uploadCallback;

    /**
     * True while a StatisticsReportTask is pending or running.
     */
    AtomicBoolean scheduled ;

    int totalCount ;

   
    int uploadOkCount ;

   
    int uploadFailedCount ;

    int responseMsgErrorTimes ;
    int serverErrorCount ;
    int serverErrorTimes ;


    int batchUploadFailedCount ;
    /**
     * The min-time fields use 0 for no sample yet, so the recorders replace a 0 with the first
     * cost they see.
     */
    int batchUploadOkMinTime;
    int batchUploadOkMaxTime ;
    int batchUploadOkTotalTime ;
    int batchUploadOkTimes ;

    int batchUploadFailedMaxTime ;

    int batchUploadFailedTotalTime ;
    int batchUploadFailedTimes;
    int batchUploadOkCount ;
    int responseMsgErrorCount ;

    int otherErrorCount ;

   
    int otherErrorTimes ;

    int unknownHostErrorCount ;

    int unknownHostErrorTimes ;

    int uploadOkMinTime ;

    int uploadOkMaxTime ;

    int uploadOkTotalTime ;

    int uploadOkTimes ;

    int uploadFailedMaxTime ;

    int uploadFailedTimes ;

    int uploadFailedMinTime ;

    int batchUploadFailedMinTime ;

    int uploadFailedTotalTime ;

}
