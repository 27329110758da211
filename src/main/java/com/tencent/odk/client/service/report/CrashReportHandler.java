package com.tencent.odk.client.service.report;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.iostat.EventDatabase;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.utils.OdkLogger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uncaught-exception hook. It records the crash as an error event, then hands the crash to the
 * previously installed handler.
 */
public class CrashReportHandler
  implements Thread.UncaughtExceptionHandler
{
  private Context context;
  private Thread.UncaughtExceptionHandler defaultHandler;
  private AtomicBoolean handling = new AtomicBoolean(false);

  public CrashReportHandler(Context paramContext, Thread.UncaughtExceptionHandler paramUncaughtExceptionHandler)
  {
    this.context = paramContext;
    this.defaultHandler = paramUncaughtExceptionHandler;
  }

  public void uncaughtException(Thread paramThread, Throwable paramThrowable)
  {
    // Set before the guard, so every crash marks needSaveFirst, including one arriving while
    // another is being handled.
    StatCore.getInstance(this.context).needSaveFirst = true;
    // Only the first crash is recorded and forwarded. The flag is never reset, so later calls
    // return immediately.
    if (!this.handling.compareAndSet(false, true))
      return;
    if (StatConfig.isAutoExceptionCaught())
    {
      try
      {
        String str = new ErrorEvent(this.context, ErrorType.AUTO_EXCEPTION, paramThrowable.getMessage(), paramThrowable, paramThread).toJsonString();
        EventDatabase.getInstance(this.context).insertExceptionAsync(str);
      }
      catch (Throwable localThrowable)
      {
        OdkLogger.logErrorWithThrowable(localThrowable.getMessage(), localThrowable);
      }
    }
    else
    {
      OdkLogger.logWarn("crash happened, but ODK AutoExceptionCaught is desable.");
    }
    Thread.UncaughtExceptionHandler localHandler = this.defaultHandler;
    // A previous handler that is itself a CrashReportHandler is not called.
    if ((localHandler != null) && (!(localHandler instanceof CrashReportHandler)))
      localHandler.uncaughtException(paramThread, paramThrowable);
  }
}
