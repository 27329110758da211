/*
 * Turns a user-supplied error message into a USER_MSG ErrorEvent and tracks it with the event's
 * timestamp once the core has started. An event whose JSON is larger than the configured byte
 * limit is dropped and reported under code 3001; other failures are reported under 8001.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

class ReportErrorTask implements Runnable
{
  final StatCore owner;
  final String message;

  ReportErrorTask(StatCore owner, String message)
  {
    this.owner = owner;
    this.message = message;
  }

  public void run()
  {
    if (!this.owner.started.get())
      return;
    try
    {
      ErrorEvent event = new ErrorEvent(StatCore.appContext, ErrorType.USER_MSG, this.message, null, null);
      String json = event.toJsonString();
      // The limit applies to encoded bytes, not characters, so non-ASCII text reaches it sooner.
      if (json.getBytes().length > ReportConfig.getMaxEventBytes())
      {
        OdkLogger.logError("reportError error is too long " + this.message);
        ExceptionReportManager.getInstance(StatCore.appContext).handleException(null, 3001, "reportError too long " + this.message.substring(0, 100));
        return;
      }
      this.owner.trackKvEventTimed(json, event.getTimestamp());
      return;
    }
    catch (Throwable t)
    {
      OdkLogger.logErrorWithThrowable("reportError", t);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(t, 8001, LogHelper.newBuilder("reportError ").append(this.message).append(" ").append(t.toString()).toString());
    }
  }
}
