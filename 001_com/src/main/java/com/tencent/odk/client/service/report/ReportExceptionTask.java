/*
 * Reports a throwable passed in by the app as a USER_EXCEPTION ErrorEvent, carrying its message
 * and the throwable, through the core's timed tracking once the core has started. No thread is
 * attached, unlike the events from the crash handler.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

class ReportExceptionTask implements Runnable
{
  final StatCore owner;
  final Throwable throwable;

  ReportExceptionTask(StatCore owner, Throwable throwable)
  {
    this.owner = owner;
    this.throwable = throwable;
  }

  public void run()
  {
    if (!this.owner.started.get())
      return;
    try
    {
      ErrorEvent event = new ErrorEvent(StatCore.appContext, ErrorType.USER_EXCEPTION, this.throwable.getMessage(), this.throwable, null);
      String json = event.toJsonString();
      // Oversized events are dropped; the 3001 report names the throwable and its message instead
      // of including the JSON.
      if (json.getBytes().length > ReportConfig.getMaxEventBytes())
      {
        OdkLogger.logError("reportException exception is too long " + this.throwable.toString());
        ExceptionReportManager.getInstance(StatCore.appContext).handleException(null, 3001, "reportException too long " + this.throwable.toString() + " msg:" + this.throwable.getMessage());
        return;
      }
      this.owner.trackKvEventTimed(json, event.getTimestamp());
      return;
    }
    catch (Throwable t)
    {
      // Failures while building or tracking the event are reported under 8001.
      OdkLogger.logErrorWithThrowable("reportException", t);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(t, 8001, LogHelper.newBuilder("reportException ").append(t.toString()).toString());
    }
  }
}
