/*
 * Reports one app monitor sample as an AppMonitorEvent through the core's timed key-value
 * tracking, once the core has started. A failure is logged and reported under 8001 with the
 * monitored interface name appended.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.StatAppMonitor;
import com.tencent.odk.client.service.event.AppMonitorEvent;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

class ReportAppMonitorTask implements Runnable
{
  final StatCore owner;
  final StatAppMonitor appMonitor;

  ReportAppMonitorTask(StatCore owner, StatAppMonitor appMonitor)
  {
    this.owner = owner;
    this.appMonitor = appMonitor;
  }

  public void run()
  {
    // Before start-up completes, the sample is dropped, not queued.
    if (!this.owner.started.get())
      return;
    try
    {
      AppMonitorEvent event = new AppMonitorEvent(StatCore.appContext, this.appMonitor);
      this.owner.trackKvEventTimed(event.toJsonString(), event.getTimestamp());
      return;
    }
    catch (Throwable t)
    {
      OdkLogger.logErrorWithThrowable("reportAppMonitorStat", t);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(t, 8001, LogHelper.newBuilder("reportAppMonitorStat ").append(this.appMonitor.getInterfaceName()).append(t.toString()).toString());
    }
  }
}
