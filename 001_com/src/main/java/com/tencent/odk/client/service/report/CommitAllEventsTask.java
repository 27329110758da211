/*
 * Flushes the in-memory event cache. An empty cache finishes the commit at once, a known network
 * sends the cached events, and otherwise the events are saved to storage before the commit is
 * marked finished. Any exception is logged and reported under code 8001 rather than thrown.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.report.ExceptionReportManager;

class CommitAllEventsTask implements Runnable
{
  final StatCore owner;

  CommitAllEventsTask(StatCore owner)
  {
    this.owner = owner;
  }

  public void run()
  {
    try
    {
      if (this.owner.eventCache.size() == 0)
      {
        this.owner.notifyCommitFinished();
        return;
      }
      if (NetworkMonitor.getInstance(StatCore.appContext).isNetworkKnown())
      {
        this.owner.sendCachedEvents();
        return;
      }
      this.owner.saveCachedEvents();
      this.owner.notifyCommitFinished();
      return;
    }
    catch (Exception e)
    {
      OdkLogger.logErrorWithThrowable("commitAllEventsInMem", e);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(e, 8001, "commitAllEventsInMem error : " + e);
    }
  }
}
