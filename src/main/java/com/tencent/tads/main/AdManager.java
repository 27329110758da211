/*
 * A process-wide singleton that initializes the ad SDK and creates helper objects by reflection.
 * start runs the full setup once: the log and store services, device parameters, a channel id
 * taken from the argument or SharedPreferences, a domain for the TV app, the ad util, the patch,
 * config prefs, and finally AdManager2's started flag. Later calls return true without repeating
 * that work. The reflective getters print and swallow any exception, so callers must handle a null
 * result.
 */
package com.tencent.tads.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ads.utility.AdSetting;
import com.tencent.tad.core.logger.AdLogger;
import com.tencent.tad.service.log.LogService;
import com.tencent.tads.manager.AdManager2;
import com.tencent.tads.report.AdReporter;
import com.tencent.tads.report.Dp3Item;
import com.tencent.tads.service.AdConfig;
import com.tencent.tads.service.TadStoreManager;
import com.tencent.tads.utility.DeviceUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class AdManager {
  private static String TAG = "AdManager";

  private static AdManager mAdManager = null;// 本类
  private static IAdConfig mAdConfig = null;
  private static IAdUtil mAdUtil = null;
  private static Context mContext = null;

  public static final String APP_UNKNOWN = "-1";
  public static final String APP_VIDEO = "0";
  public static final String APP_SPORT = "8";
  public static final String APP_MAP = "11";
  public static final String APP_AUTO = "15";
  public static final String APP_STOCK = "16";

  /**
   * isStart becomes true only at the end of a full setup, while triedStart is set on every call,
   * failed ones included.
   */
  private boolean isStart = false;// 用来记录是否全局初始化了AdManager
  private boolean triedStart = false;// 只要start过，就置为true
  private static final String APP_AD_CONFIG_SP = "com.tencent.ads.main.appadconfig";
  /**
   * Stays null until start reaches the SharedPreferences lookup, so isDomainEmpty needs a prior
   * start with a non-null context.
   */
  private static SharedPreferences sSp;// 在start的时候，从SP中读取chid和domain

  private AdManager() {

  }

  public static synchronized AdManager getInstance() {
    if (mAdManager == null) {
      mAdManager = new AdManager();
    }
    return mAdManager;
  }

  // 初始化AdManager，mContext使用Application的Context
  public synchronized boolean start(Context context, String chid) {
    // Returns false when context is null, when both the argument and SharedPreferences give no
    // chid, or when the TV app has a domain in neither place. Because isStart is still false after
    // those returns, the next call repeats the setup from the start.
    boolean ret = false;
    SLog.d(TAG, "ad manager start:chid[" + chid + "]" + "domain[" + AdSetting.CLIENT_DOMAIN + "]"
        + "triedStart[" + triedStart + "]" + "isStart[" + isStart + "]");
    if (SLog.isTestMode()) {
      SLog.statckTrace("");
    }

    // Set before any check, so isTriedStared reports attempts that returned false.
    triedStart = true;
    if (!isStart) {
      if (context == null) {
        return ret;
      } else {
        // Only the application context is kept in the static field, so no reference to the
        // passed-in component is held.
        mContext = context.getApplicationContext();
      }

      // 初始化log和store服务
      TadStoreManager.getInstance().init(mContext);
      AdLogger.init();
      LogService.getInstance().init(mContext);

      if (TadStoreManager.getInstance().isLogEnabled()) {
        LogService.getInstance().start();
      }

      // 初始化device参数
      DeviceUtil.initParams(context);

      // 未传入chid时使用sp中保存的值，传入的chid与保存的不同时写回sp
      sSp = mContext.getSharedPreferences(APP_AD_CONFIG_SP, 0);
      // Example: if chid is null and "abc" is stored, "abc" is used with no write; if chid is "x"
      // and "abc" is stored, the editor stages "x". The editor is created only when a value
      // differs, and the single apply below writes chid and domain together.
      String spChid = sSp.getString("chid", "");
      SharedPreferences.Editor edit = null;
      if (TextUtils.isEmpty(chid)) {
        chid = spChid;
      } else {
        if (!chid.equals(spChid)) {
          edit = sSp.edit();
          edit.putString("chid", chid);
        }
      }

      // 如果都为空，就不启动AdManager
      if (TextUtils.isEmpty(chid)) {
        SLog.d(TAG, "empty chid");
        return ret;
      }
      AdSetting.initAdSetting(chid);// adsetting 初始化
      SLog.d(TAG, "set chid: " + chid);


      // The domain is resolved and saved only for the TV app; other apps skip this block.
      if (AdSetting.getApp() == AdSetting.APP.TV) {
        // 未设置domain时使用sp中保存的值，设置的domain与保存的不同时写回sp
        String spDomain = sSp.getString("domain", "");
        String domain = AdSetting.CLIENT_DOMAIN;
        if (TextUtils.isEmpty(domain)) {
          if (TextUtils.isEmpty(spDomain)) {
            SLog.d(TAG, "empty domain");
            return ret;
          } else {
            AdSetting.CLIENT_DOMAIN = spDomain;
            SLog.d(TAG, "set domain: " + spDomain);
          }
        } else {
          if (!domain.equals(spDomain)) {
            if (edit == null) {
              edit = sSp.edit();
            }
            edit.putString("domain", domain);
            SLog.d(TAG, "update domain:" + domain);
          }
        }
      }

      if (edit != null) {
        edit.apply();
      }

      // Runs only once chid, and for TV the domain, are settled. AdManager2 is marked started only
      // after the util, patch and config prefs are initialized.
      initAdUtil();
      AdPatchManager.getInstance(mContext).injectPatch();
      AdConfig.getInstance().initPrefs();
      AdManager2.setStarted(true);

      // Dev mode reports code 908 and test mode reports 906, each with today's date and the device
      // UUID.
      if (SLog.isDevMode()) {
        AdReporter.report(new Dp3Item(0, DeviceUtil.getDate(), "", "", DeviceUtil.getUUID(), "", 908));
      } else if (SLog.isTestMode()) {
        AdReporter.report(new Dp3Item(0, DeviceUtil.getDate(), "", "", DeviceUtil.getUUID(), "", 906));
      }
      SLog.d(TAG, "ad manager start succefully");
      isStart = true;
    }
    ret = true;
    return ret;
  }

  public boolean isTriedStared() {
    return triedStart;
  }

  public boolean isDomainEmpty() {
    // Reads the saved domain, not AdSetting.CLIENT_DOMAIN, so a value set only through setDomain
    // does not count here.
    return TextUtils.isEmpty(sSp.getString("domain", ""));
  }

  public void setDomain(String domain) {
    // Empty input is ignored. Only the in-memory setting changes; SharedPreferences is written
    // only by start.
    if (!TextUtils.isEmpty(domain)) {
      SLog.d(TAG, "ad manager setdomain:" + domain);
      AdSetting.CLIENT_DOMAIN = domain;
    }
  }

  /** 通过反射加载ChannelAdLoader */
  public static IChannelAdLoader getChannelAdLoader(String channelId) {
    // Every call builds a new instance through the String constructor and returns null if loading
    // or construction fails.
    IChannelAdLoader channelAdLoader = null;
    try {
      Class<?> clazz = Class.forName("com.tencent.tads.data.ChannelAdLoader");
      Constructor<?> ChannelAdLoaderClass = clazz.getConstructor(new Class[] {String.class});
      channelAdLoader = (IChannelAdLoader) ChannelAdLoaderClass.newInstance(new Object[] {channelId});
    } catch (Exception e) {
      e.printStackTrace();
    }
    return channelAdLoader;
  }

  /** 通过反射加载获取TAD专用的CommonLPTitleBar */
  public static ICommonLPTitleBar getCommonLPTitleBar() {
    ICommonLPTitleBar commonLPTitleBar = null;
    try {
      Class<?> clazz = Class.forName("com.tencent.tads.view.CommonLPTitleBar");
      Constructor<?> commonLPTitleBarClass = clazz.getConstructor();
      commonLPTitleBar = (ICommonLPTitleBar) commonLPTitleBarClass.newInstance();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return commonLPTitleBar;
  }

  // 只进行mAdUtil的初始化
  private static void initAdUtil() {
    // Replaces mAdUtil on success. On failure the previous value, possibly null, stays in place.
    try {
      Class<?> clazz = Class.forName("com.tencent.tads.utility.TadUtilImpl");
      Constructor<?> tadUtilImplClass = clazz.getConstructor();
      mAdUtil = (IAdUtil) tadUtilImplClass.newInstance();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static IAdUtil getAdUtil() {
    // Lazy creation: if reflection keeps failing, every call retries and returns null.
    if (mAdUtil == null) {
      initAdUtil();
    }
    return mAdUtil;
  }

  public static IAdConfig getAdConfig() {
    // The first successful lookup is cached. getInstance is static, so invoke gets a null
    // receiver.
    if (mAdConfig != null) {
      return mAdConfig;
    }
    try {
      Class<?> clazz = Class.forName("com.tencent.ads.service.AppAdConfig");
      Method method = clazz.getMethod("getInstance");
      Object tadConfigImpl = method.invoke(null);
      mAdConfig = (IAdConfig) tadConfigImpl;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mAdConfig;
  }
}
