/*
 * Keeps the core's traffic baselines and running totals up to date when the network type changes.
 * Entering a type records a fresh baseline for its counter, and leaving it adds the current
 * reading minus the baseline to that counter's running total. After these updates, a change to
 * type 3 asks the core to check for sending.
 */
package com.tencent.odk.client.service.report;

import android.os.Build;

import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.utils.OdkMiscUtils;

import shared.util.text.helper.LogHelper;

class NetworkChangeTask implements Runnable
{
  final ReportListener owner;
  final int oldNetworkType;
  final int newNetworkType;

  NetworkChangeTask(ReportListener owner, int oldNetworkType, int newNetworkType)
  {
    this.owner = owner;
    this.oldNetworkType = oldNetworkType;
    this.newNetworkType = newNetworkType;
  }

  // Network type 1 is wifi, 2 is mobile.
  public void run()
  {
    // On SDK 19 and below, the baseline is retaken at every switch to mobile; on newer SDKs it is
    // retaken only while still 0, so the start-up baseline is kept.
    if ((this.oldNetworkType != 2) && (this.newNetworkType == 2) && ((Build.VERSION.SDK_INT <= 19) || (this.owner.service.txBase == 0L)))
    {
      this.owner.service.txBase = OdkMiscUtils.getCurrentMobileTotalFlow(StatCore.appContext);
      OdkLogger.logDebug(LogHelper.newBuilder("network change to mobile, current total flow ").append(this.owner.service.txBase).toString());
    }
    long currentFlow;
    // Totals are accumulated only below SDK 19, under the core's lock so concurrent updates are
    // not lost; for example, base 1000 and current 1600 add 600.
    if ((this.oldNetworkType == 2) && (this.newNetworkType != 2) && (Build.VERSION.SDK_INT < 19))
    {
      currentFlow = OdkMiscUtils.getCurrentMobileTotalFlow(StatCore.appContext);
      synchronized (this.owner.service)
      {
        this.owner.service.txTotal += currentFlow - this.owner.service.txBase;
      }
      OdkLogger.logDebug(LogHelper.newBuilder("network changed update app use mobile flow is ").append(this.owner.service.txTotal).toString());
    }
    if ((this.oldNetworkType != 1) && (this.newNetworkType == 1) && ((Build.VERSION.SDK_INT <= 19) || (this.owner.service.rxBase == 0L)))
    {
      this.owner.service.rxBase = OdkMiscUtils.getCurrentTotalFlow(StatCore.appContext);
      OdkLogger.logDebug(LogHelper.newBuilder("network change to wifi, current total flow ").append(this.owner.service.rxBase).toString());
    }
    if ((this.oldNetworkType == 1) && (this.newNetworkType != 1) && (Build.VERSION.SDK_INT < 19))
    {
      currentFlow = OdkMiscUtils.getCurrentTotalFlow(StatCore.appContext);
      synchronized (this.owner.service)
      {
        this.owner.service.rxTotal += currentFlow - this.owner.service.rxBase;
      }
      OdkLogger.logDebug(LogHelper.newBuilder("network changed update app use wifi flow is ").append(this.owner.service.rxTotal).toString());
    }
    if (3 == this.newNetworkType)
      this.owner.service.checkSend();
  }
}
