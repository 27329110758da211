/*
 * Sets the account on AppInfo and tracks a QQEvent built afterwards, using the event's timestamp;
 * nothing happens until the core has started. It matches ReportAccountTask, except that it takes
 * the account as a plain string and its error report leaves the account out.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.client.service.event.QQEvent;
import com.tencent.odk.client.repository.AppInfo;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

import shared.util.text.helper.LogHelper;

class ReportQQTask implements Runnable
{
  final StatCore owner;
  final String account;

  ReportQQTask(StatCore owner, String account)
  {
    this.owner = owner;
    this.account = account;
  }

  public void run()
  {
    if (!this.owner.started.get())
      return;
    try
    {
      AppInfo.setAccount(this.account);
      QQEvent event = new QQEvent(StatCore.appContext);
      this.owner.trackKvEventTimed(event.toJsonString(), event.getTimestamp());
      return;
    }
    catch (Throwable t)
    {
      OdkLogger.logErrorWithThrowable("reportQQ", t);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(t, 8001, LogHelper.newBuilder("reportQQ ").append(t.toString()).toString());
    }
  }
}
