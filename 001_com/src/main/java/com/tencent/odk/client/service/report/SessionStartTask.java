/*
 * Queued by StatCore.endSession, this task asks the session manager to start a new session stamped
 * with the time the task runs. It is skipped before the core has started, and any Throwable is
 * logged under its own message and reported with code 8001.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

class SessionStartTask implements Runnable {

    final StatCore core;

    SessionStartTask(StatCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        if (!core.started.get()) {
            return;
        }

        try {
            core.sessionManager.startNewSession(
                    true, System.currentTimeMillis()
            );
        } catch (Throwable e) {
            OdkLogger.logErrorWithThrowable(e.getMessage(), e);
            ExceptionReportManager.getInstance(StatCore.appContext).handleException(e, 8001, LogHelper.begin("startNewSession ").append(e.toString()).toString());
        }
    }
}
