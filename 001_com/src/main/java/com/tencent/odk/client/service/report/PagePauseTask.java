/*
 * Carries one page pause from StatCore.onPause onto the task queue. It keeps the time taken on the
 * caller's thread and passes it with the page name to the session manager. It is dropped if the
 * core has not started, and exceptions are logged and reported with code 8001.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

class PagePauseTask implements Runnable {

    final StatCore core;
    final String pageName;
    final long timestamp;

    PagePauseTask(StatCore core, String pageName, long timestamp) {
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
            core.sessionManager.pauseActivity(pageName, timestamp);
        } catch (Exception e) {
            OdkLogger.logErrorWithThrowable("onPause", e);
            ExceptionReportManager.getInstance(StatCore.appContext).handleException(e, 8001, LogHelper.begin("onPause ").append(e.toString()).toString());
        }
    }
}
