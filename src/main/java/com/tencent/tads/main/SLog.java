/*
 * Static logging front end: each level method adds "TENCENT_AD_" to the tag and sends the text to
 * a registered OnLogListener, or to android.util.Log when none is set, but only while logging is
 * enabled. It then passes the message to AdLogger with an Android priority number, whether or not
 * logging is enabled. The dev and test flags are fixed once at class load from a file on external
 * storage. They are then combined at call time with store switches, the app config and the public
 * enable flag. setLogEnable reads test mode only when it is called, so later switch changes leave
 * enableLog unchanged.
 */
package com.tencent.tads.main;

import android.os.Environment;
import android.util.Log;

import com.tencent.ads.service.AppAdConfig;
import com.tencent.tad.core.logger.AdLogger;
import com.tencent.tads.service.TadStoreManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class SLog
{
  private static boolean enableLog = false;
  /**
   * Extra gate on both isDevMode and isTestMode; setting it false turns both off even when the key
   * file matched.
   */
  public static boolean enable = true;
  /**
   * Fixed in the static initializer and false unless the key file check passed.
   */
  private static final boolean DEV_MODE;
  private static final boolean TEST_MODE;
  private static OnLogListener onLogListener = null;

  public static boolean getDevMode()
  {
    return DEV_MODE;
  }

  public static boolean getTestMode() {
    return TEST_MODE;
  }

  public static boolean isDevMode() {
    return (DEV_MODE) && (TadStoreManager.getInstance().isDevModeSwitchOn()) && (enable);
  }

  public static boolean isTestMode() {
    // Since && binds tighter than ||, this is ((app config test mode or TEST_MODE) and switch on
    // and enable) or isDevMode(), so dev mode always implies test mode.
    return ((AppAdConfig.getInstance().isTestMode()) || (TEST_MODE)) && (TadStoreManager.getInstance().isTestModeSwitchOn()) && (enable) || (isDevMode());
  }

  public static boolean isLogEnable() {
    return enableLog;
  }

  public static void setLogEnable(boolean logEnable) {
    // Test mode forces logging on whatever the argument, but it is read only here, so a later
    // change to the switches leaves enableLog as it is.
    enableLog = (logEnable) || (isTestMode());
  }

  public static void setOnLogListener(OnLogListener listener) {
    onLogListener = listener;
    // Goes through the new listener when logging is on, so the listener sees this message at once.
    d("", "addLogListener");
  }

  public static void e(String msg)
  {
    e("", msg);
  }

  public static void e(String msg, Throwable tr)
  {
    e("", msg, tr);
  }

  public static void d(String msg)
  {
    d("", msg);
  }

  public static void i(String msg)
  {
    i("", msg);
  }

  public static void v(String msg)
  {
    v("", msg);
  }

  public static void w(String msg)
  {
    w("", msg);
  }

  public static void e(String tag, String msg)
  {
    e(tag, msg, null);
  }

  public static void e(String tag, String msg, Throwable tr) {
    // String.valueOf turns a null message into "null".
    String text = String.valueOf(msg);

    if (isLogEnable()) {
      if (onLogListener != null) {
        if (tr == null)
          onLogListener.e("TENCENT_AD_" + tag, text);
        else
          onLogListener.e("TENCENT_AD_" + tag, text, tr);
      } else if (tr == null)
        Log.e("TENCENT_AD_" + tag, text);
      else {
        Log.e("TENCENT_AD_" + tag, text, tr);
      }

    }

    // AdLogger gets every message even with console logging off; 6 is Android's ERROR priority,
    // and the other levels pass 3, 4, 2 and 5 the same way.
    AdLogger.log(6, tag, text, tr, null);
  }

  public static void d(String tag, String msg) {
    String text = String.valueOf(msg);

    if (isLogEnable()) {
      // With a listener set, debug text is handed to its i method.
      if (onLogListener != null)
        onLogListener.i("TENCENT_AD_" + tag, text);
      else {
        Log.d("TENCENT_AD_" + tag, text);
      }
    }

    AdLogger.log(3, tag, text, null, null);
  }

  public static void i(String tag, String msg) {
    String text = String.valueOf(msg);

    if (isLogEnable()) {
      if (onLogListener != null)
        onLogListener.i("TENCENT_AD_" + tag, text);
      else {
        Log.i("TENCENT_AD_" + tag, text);
      }
    }

    AdLogger.log(4, tag, text, null, null);
  }

  public static void v(String tag, String msg) {
    String text = String.valueOf(msg);

    if (isLogEnable()) {
      if (onLogListener != null)
        onLogListener.v("TENCENT_AD_" + tag, text);
      else {
        Log.v("TENCENT_AD_" + tag, text);
      }
    }

    AdLogger.log(2, tag, text, null, null);
  }

  public static void w(String tag, String msg) {
    String text = String.valueOf(msg);

    if (isLogEnable()) {
      if (onLogListener != null)
        onLogListener.w("TENCENT_AD_" + tag, text);
      else {
        Log.w("TENCENT_AD_" + tag, text);
      }
    }

    AdLogger.log(5, tag, text, null, null);
  }

  public static void statckTrace(String tag) {
    // Looks up the calling thread's frames in the map of all live threads and logs each frame as a
    // separate debug line.
    for (StackTraceElement element : Thread.getAllStackTraces().get(Thread.currentThread()))
      d(tag, element.toString());
  }

  // Dev and test mode are unlocked by a key file "tad/log.log" on external storage
  static
  {
    Log.d("TENCENT_AD_", "checking isOpen:");
    boolean devMode = false;
    boolean testMode = false;
    BufferedReader localBufferedReader = null;
    try {
      String str1 = Environment.getExternalStorageDirectory().getPath() + File.separator + "tad";
      File localFile = new File(str1, "log.log");
      if ((localFile.exists()) && (localFile.isFile())) {
        localBufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(localFile)));
        String line = localBufferedReader.readLine();
        // An empty file makes readLine return null, so trim throws and the catch below leaves both
        // flags false.
        String md5 = AdUtils.toMd5(line.trim());
        Log.d("TENCENT_AD_", "md5: " + md5);
        // Each mode needs both a hash match and an exact trimmed length.
        devMode = ("2780a031ef572bdf4a72ace09b1eff7f".equalsIgnoreCase(md5)) && (line.trim().length() == 339);
        testMode = ("1d2e45bcca88c9b3193efc9144404e2c".equalsIgnoreCase(md5)) && (line.trim().length() == 66);
      }
    } catch (Throwable localThrowable) {
    } finally {
      if (localBufferedReader != null) {
        try {
          localBufferedReader.close();
        } catch (Throwable localThrowable) {
        }
      }
    }
    Log.d("TENCENT_AD_", "isOpen:" + devMode + "-" + testMode);
    // Assigned after the try so each final field gets exactly one value whatever happened inside
    // it.
    DEV_MODE = devMode;
    TEST_MODE = testMode;
  }

  /**
   * Replaces android.util.Log output once set through setOnLogListener; tags arrive already
   * prefixed.
   */
  public static abstract interface OnLogListener
  {
    public abstract void e(String tag, String msg);

    public abstract void e(String tag, String msg, Throwable tr);

    public abstract void d(String tag, String msg);

    public abstract void w(String tag, String msg);

    public abstract void i(String tag, String msg);

    public abstract void v(String tag, String msg);
  }
}
