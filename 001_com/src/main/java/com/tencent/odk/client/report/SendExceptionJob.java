/*
 * Handles the outcome of a report sent by ExceptionHandleJob. Success starts sending the stored
 * backlog. Failure removes the digest from the manager's in-flight set under its lock, so the next
 * occurrence may be sent again, and queues the report for storage in the database.
 */
package com.tencent.odk.client.report;

import com.tencent.odk.client.utils.OdkLogger;

 class SendExceptionJob extends ReportJob {
    final ExceptionHandleJob exceptionJob;
    final String exceptionMsg;

    SendExceptionJob(ExceptionHandleJob exceptionJob , String exceptionMsg) {
        this.exceptionJob = exceptionJob;
        this.exceptionMsg = exceptionMsg;
    }

    @Override
    public void onSuccess() {
        OdkLogger.logDebug("send one exception " + exceptionMsg + " successful ");
        ExceptionReportManager manager = ExceptionReportManager.getInstance(exceptionJob.context);
        manager.sendStoredException();
    }

    @Override
    public void onFailure() {
        OdkLogger.logDebug("send one exception " + exceptionMsg + " failed ");
        ExceptionReportManager manager = ExceptionReportManager.getInstance(this.exceptionJob.context);
        synchronized (manager.sendingHashes) {
            manager.sendingHashes.remove(this.exceptionJob.errorMd5);
        }
        StoredException e = exceptionJob.buildRecord(exceptionJob.reportData);
        ExceptionReportManager.getInstance(exceptionJob.context).insertException(e);
    }
}
