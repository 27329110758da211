/*
 * Saves one exception record through the manager's database on the manager's executor. It skips
 * the record while the delayed load has not set the database field, and any error is logged and
 * dropped.
 */
package com.tencent.odk.client.report;

import com.tencent.odk.client.utils.OdkLogger;

class InsertExceptionTask implements Runnable{
    final ExceptionReportManager manager;
    final StoredException exception;

    InsertExceptionTask(ExceptionReportManager manager,StoredException exception) {
        this.manager = manager;
        this.exception = exception;
    }

    @Override
    public void run() {
        try {
            if (manager.exceptionDb == null) {
                return;
            }
            manager.exceptionDb.saveException(exception);
        } catch (Throwable e1) {
            OdkLogger.logErrorWithThrowable("insertException", e1);
        }
    }
}
