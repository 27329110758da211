/*
 * Stores long and string values in the app's default SharedPreferences. Every key is namespaced as
 * ODK + name + the value returned by AppInfo.getImei, so a stored entry is found only while
 * getImei returns the same value. The preferences object is fetched once and cached in a static
 * field under the class lock.
 */
package com.tencent.odk.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tencent.odk.client.repository.AppInfo;

public class SharedPrefs {
  private static SharedPreferences prefs = null;

  /**
   * If getDefaultSharedPreferences throws, the error is logged and null is returned, and the next
   * call tries again.
   */
  static synchronized SharedPreferences getPrefs(Context cxt) {
    if (prefs == null) {
      try {
        prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
      } catch (Exception e) {
        OdkLogger.logErrorWithThrowable("SharedPreferences", e);
      }
    }
    return prefs;
  }

  /**
   * set a long value to SharedPreferences
   */
  public static void putLong(Context cxt, String key, long val) {
    // Example: key "last" with getImei returning 123 is stored as ODKlast123.
    String keyStr = "ODK" + key + AppInfo.getImei(cxt);
    SharedPreferences.Editor editor = getPrefs(cxt).edit();
    editor.putLong(keyStr, val);
    // commit writes to storage synchronously before returning.
    editor.commit();
  }

  /**
   * get the long value from SharedPreferences
   */
  public static long getLong2(Context cxt, String kName, long defVal) {
    String keyStr = "ODK" + kName + AppInfo.getImei(cxt);
    SharedPreferences dumpPrefs = getPrefs(cxt);
    // defVal is returned when the key is absent. A value stored under the same key with another
    // type makes getLong throw ClassCastException.
    return dumpPrefs.getLong(keyStr, defVal);
  }

  /**
   * set a string to SharedPreferences
   */
  public static void putString(Context cxt, String kName, String kVal) {
    String keyStr = "ODK" + kName + AppInfo.getImei(cxt);
    SharedPreferences.Editor editor = getPrefs(cxt).edit();
    editor.putString(keyStr, kVal);
    editor.commit();
  }

  /**
   * get a string from SharedPreferences
   */
  public static String getString2(Context cxt, String kName, String defVal) {
    String keyStr = "ODK" + kName + AppInfo.getImei(cxt);
    SharedPreferences dumpPrefs = getPrefs(cxt);
    return dumpPrefs.getString(keyStr, defVal);
  }
}
