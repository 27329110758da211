package com.tencent.odk.client.service.scheduler.session;

import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

/**
 * The app came back to the foreground: a new session after the timeout, otherwise the current
 * one goes on with a new sub-session.
 */
class AppStartTask implements Runnable {

    final SessionManager owner;
    final long timestamp;

    AppStartTask(SessionManager manager, long time) {
        owner = manager;
        timestamp = time;
    }

    @Override
    public void run() {
        try {
            owner.handleAppResume(timestamp);
        } catch (Exception e) {
            OdkLogger.logErrorWithThrowable("handleAppStart", e);
            ExceptionReportManager.getInstance(owner.context)
                    .handleException(e, 8001, "handleAppStart error : " + e.toString());
        }
    }
}
