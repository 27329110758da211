/*
 * Static logging facade with the fixed tag ODK. Each call writes to Android's Log and then
 * forwards the same message to an optional LogCallback set through setLogCallback. Info and error
 * messages always reach Log, while warn and debug messages reach Log only when StatConfig debug is
 * enabled. The callback receives every level either way.
 */
package com.tencent.odk.client.utils;

import android.util.Log;

import com.tencent.odk.LogCallback;
import com.tencent.odk.StatConfig;

/**
 * 日志记录工具类
 */
public class OdkLogger {
  private static final String ODK_TAG = "ODK";

  private static LogCallback logCallback = null;

  public static void logInfo(String msg) {
    Log.i(ODK_TAG, msg);
    if (logCallback != null) {
      logCallback.onInfo(ODK_TAG, msg);
    }
  }

  public static void logError(String msg) {
    Log.e(ODK_TAG, msg);
    if (logCallback != null) {
      logCallback.onError(ODK_TAG, msg);
    }
  }

  public static void logWarn(String msg) {
    if (StatConfig.isDebugEnable()) {
      Log.w(ODK_TAG, msg);
    }
    if (logCallback != null) {
      logCallback.onWarn(ODK_TAG, msg);
    }
  }

  public static void logDebug(String msg) {
    if (StatConfig.isDebugEnable()) {
      Log.d(ODK_TAG, msg);
    }
    if (logCallback != null) {
      logCallback.onDebug(ODK_TAG, msg);
    }
  }

  public static void logErrorWithThrowable(String msg, Throwable e) {
    // Any Throwable from Log.e is swallowed, so logging an error cannot throw into the caller, and
    // the callback below still runs.
    try {
      Log.e(ODK_TAG, msg, e);
    } catch (Throwable ex) {

    }

    if (logCallback != null) {
      logCallback.onError(ODK_TAG, msg, e);
    }
  }

  public static void logWarnWithThrowable(String msg, Throwable e) {
    if (StatConfig.isDebugEnable()) {
      Log.w(ODK_TAG, msg, e);
    }

    if (logCallback != null) {
      logCallback.onWarn(ODK_TAG, msg, e);
    }
  }

  public static void setLogCallback(LogCallback logCallback) {
    OdkLogger.logCallback = logCallback;
  }
}
