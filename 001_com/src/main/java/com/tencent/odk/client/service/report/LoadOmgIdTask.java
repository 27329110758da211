/*
 * Loads the locally stored identifiers into the core. The primary one becomes appKey and, only
 * when that is present, the secondary one becomes qqNum. Failures are logged and reported under
 * 8001.
 */
package com.tencent.odk.client.service.report;

import android.text.TextUtils;

import com.tencent.odk.client.repository.AppInfo;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

class LoadOmgIdTask
  implements Runnable
{
  final StatCore owner;

  LoadOmgIdTask(StatCore owner)
  {
    this.owner = owner;
  }

  public void run()
  {
    try
    {
      String omgId = AppInfo.getOmgId(StatCore.appContext);
      String secondaryOmgId = AppInfo.getSecondaryOmgId(StatCore.appContext);
      if (!TextUtils.isEmpty(omgId))
      {
        this.owner.appKey = omgId;
        if (!TextUtils.isEmpty(secondaryOmgId))
          this.owner.qqNum = secondaryOmgId;
      }
    }
    catch (Throwable t)
    {
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(t, 8001, "get local omgid " + t.toString());
      OdkLogger.logErrorWithThrowable("get omgid", t);
    }
    finally
    {
      // Clears the fetch-started flag whether loading succeeded or threw.
      this.owner.cfgFetchStarted.compareAndSet(true, false);
    }
  }
}
