package com.tencent.odk.client.service.report;

import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

/**
 * Stores a caller-supplied Throwable as an error event, but only once the core has started.
 */
class ReportExceptionTask implements Runnable
{
  final StatCore owner;
  final Throwable throwable;

  ReportExceptionTask(StatCore paramStatCore, Throwable paramThrowable)
  {
    this.owner = paramStatCore;
    this.throwable = paramThrowable;
  }

  public void run()
  {
    if (!this.owner.started.get())
      return;
    try
    {
      ErrorEvent localErrorEvent = new ErrorEvent(StatCore.appContext, ErrorType.USER_EXCEPTION, this.throwable.getMessage(), this.throwable, null);
      String str = localErrorEvent.toJsonString();
      // Measured in bytes of the default charset, not characters. An oversized event is dropped,
      // and only a summary is reported.
      if (str.getBytes().length > ReportConfig.getMaxEventBytes())
      {
        OdkLogger.logError("reportException exception is too long " + this.throwable.toString());
        ExceptionReportManager.getInstance(StatCore.appContext).handleException(null, 3001, "reportException too long " + this.throwable.toString() + " msg:" + this.throwable.getMessage());
        return;
      }
      this.owner.trackKvEventTimed(str, localErrorEvent.getTimestamp());
      return;
    }
    catch (Throwable localThrowable)
    {
      OdkLogger.logErrorWithThrowable("reportException", localThrowable);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(localThrowable, 8001, LogHelper.newBuilder("reportException ").append(localThrowable.toString()).toString());
    }
  }
}
