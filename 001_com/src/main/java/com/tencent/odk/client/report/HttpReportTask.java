/*
 * Posts a prepared report string to the report URL from StatConfig and hands the HTTP result to
 * the ReportJob's callback. It runs as a task, so any failure is logged here and not rethrown.
 */
package com.tencent.odk.client.report;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.HttpUtils;
import com.tencent.odk.client.utils.OdkLogger;

class HttpReportTask
    implements Runnable
{

    HttpReportTask(ReportJob reportjob, String s)
    {
        callback = reportjob;
        content = s;
    }

    @Override
    public void run()
    {
        try
        {
            HttpUtils.post(StatConfig.getBossReportUrl(), content.getBytes(), callback.callback);
        }
        catch (Throwable throwable)
        {
            OdkLogger.logErrorWithThrowable("report error http excute", throwable);
        }
    }

    final ReportJob callback;
    final String content;
}
