/*
 * Completes a custom event. It builds a CustomEvent from the id, labels and properties, lets the
 * core's canReportEvent filter it, checks the JSON size and hands it to the core's timed tracking
 * with the event's timestamp. Nothing runs before start-up.
 */
package com.tencent.odk.client.service.report;

import java.util.Properties;

import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

class TrackCustomEndTask
  implements Runnable
{
  final StatCore owner;
  final String eventId;
  final String[] labels;
  final Properties properties;

  TrackCustomEndTask(StatCore owner, String eventId, String[] labels, Properties properties)
  {
    this.owner = owner;
    this.eventId = eventId;
    this.labels = labels;
    this.properties = properties;
  }

  public void run()
  {
    if (!this.owner.started.get())
      return;
    try
    {
      CustomEvent event = new CustomEvent(StatCore.appContext, this.eventId, this.labels, this.properties);
      // Events refused by the filter are dropped silently, before any serialization.
      if (!this.owner.canReportEvent(this.eventId, event))
        return;
      String json = event.toJsonString();
      byte[] bytes = json.getBytes();
      // Over the byte limit, the event is dropped and reported under 3001 with its measured
      // length; the check counts bytes, not characters.
      if (bytes.length > ReportConfig.getMaxEventBytes())
      {
        OdkLogger.logError("trackCustomEndEvent " + this.eventId + " too long can not report");
        ExceptionReportManager.getInstance(StatCore.appContext).handleException(null, 3001, "trackCustomEndEvent " + this.eventId + " too long , length = " + bytes.length);
        return;
      }
      this.owner.trackKvEventTimed(json, event.getTimestamp());
      return;
    }
    catch (Throwable t)
    {
      // Other failures are logged under the throwable's own message and reported under 8001.
      OdkLogger.logErrorWithThrowable(t.getMessage(), t);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(t, 8001, LogHelper.newBuilder("trackCustomEndEvent ").append(this.eventId).append(" ").append(t.toString()).toString());
    }
  }
}
