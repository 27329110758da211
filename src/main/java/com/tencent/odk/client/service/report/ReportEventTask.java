package com.tencent.odk.client.service.report;

import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.report.ExceptionReportManager;

import java.util.Map;

import shared.util.text.helper.LogHelper;

/**
 * Forwards one event to the session manager. Calls that arrive before the core has started are
 * dropped, not retried.
 */
class ReportEventTask implements Runnable
{
  final StatCore owner;
  final String eventId;
  final long timestamp;
  final Map params;

  ReportEventTask(StatCore paramStatCore, String paramString, long paramLong, Map paramMap)
  {
    this.owner = paramStatCore;
    this.eventId = paramString;
    this.timestamp = paramLong;
    this.params = paramMap;
  }

  public void run()
  {
    try
    {
      if (!this.owner.started.get())
        return;
      this.owner.sessionManager.beginPage(this.eventId, this.timestamp, this.params);
      return;
    }
    catch (Exception localException)
    {
      OdkLogger.logWarnWithThrowable("canReportThisEvent", localException);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(localException, 8001, LogHelper.newBuilder("canReportThisEvent e error : ").append(localException.toString()).toString());
    }
  }
}
