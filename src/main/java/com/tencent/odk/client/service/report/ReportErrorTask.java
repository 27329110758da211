package com.tencent.odk.client.service.report;

import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

/**
 * Stores a plain caller message as an error event, but only once the core has started.
 */
class ReportErrorTask implements Runnable
{
  final StatCore owner;
  final String message;

  ReportErrorTask(StatCore paramStatCore, String paramString)
  {
    this.owner = paramStatCore;
    this.message = paramString;
  }

  public void run()
  {
    if (!this.owner.started.get())
      return;
    try
    {
      ErrorEvent localErrorEvent = new ErrorEvent(StatCore.appContext, ErrorType.USER_MSG, this.message, null, null);
      String str = localErrorEvent.toJsonString();
      // The limit applies to the encoded byte length. An event over it is logged and dropped,
      // never truncated and stored.
      if (str.getBytes().length > ReportConfig.getMaxEventBytes())
      {
        OdkLogger.logError("reportError error is too long " + this.message);
        ExceptionReportManager.getInstance(StatCore.appContext).handleException(null, 3001, "reportError too long " + this.message.substring(0, 100));
        return;
      }
      this.owner.trackKvEventTimed(str, localErrorEvent.getTimestamp());
      return;
    }
    catch (Throwable localThrowable)
    {
      OdkLogger.logErrorWithThrowable("reportError", localThrowable);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(localThrowable, 8001, LogHelper.newBuilder("reportError ").append(this.message).append(" ").append(localThrowable.toString()).toString());
    }
  }
}
