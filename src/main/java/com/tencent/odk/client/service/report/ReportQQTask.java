package com.tencent.odk.client.service.report;

import com.tencent.odk.client.service.event.QQEvent;
import com.tencent.odk.client.repository.AppInfo;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

/**
 * AppInfo.setAccount runs before the QQEvent is created. The account stays set even if building or
 * saving the event then fails.
 */
class ReportQQTask implements Runnable
{
  final StatCore owner;
  final String account;

  ReportQQTask(StatCore paramStatCore, String paramString)
  {
    this.owner = paramStatCore;
    this.account = paramString;
  }

  public void run()
  {
    if (!this.owner.started.get())
      return;
    try
    {
      AppInfo.setAccount(this.account);
      QQEvent localQQEvent = new QQEvent(StatCore.appContext);
      String str = localQQEvent.toJsonString();
      this.owner.trackKvEventTimed(str, localQQEvent.getTimestamp());
      return;
    }
    catch (Throwable localThrowable)
    {
      OdkLogger.logErrorWithThrowable("reportQQ", localThrowable);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(localThrowable, 8001, LogHelper.newBuilder("reportQQ ").append(localThrowable.toString()).toString());
    }
  }
}
