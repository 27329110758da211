/*
 * Process-wide crash hook that records an uncaught throwable as an auto-exception event in the
 * event database, then passes it on to the handler it replaced. An atomic flag lets the recording
 * run once per instance, and later crashes on any thread return early.
 */
package com.tencent.odk.client.service.report;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.iostat.EventDatabase;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.utils.OdkLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public class CrashReportHandler
  implements Thread.UncaughtExceptionHandler
{
  private Context context;
  private Thread.UncaughtExceptionHandler defaultHandler;
  private AtomicBoolean handling = new AtomicBoolean(false);

  public CrashReportHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler)
  {
    this.context = context;
    this.defaultHandler = defaultHandler;
  }

  public void uncaughtException(Thread thread, Throwable throwable)
  {
    // Set before the once-only guard, so every crash, even a repeated one, marks the core as
    // needing to save first.
    StatCore.getInstance(this.context).needSaveFirst = true;
    if (!this.handling.compareAndSet(false, true))
      return;
    if (StatConfig.isAutoExceptionCaught())
    {
      try
      {
        String eventJson = new ErrorEvent(this.context, ErrorType.AUTO_EXCEPTION, throwable.getMessage(), throwable, thread).toJsonString();
        EventDatabase.getInstance(this.context).insertExceptionAsync(eventJson);
      }
      catch (Throwable t)
      {
        OdkLogger.logErrorWithThrowable(t.getMessage(), t);
      }
    }
    else
    {
      OdkLogger.logWarn("crash happened, but ODK AutoExceptionCaught is desable.");
    }
    Thread.UncaughtExceptionHandler handler = this.defaultHandler;
    // A null handler or another CrashReportHandler is skipped, so chained instances of this class
    // never call each other.
    if ((handler != null) && (!(handler instanceof CrashReportHandler)))
      handler.uncaughtException(thread, throwable);
  }
}
