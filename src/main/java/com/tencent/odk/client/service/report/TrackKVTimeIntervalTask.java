package com.tencent.odk.client.service.report;

import java.util.Properties;

import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

/**
 * Records a key-value custom event that carries a caller-supplied time interval.
 */
class TrackKVTimeIntervalTask
  implements Runnable
{
  final StatCore owner;
  final String eventId;
  final Properties properties;
  final int interval;

  TrackKVTimeIntervalTask(StatCore paramStatCore, String paramString, Properties paramProperties, int paramInt)
  {
    this.owner = paramStatCore;
    this.eventId = paramString;
    this.properties = paramProperties;
    this.interval = paramInt;
  }

  public void run()
  {
    if (!this.owner.started.get())
      return;
    try
    {
      CustomEvent localCustomEvent = new CustomEvent(StatCore.appContext, this.eventId, null, this.properties);
      // Set before the filter, so both the event given to canReportEvent and the JSON built below
      // already carry the interval.
      localCustomEvent.setTimeInterval(this.interval);
      // A false result drops the event with no log and no exception report.
      if (!this.owner.canReportEvent(this.eventId, localCustomEvent))
        return;
      String str = localCustomEvent.toJsonString();
      byte[] arrayOfByte = str.getBytes();
      // Compared in encoded bytes. An oversized event is reported with its length and never
      // stored.
      if (arrayOfByte.length > ReportConfig.getMaxEventBytes())
      {
        OdkLogger.logError("trackCustomKVTimeIntervalEvent " + this.eventId + " too long can not report");
        ExceptionReportManager.getInstance(StatCore.appContext).handleException(null, 3001, "trackCustomKVTimeIntervalEvent " + this.eventId + " too long, length = " + arrayOfByte.length);
        return;
      }
      this.owner.trackKvEventTimed(str, localCustomEvent.getTimestamp());
      return;
    }
    catch (Throwable localThrowable)
    {
      OdkLogger.logErrorWithThrowable("trackCustomKVTimeIntervalEvent", localThrowable);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(localThrowable, 8001, LogHelper.newBuilder("trackCustomKVTimeIntervalEvent ").append(this.eventId).append(" ").append(localThrowable.toString()).toString());
    }
  }
}
