/*
 * Handles the result of sending one stored exception for StoredExceptionSender. On failure it
 * passes the exception to ExceptionReportManager.sendFailed. On success it deletes the exception
 * and asks the manager to send the next one, so successful sends chain through the store one entry
 * at a time.
 */
package com.tencent.odk.client.report;

import android.content.Context;

import com.tencent.odk.client.utils.OdkLogger;

class StoredExceptionSendCallback extends ReportJob
{

    StoredExceptionSendCallback(StoredExceptionSender storedexceptionsender)
    {
        super();
        sender = storedexceptionsender;
    }

    @Override
    public void onFailure()
    {
        OdkLogger.logDebug((new StringBuilder("send one stored exception ")).append(sender.storedException).append(" failed").toString());
        ExceptionReportManager.getInstance((Context) null).sendFailed(sender.storedException);
    }

    @Override
    public void onSuccess()
    {
        OdkLogger.logDebug((new StringBuilder("send one stored exception ")).append(sender.storedException).append(" successful").toString());
        ExceptionReportManager exceptionreportmanager = ExceptionReportManager.getInstance((Context) null);
        exceptionreportmanager.deleteStoredException(sender.storedException);
        exceptionreportmanager.sendStoredException();
    }

    final StoredExceptionSender sender;
}
