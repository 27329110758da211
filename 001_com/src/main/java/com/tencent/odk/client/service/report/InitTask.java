/*
 * Runs the reporting core's one-time start-up. It opens the private preferences, decides whether
 * this user takes part in statistics reporting, registers the core's network listener, records
 * baseline traffic counters, initialises app, device and report configuration, runs the config
 * fetch and opens a new session. Only after all of that succeeds is started set to true, which the
 * report tasks check before doing anything; any exception sets it to false instead.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;
import com.tencent.odk.client.iostat.EventDatabase;
import com.tencent.odk.client.repository.AppInfo;
import com.tencent.odk.client.repository.DeviceInfo;
import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.utils.OdkMiscUtils;

import java.util.Random;

import shared.util.text.helper.LogHelper;

class InitTask implements Runnable
{
  final StatCore owner;

  InitTask(StatCore owner)
  {
    this.owner = owner;
  }

  private boolean isUserStatisticsEnabled()
  {
    try
    {
      // A stored decision is reused unless the owner asks for a fresh one; a missing value (-1)
      // also forces a new draw.
      if (!this.owner.shouldResend())
      {
        int stored = this.owner.prefs.getInt("stat", -1);
        if (stored != -1)
        {
          if (stored == 1)
          {
            OdkLogger.logDebug("this user can statistics event report");
            return true;
          }
          OdkLogger.logDebug("this user can not statistics event report");
          return false;
        }
      }
      return decideStatisticsEnabled();
    }
    catch (Exception e)
    {
      // Errors are logged and reported under 8001, and the method then returns false, treating the
      // user as not enabled.
      OdkLogger.logErrorWithThrowable("isThisUserEnableStatistics", e);
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(e, 8001, LogHelper.newBuilder("isThisUserEnableStatistics error : ").append(e.toString()).toString());
    }return false;
  }

  // Samples this user into statistics reporting and stores the decision under "stat".
  public boolean decideStatisticsEnabled()
  {
    // rand is uniform in 0..9999, so a statistics scale of 500 enables about 5 percent of users; a
    // scale of 0 enables none, and 10000 or more enables all.
    int rand = new Random().nextInt(10000);
    int stat;
    if (rand < StatConfig.getStatisticsScale())
    {
      stat = 1;
      OdkLogger.logDebug("a new day, rand is " + rand + " this user can statistics event report");
    }
    else
    {
      stat = 0;
      OdkLogger.logDebug("a new day, rand is " + rand + " this user can not statistics event report");
    }
    // commit writes synchronously, so the decision is stored before run continues.
    this.owner.prefs.edit().putInt("stat", stat).commit();
    return stat != 0;
  }

  public void run()
  {
    try
    {
      String dbPrefix = DeviceInfo.getDbFilePrefix(StatCore.appContext);
      // The preferences must be assigned here before isUserStatisticsEnabled reads them.
      this.owner.prefs = StatCore.appContext.getSharedPreferences(dbPrefix + "odk_pri_pre_db", 0);
      if (StatConfig.isEnableStatisticsEventReport())
        this.owner.statEnabled = isUserStatisticsEnabled();
      EventDatabase.getInstance(StatCore.appContext);
      NetworkMonitor networkMonitor = NetworkMonitor.getInstance(StatCore.appContext);
      networkMonitor.addListener(this.owner.eventListener);
      // Baselines for the traffic totals that NetworkChangeTask later adds its deltas to.
      this.owner.rxBase = OdkMiscUtils.getCurrentTotalFlow(StatCore.appContext);
      this.owner.txBase = OdkMiscUtils.getCurrentMobileTotalFlow(StatCore.appContext);
      OdkLogger.logDebug("app start total mobile flow is " + this.owner.txBase + " wififlow is " + this.owner.rxBase);
      AppInfo.init(StatCore.appContext);
      DeviceInfo.init(StatCore.appContext);
      ReportConfig.init(StatCore.appContext);
      this.owner.fetchTask.run();
      this.owner.sessionManager.startNewSession(false, System.currentTimeMillis());
      OdkLogger.logInfo("init completed, appkey is " + AppInfo.getAppKey(StatCore.appContext) + " channel is " + AppInfo.getInstallChannel(StatCore.appContext) + " , sdk version is " + "5.1.9.017" + " report strategy : " + StatConfig.getReportStrategy(StatCore.appContext));
      // Set only after every step above has completed without an exception.
      this.owner.started.set(true);
      // With the APP_LAUNCH strategy and a known network, events stored from earlier runs are sent
      // right away.
      if ((networkMonitor.isNetworkKnown()) && (StatConfig.getReportStrategy(StatCore.appContext) == OdkStatReportStrategy.APP_LAUNCH))
      {
        EventDatabase.getInstance(StatCore.appContext).sendStoredEventsIfNeeded();
      }
      return;
    }
    catch (Exception e)
    {
      OdkLogger.logErrorWithThrowable("init", e);
      OdkLogger.logError("init failed, odk will be disabled");
      ExceptionReportManager.getInstance(StatCore.appContext).handleException(e, 1001, LogHelper.newBuilder("init ").append(e.toString()).toString());
      this.owner.started.set(false);
    }
  }
}
