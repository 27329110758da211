/*
 * Reports a key-value custom event that carries a time interval. It builds a CustomEvent without
 * labels, sets the interval, filters it through canReportEvent, checks its encoded size and passes
 * it to the core's timed tracking. Nothing runs before the core has started.
 */
package com.tencent.odk.client.service.report;

import java.util.Properties;

import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

class TrackKVTimeIntervalTask
  implements Runnable
{
  final StatCore owner;
  final String eventId;
  final Properties properties;
  final int interval;

  TrackKVTimeIntervalTask(StatCore owner, String eventId, Properties properties, int interval)
  {
    this.owner = owner;
    this.eventId = eventId;
    this.properties = properties;
    this.interval = interval;
  }

  public void run()
  {
    if (!this.owner.started.get())
      return;
    try
    {
      CustomEvent event = new CustomEvent(StatCore.appContext, this.eventId, null, this.properties);
      // The interval is set before the filter and serialization run.
      event.setTimeInterval(this.interval);
      if (!this.owner.canReportEvent(this.eventId, event))
        return;
      String json = event.toJsonString();
      byte[] bytes = json.getBytes();
      // An event whose JSON exceeds the configured byte limit is dropped and reported under 3001
      // with its length; the check counts bytes, not characters.
      if (bytes.length > ReportConfig.getMaxEventBytes())
      {
        OdkLogger.logError("trackCustomKVTimeIntervalEvent " + this.eventId + " too long can not report");
        ExceptionReportManager.getInstance(StatCore.appContext).handleException(null, 3001, "trackCustomKVTimeIntervalEvent " + this.eventId + " too long, length = " + bytes.length);
        return;
      }
      this.owner.trackKvEventTimed(json, event.getTimestamp());
      return;
    }
    catch (Throwable t)
    {
      // Other errors are reported under 8001 with the event id.
      OdkLogger.logErrorWithThrowable("trackCustomKVTimeIntervalEvent", t);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(t, 8001, LogHelper.newBuilder("trackCustomKVTimeIntervalEvent ").append(this.eventId).append(" ").append(t.toString()).toString());
    }
  }
}
