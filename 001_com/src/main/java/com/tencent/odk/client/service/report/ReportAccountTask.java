/*
 * Records a user account. Once the core has started, it sets the account on AppInfo and then
 * tracks a QQEvent built afterwards, using the event's own timestamp. Errors are logged and
 * reported under 8001 together with the account.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.StatAccount;
import com.tencent.odk.client.service.event.QQEvent;
import com.tencent.odk.client.repository.AppInfo;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

class ReportAccountTask implements Runnable
{
  final StatCore owner;
  final StatAccount statAccount;

  ReportAccountTask(StatCore owner, StatAccount statAccount)
  {
    this.owner = owner;
    this.statAccount = statAccount;
  }

  public void run()
  {
    try
    {
      if (!this.owner.started.get())
        return;
      // The account is set before the event is constructed.
      AppInfo.setAccount(this.statAccount.getAccount());
      QQEvent event = new QQEvent(StatCore.appContext);
      this.owner.trackKvEventTimed(event.toJsonString(), event.getTimestamp());
      return;
    }
    catch (Throwable t)
    {
      OdkLogger.logErrorWithThrowable("reportAccount", t);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(t, 8001, LogHelper.newBuilder("reportAccount ").append(this.statAccount.getAccount()).append(" ").append(t.toString()).toString());
    }
  }
}
