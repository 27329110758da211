/*
 * Static entry point for apps. init records the app key and install channel through StatConfig and
 * calls StatCore.getInstance(context). Most tracking and reporting methods first check
 * StatConfig.isEnableStatService and then forward to the object that StatCore.getInstance(context)
 * returns. initCompleted and commitAllEventsInMem skip that check. A concurrent map keeps common
 * properties for KV events, keyed by event name.
 */
package com.tencent.odk;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.client.service.report.StatCore;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class StatService
{
  /**
   * ConcurrentHashMap rejects null keys and values, so setCommonKeyValueForKVEvent filters empty
   * event names and empty property sets before writing.
   */
  private static volatile Map commonKeyValueMap = new ConcurrentHashMap();

  @Deprecated
  public static boolean startStatService(Context context, String userDefineId, String unused)
  {
    // The last argument is not used, and the channel is passed as null, so setInstallChannel
    // ignores it.
    return init(context, userDefineId, null);
  }

  @Deprecated
  public static boolean startStatService(Context context, String userDefineId, String channel, String unused)
  {
    return init(context, userDefineId, channel);
  }

  public static boolean init(Context context)
  {
    return init(context, null, null);
  }

  public static boolean init(Context context, String userDefineId, String channel)
  {
    // A null or empty key makes setAppKey log an error and return, and a null channel is ignored;
    // neither stops the rest of init.
    StatConfig.setAppKey(userDefineId);
    StatConfig.setInstallChannel(channel);

    StatCore.getInstance(context);

    // init returns true even when the key or channel was rejected above.
    return true;
  }

  public static Properties getCommonKeyValueForKVEvent(String event)
  {
    // A null or empty name gets a fresh empty Properties, while a non-empty name with no entry
    // gets null from the map.
    if (TextUtils.isEmpty(event)) {
      return new Properties();
    }
    return (Properties)commonKeyValueMap.get(event);
  }

  public static void stopSession()
  {
  }

  public static void setCommonKeyValueForKVEvent(String event, Properties props)
  {
    if (TextUtils.isEmpty(event)) {
      return;
    }
    // Null or empty properties remove the entry instead of storing it. A non-empty set is stored
    // by reference, so later changes the caller makes to it show up in later gets.
    if ((props == null) || (props.size() == 0)) {
      commonKeyValueMap.remove(event);
    } else {
      commonKeyValueMap.put(event, props);
    }
  }

  public static void setEnvAttributes(Context context, Map env)
  {
  }

  public static void testSpeed(Context context)
  {
  }

  public static void testSpeed(Context context, Map testAttributes)
  {
  }

  public static String getSdkVersion()
  {
    return "5.1.9.017";
  }

  public static void onResume(Context context)
  {
    // While the service is disabled, this returns before StatCore.getInstance is called, so
    // nothing is obtained or recorded for this context.
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    StatCore.getInstance(context).onResume(context);
  }

  public static void onPause(Context context)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    StatCore.getInstance(context).onPause(context);
  }

  public static void trackEndPage(Context context, String pageName)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    // The one-argument form passes null page arguments to the same StatCore method that the Map
    // overload uses.
    StatCore.getInstance(context).trackEndPage(context, pageName, null);
  }

  public static void trackBeginPage(Context context, String pageName)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    StatCore.getInstance(context).trackBeginPage(context, pageName);
  }

  public static void trackBeginPage(Context context, String pageName, Map pageArgs)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    StatCore.getInstance(context).trackBeginPageWithProps(context, pageName, pageArgs);
  }

  public static void trackEndPage(Context context, String pageName, Map pageArgs)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    StatCore.getInstance(context).trackEndPage(context, pageName, pageArgs);
  }

  public static void trackCustomEvent(Context context, String event, String... args)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    StatCore.getInstance(context).trackEndEvent(context, event, args, null);
  }

  public static void trackCustomBeginEvent(Context context, String event, String... args)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    StatCore.getInstance(context).trackBeginEvent(context, event, args, null);
  }

  /**
   * This call returns immediately while the service is disabled, like the other tracking calls.
   */
  public static void trackCustomEndEvent(Context context, String event, String... args)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    StatCore.getInstance(context).trackEndEvent(context, event, args, null);
  }

  public static void trackCustomKVEvent(Context context, String eventId, Properties properties)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    // KV variants pass null for the string arguments and supply Properties, while the String...
    // variants pass the arguments and null Properties.
    StatCore.getInstance(context).trackEndEvent(context, eventId, null, properties);
  }

  public static void trackCustomKVTimeIntervalEvent(Context context, int duration, String eventId, Properties properties)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    // The caller's duration goes through unchanged; no range check is made here.
    StatCore.getInstance(context).trackTimedKvEvent(context, duration, eventId, properties);
  }

  public static void trackCustomBeginKVEvent(Context context, String eventId, Properties properties)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    StatCore.getInstance(context).trackBeginEvent(context, eventId, null, properties);
  }

  public static void trackCustomEndKVEvent(Context context, String eventId, Properties properties)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    StatCore.getInstance(context).trackEndEvent(context, eventId, null, properties);
  }

  public static void reportException(Context context, Throwable throwable)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    StatCore.getInstance(context).reportException(context, throwable);
  }

  public static void reportError(Context context, String error)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    StatCore.getInstance(context).reportError(context, error);
  }

  public static void commitAllEventsInMem(Context context, OdkCommitEventCallback commitEventCallback)
  {
    // There is no enable check here, so the callback is handed to StatCore even while the service
    // is disabled.
    StatCore.getInstance(context).setCommitCallback(commitEventCallback);
  }

  public static void reportQQ(Context context, String qqNum)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    StatCore.getInstance(context).setQqNum(context, qqNum);
  }

  public static void reportGameUser(Context context, StatGameUser gameUser)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    StatCore.getInstance(context).reportGameUser(context, gameUser);
  }

  public static void reportAccount(Context context, StatAccount account)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    StatCore.getInstance(context).reportAccount(context, account);
  }

  public static void reportAppMonitorStat(Context context, StatAppMonitor appMonitor)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    StatCore.getInstance(context).reportAppMonitorStat(context, appMonitor);
  }

  public static boolean initCompleted(Context context)
  {
    // Also unconditional: this obtains the StatCore instance even when the service is disabled.
    return StatCore.getInstance(context).isStarted();
  }

  public static void startNewSession(Context context)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    StatCore.getInstance(context).endSession(context);
  }

  public static void reportCrash(Context context, Throwable e, Thread t)
  {
    if (!StatConfig.isEnableStatService()) {
      return;
    }
    // The thread argument goes through with the throwable, unlike reportException, which passes
    // only the throwable.
    StatCore.getInstance(context).reportCrash(context, e, t);
  }
}
