/*
 * Wraps one sessionManager.endPage call with the page id, timestamp and parameters captured at
 * construction, so the call can be deferred as a Runnable.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.report.ExceptionReportManager;

import java.util.Map;

import shared.util.text.helper.LogHelper;

/**
 * Ends a page for trackEndPage (and so trackEvent), as ReportEventTask begins one for
 * trackBeginPage, but without the started check.
 */
class ReportCachedEventTask implements Runnable
{
  final StatCore owner;
  final String eventId;
  final long timestamp;
  final Map params;

  ReportCachedEventTask(StatCore owner, String eventId, long timestamp, Map params)
  {
    this.owner = owner;
    this.eventId = eventId;
    this.timestamp = timestamp;
    this.params = params;
  }

  public void run()
  {
    try
    {
      // Exceptions here are only logged as warnings and reported under 8001; nothing is rethrown
      // to the caller.
      this.owner.sessionManager.endPage(this.eventId, this.timestamp, this.params);
      return;
    }
    catch (Exception e)
    {
      OdkLogger.logWarnWithThrowable("canReportThisEvent", e);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(e, 8001, LogHelper.newBuilder("canReportThisEvent e error : ").append(e.toString()).toString());
    }
  }
}
