/*
 * Marks the start of a custom event by saving a key built from the event id, labels and properties
 * into EventStorage; nothing is reported to the server here. The task does nothing until the core
 * has started, and failures are logged and reported under 8001 with the event id.
 */
package com.tencent.odk.client.service.report;

import java.util.Properties;

import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.repository.EventStorage;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

class TrackCustomBeginTask
  implements Runnable
{
  final StatCore owner;
  final String eventId;
  final String[] labels;
  final Properties properties;

  TrackCustomBeginTask(StatCore owner, String eventId, String[] labels, Properties properties)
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
      // The key depends on the labels and properties as well as the id.
      EventStorage.saveBeginEvent(StatCore.appContext, CustomEvent.buildEventKey(this.eventId, this.labels, this.properties));
      return;
    }
    catch (Throwable t)
    {
      OdkLogger.logErrorWithThrowable("trackCustomBeginEvent", t);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(t, 8001, LogHelper.newBuilder("trackCustomBeginEvent ").append(this.eventId).append(" ").append(t.toString()).toString());
    }
  }
}
