package com.tencent.odk.client.service.report;

import android.text.TextUtils;

import com.tencent.odk.client.repository.AppInfo;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

/**
 * Copies locally stored ids into the core. The secondary id is taken only when the primary is
 * non-empty.
 */
class LoadOmgIdTask
  implements Runnable
{
  final StatCore owner;

  LoadOmgIdTask(StatCore paramStatCore)
  {
    this.owner = paramStatCore;
  }

  public void run()
  {
    try
    {
      String str1 = AppInfo.getOmgId(StatCore.appContext);
      String str2 = AppInfo.getSecondaryOmgId(StatCore.appContext);
      if (!TextUtils.isEmpty(str1))
      {
        this.owner.appKey = str1;
        if (!TextUtils.isEmpty(str2))
          this.owner.qqNum = str2;
      }
    }
    catch (Throwable localThrowable)
    {
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(localThrowable, 8001, "get local omgid " + localThrowable.toString());
      OdkLogger.logErrorWithThrowable("get omgid", localThrowable);
    }
    finally
    {
      // Cleared on success and on failure alike, so the flag never stays set after this task.
      this.owner.cfgFetchStarted.compareAndSet(true, false);
    }
  }
}
