/*
 * Sends one statistics report built by StatisticsReportTask to the report URL from StatConfig, and
 * the UploadStatistics callback receives the HTTP result. Exceptions are logged, not rethrown.
 */
package com.tencent.odk.client.stat;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.HttpUtils;
import com.tencent.odk.client.utils.OdkLogger;

class ReportUploadJob
    implements Runnable
{

    ReportUploadJob(StatisticsReportTask statisticsreporttask, String s)
    {
        task = statisticsreporttask;
        report = s;
    }

    @Override
    public void run()
    {
        try
        {
            // This is checked again at send time because statistics may be turned off after the
            // report was built; if they are off, the report is dropped.
            if (StatCore.getInstance((Context) null).isStatEnabled())
            {
                HttpUtils.post(StatConfig.getBossReportUrl(), report.getBytes(), task.stats.uploadCallback);
            }
        }
        catch (Throwable throwable)
        {
            OdkLogger.logErrorWithThrowable("report event stat http excute", throwable);
        }
    }

    final String report;
    final StatisticsReportTask task;
}
