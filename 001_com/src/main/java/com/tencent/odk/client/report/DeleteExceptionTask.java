/*
 * Removes one stored exception row on the manager's executor. It does nothing while the manager's
 * database field is still null, because the delayed load has not run yet. Any failure is only
 * logged.
 */
package com.tencent.odk.client.report;

import com.tencent.odk.client.utils.OdkLogger;

class DeleteExceptionTask implements Runnable{
    final StoredException exception;
    final ExceptionReportManager manager;

    DeleteExceptionTask(ExceptionReportManager manager, StoredException exception) {
        this.manager = manager;
        this.exception = exception;
    }

    @Override
    public void run() {
        try {
            if (manager.exceptionDb == null) {
                return;
            }
            manager.exceptionDb.deleteException(exception);
        } catch (Exception e1) {
            OdkLogger.logErrorWithThrowable("deleteStoredException", e1);
        }
    }
}
