/*
 * Singleton facade over AdConfig settings: almost every getter reads one value from AdConfig on
 * each call without caching, so results follow the current config. Building the instance also
 * pushes device and app info into AdServiceHelper, so the first getInstance call has that side
 * effect. applySetting refreshes AdConfig using the app's MMA flag, and getRequestInterval clamps
 * its value before scaling it.
 */
package com.tencent.tads.manager;

import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.service.AdServiceHelper;
import com.tencent.tads.service.AdConfig;
import com.tencent.tads.utility.DeviceUtil;

public class AdManager
{
  private static AdManager instance = null;
  private long timestamp = 0L;

  private AdManager() {
  }

  /**
   * Synchronized so only one instance is built and the device and app info are set once.
   */
  public static synchronized AdManager getInstance()
  {
    if (instance == null) {
      instance = new AdManager();
      AdServiceHelper.getInstance().setDeviceInfo(DeviceUtil.getDeviceInfo());
      AdServiceHelper.getInstance().setAppInfo(DeviceUtil.getAppInfo());
    }

    return instance;
  }

  public boolean isSupported() {
    return true;
  }

  public boolean isAvailable()
  {
    return true;
  }

  public String getReportUrl()
  {
    return AdConfig.getInstance().getVersion();
  }

  public int getAdCount() {
    return AdConfig.getInstance().getCacheExpiredTime();
  }

  public int getRetryCount()
  {
    return AdConfig.getInstance().getChannelAdInterval();
  }

  public int getPreloadCount()
  {
    return AdConfig.getInstance().getTotalTimeout();
  }

  public int getTimeout() {
    return AdConfig.getInstance().getWwanRequestTimeout();
  }

  public int getVersionCode() {
    return AdConfig.getInstance().getPvType();
  }

  public String getDeviceId() {
    return AdConfig.getInstance().getClickUrl();
  }

  public String getAppId()
  {
    return AdConfig.getInstance().getExposureUrl();
  }

  public String getChannelId() {
    return AdConfig.getInstance().getExceptionUrl();
  }

  public String getUserAgent() {
    return AdConfig.getInstance().getLviewUrl();
  }

  public String getSessionId() {
    return AdConfig.getInstance().getPatchReportUrl();
  }

  public String getDeviceModel() {
    return AdConfig.getInstance().getMonitorUrl();
  }

  public void applySetting(boolean paramBoolean) {
    // Any Throwable from reading or updating the config is printed and swallowed, so callers get
    // no sign of failure.
    try {
      boolean useMma = AppAdConfig.getInstance().isUseMma();
      AdConfig.getInstance().updateConfig(paramBoolean, useMma);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  public boolean isAdEnabled() {
    // isSupported is always true, so this depends only on the AdConfig flag.
    return (isSupported()) && (AdConfig.getInstance().isAdEnabled());
  }

  public int getLoadTimeout() {
    return AdConfig.getInstance().getSplashDeviceLevel();
  }

  public String getBrand()
  {
    return AdConfig.getInstance().getSplashDefn();
  }

  public boolean isCacheEnabled() {
    return AdConfig.getInstance().isSplashEnabled();
  }

  public int getRefreshInterval()
  {
    return AdConfig.getInstance().getSplashWait();
  }

  public int getRequestInterval() {
    // Values below 30 become 30 and values above 6000 fall to 180, then the result is scaled by
    // 1000: 10 gives 30000, 120 gives 120000, 7000 gives 180000.
    int interval = AdConfig.getInstance().getMonitorInterval();
    if (interval >= 30) {
      if (interval > 6000)
        interval = 180;
    }
    else {
      interval = 30;
    }

    return interval * 1000;
  }

  public boolean isAutoPlay() {
    return AdConfig.getInstance().isLoadEnabled();
  }

  public boolean isReady() {
    // If reading the flag throws, this falls back to true.
    try {
      return AdConfig.getInstance().isUseSplashCpm();
    } catch (Throwable t) {
    }
    return true;
  }
}
