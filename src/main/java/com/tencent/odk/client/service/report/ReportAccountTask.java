package com.tencent.odk.client.service.report;

import com.tencent.odk.StatAccount;
import com.tencent.odk.client.service.event.QQEvent;
import com.tencent.odk.client.repository.AppInfo;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

/**
 * Same flow as ReportQQTask, with the account taken from a StatAccount. It is written to AppInfo
 * before the event is built and remains set if saving fails.
 */
class ReportAccountTask implements Runnable
{
  final StatCore owner;
  final StatAccount statAccount;

  ReportAccountTask(StatCore paramStatCore, StatAccount paramStatAccount)
  {
    this.owner = paramStatCore;
    this.statAccount = paramStatAccount;
  }

  public void run()
  {
    try
    {
      if (!this.owner.started.get())
        return;
      AppInfo.setAccount(this.statAccount.getAccount());
      QQEvent localQQEvent = new QQEvent(StatCore.appContext);
      String str = localQQEvent.toJsonString();
      this.owner.trackKvEventTimed(str, localQQEvent.getTimestamp());
      return;
    }
    catch (Throwable localThrowable)
    {
      OdkLogger.logErrorWithThrowable("reportAccount", localThrowable);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(localThrowable, 8001, LogHelper.newBuilder("reportAccount ").append(this.statAccount.getAccount()).append(" ").append(localThrowable.toString()).toString());
    }
  }
}
