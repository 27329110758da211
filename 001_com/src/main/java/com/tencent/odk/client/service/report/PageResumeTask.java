/*
 * Carries one page resume from StatCore.onResume onto the task queue. The page name and the time
 * captured on the caller's thread go to the session manager. Nothing happens before the core has
 * started, and an exception is logged and reported with code 8001.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

class PageResumeTask implements Runnable {

    final StatCore core;
    final String pageName;
    final long timestamp;

    PageResumeTask(StatCore core, String pageName, long timestamp) {
        this.core = core;
        this.pageName = pageName;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {

        if (!core.started.get()) {
            return;
        }
        try {
            core.sessionManager.resumeActivity(pageName, timestamp);
        } catch (Exception e) {
            OdkLogger.logErrorWithThrowable("onResume", e);
            ExceptionReportManager.getInstance(StatCore.appContext).handleException(e, 8001, LogHelper.begin("onResume ").append(e.toString()).toString());
        }

    }
}
