package com.tencent.odk.client.service.report;

import java.util.Properties;

import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.repository.EventStorage;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

/**
 * Marks the start of a timed custom event by saving its key only. Nothing is built or stored as an
 * event here.
 */
class TrackCustomBeginTask
  implements Runnable
{
  final StatCore owner;
  final String eventId;
  final String[] labels;
  final Properties properties;

  TrackCustomBeginTask(StatCore paramStatCore, String paramString, String[] paramArrayOfString, Properties paramProperties)
  {
    this.owner = paramStatCore;
    this.eventId = paramString;
    this.labels = paramArrayOfString;
    this.properties = paramProperties;
  }

  public void run()
  {
    if (!this.owner.started.get())
      return;
    try
    {
      // The key depends on the id, labels and properties together, so changing any of them changes
      // what is saved.
      String str = CustomEvent.buildEventKey(this.eventId, this.labels, this.properties);
      EventStorage.saveBeginEvent(StatCore.appContext, str);
      return;
    }
    catch (Throwable localThrowable)
    {
      OdkLogger.logErrorWithThrowable("trackCustomBeginEvent", localThrowable);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(localThrowable, 8001, LogHelper.newBuilder("trackCustomBeginEvent ").append(this.eventId).append(" ").append(localThrowable.toString()).toString());
    }
  }
}
