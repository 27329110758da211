/*
 * Releases a stored record after a failed send by removing its id from the database's in-flight
 * set on the manager's executor, so it can be fetched again. It is skipped while the database
 * field is null.
 */
package com.tencent.odk.client.report;

import com.tencent.odk.client.utils.OdkLogger;

class SendFailedTask implements Runnable{

    final ExceptionReportManager manager;
    final StoredException exception;

    SendFailedTask(ExceptionReportManager manager, StoredException exception) {
        this.manager = manager;
        this.exception = exception;
    }

    @Override
    public void run() {
        try {
            if (manager.exceptionDb == null) {
                return;
            }
            manager.exceptionDb.removeSending(exception);
        } catch (Throwable e) {
            OdkLogger.logErrorWithThrowable("onExceptionSendFailed", e);
        }
    }
}
