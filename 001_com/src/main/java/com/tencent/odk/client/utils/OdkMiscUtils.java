/*
 * Static helpers used around the SDK: local-day arithmetic, extraction and cleanup of event JSON
 * strings, closing of streams and cursors, gzip plus RC4 payload encoding, stack-trace capture,
 * system property lookup, per-app traffic counters read from /proc, and report URL building. The
 * traffic methods resolve the app uid first and then scan /proc/net/xt_qtaguid/stats for a line
 * that matches the interface and uid. On API 19 and below, both traffic methods return 0. Read
 * failures are logged as warnings, reported to ExceptionReportManager with code 8001 and turned
 * into 0 instead of being thrown.
 */
package com.tencent.odk.client.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.repository.AppInfo;
import com.tencent.odk.client.report.ExceptionReportManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.TimeZone;

/**
 * 杂项工具类
 */
public class OdkMiscUtils {

  /**
   * 缓存 SystemProperties.get 的反射方法
   */
  private static Method systemPropertiesGetMethod = null;

  /**
   * Text that appendRstAndIndex inserts just before the closing brace to add an rst field.
   */
  private static final char[] rstSuffixChars = ",\"rst\":".toCharArray();;

  /**
   * 是否是相同的一天
   */
  public static boolean isWithinSameDay(long checkLong) {
    long now = System.currentTimeMillis();
    long diff = now - checkLong;
    // The cheap 24-hour window rules out distant timestamps before the local day indexes are
    // compared. Example: in UTC+8, 23:30 and 00:10 local time are 40 minutes apart but fall on
    // different day indexes, so the result is false.
    if (diff < DateUtils.DAY_IN_MILLIS && diff > -DateUtils.DAY_IN_MILLIS) {
      long nowOffset = getLocalDayIndex(now);
      long checkLongOffset = getLocalDayIndex(checkLong);
      return nowOffset == checkLongOffset;
    }
    return false;
  }

  /**
   * Shifts the UTC millis by the default zone's offset at that instant, daylight saving included,
   * and divides by a day to count whole local days since the epoch. Example: 20 hours after the
   * epoch in UTC+8 gives 72,000,000 + 28,800,000 = 100,800,000 ms, which divides by 86,400,000 to
   * index 1.
   */
  public static long getLocalDayIndex(long time) {
    long offsetInMillis = TimeZone.getDefault().getOffset(time);
    return (time + offsetInMillis) / (DateUtils.DAY_IN_MILLIS);
  }

  /**
   * Both integer divisions truncate, so 1,999,999 ns gives 1999 micros and then 1 ms.
   */
  public static long nanosToMillis(long nanos) {
    long mid = nanos / 1000;// micros
    return mid / 1000;
  }

  /**
   * 提取ei 参数
   */
  public static final String extractEi(String eventJson) {
    if (TextUtils.isEmpty(eventJson)) {
      return "";
    }

    final String idBegin = "\"ei\":\"";
    // When the key is absent, indexOf returns -1 and beginIndex becomes 5, which the check below
    // rejects. Example: for {"ei":"click","x":1}, beginIndex is 7, the next quote is at 12, and
    // the result is click. A missing closing quote also gives an empty string.
    int beginIndex = eventJson.indexOf(idBegin) + idBegin.length();
    if (beginIndex >= idBegin.length()) {
      int endIndex = eventJson.indexOf("\"", beginIndex);
      if (endIndex > 0 && endIndex >= beginIndex) {
        return eventJson.substring(beginIndex, endIndex);
      }
    }
    return "";
  }

  /**
   * 查询结果是否有第一行
   */
  public static boolean hasFirstRow(Cursor cursor) {
    // This also moves the cursor to its first row, so callers can read columns straight away.
    return cursor != null && cursor.moveToFirst();
  }

  /**
   * 去掉回车，替换换行、$、反斜杠和逗号
   */
  public static String sanitizeField(String text) {
    if (TextUtils.isEmpty(text)) {
      return "";
    }
    // The replaceAll arguments are regexes, which is why $ and the backslash are escaped. Example:
    // a,b then CR LF then c$ becomes "a b----c-".
    return (text.replaceAll("\r", "").replaceAll("\n", "----").replaceAll("\\$", "-")
        .replaceAll("\\\\", "-").replaceAll(",", " "));
  }

  /**
   * 关闭数据流
   */
  public static void closeQuietly(Closeable output) {
    // Only IOException is caught and logged. Other exceptions thrown by close still reach the
    // caller.
    try {
      if (output != null) {
        output.close();
      }
    } catch (IOException ioe) {
      OdkLogger.logWarn("close io exception");
    }
  }

  /**
   * 压缩后用 keyA 做 RC4 运算
   */
  public static byte[] compressAndEncrypt(String eventString) {
    // getBytes uses the platform default charset. RC4 XORs a keystream, so the keyA operation
    // applied here is undone by the same keyA call before decompression.
    byte[] result = eventString.getBytes();
    return Rc4Cipher.decryptRc4(GzipUtils.compress(result));
  }

  /**
   * 压缩后用 keyB 做 RC4 运算
   */
  public static byte[] compressAndEncryptAlt(String eventString) {
    // Same pipeline as compressAndEncrypt, but the RC4 step uses keyB, so output from one cannot
    // be read with the other's key.
    byte[] result = eventString.getBytes();
    return Rc4Cipher.encryptRc4(GzipUtils.compress(result));
  }

  /**
   * A missing package throws NameNotFoundException. Both traffic callers catch it and return 0.
   */
  private static int getAppUid(Context context) throws PackageManager.NameNotFoundException {
    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
        PackageManager.GET_ACTIVITIES);
    return (ai != null) ? ai.uid : -1;
  }

  public static void closeCursor(Cursor cursor) {
    if (cursor != null) {
      cursor.close();
    }
  }

  /**
   * 获取异常信息
   */
  public static String getStackTraceTruncated(Throwable t, int descriptionLength) {
    if (t == null) {
      return "";
    }
    if (descriptionLength <= 0) {
      return "";
    }
    String errorString = "";
    PrintWriter writer = null;
    try {
      StringWriter stringWriter = new StringWriter();
      writer = new PrintWriter(stringWriter);
      t.printStackTrace(writer);
      writer.flush();
      String trace = stringWriter.toString();
      if (trace != null) {
        // The cut happens before & is replaced by -, and the replacement keeps the length, so the
        // result has at most descriptionLength characters. Example: a limit of 5 on a trace
        // starting java.lang yields "java.".
        if (trace.length() > descriptionLength) {
          trace = trace.substring(0, descriptionLength);
        }
        errorString = trace.replaceAll("&", "-");
      }
    } catch (Throwable ex) {
      OdkLogger.logWarnWithThrowable("getErrorInfo", ex);
    } finally {
      // Closing the PrintWriter also closes the StringWriter, after its text has already been
      // copied out.
      closeQuietly(writer);
    }
    return errorString;
  }

  /**
   * Returns received plus sent bytes for this app's uid on wlan0, taken from the qtaguid stats. It
   * returns 0 when the uid cannot be resolved, on API 19 and below, or on any exception.
   */
  public static long getCurrentTotalFlow(Context cxt) {
    try {
      int uid = getAppUid(cxt);
      if (uid == -1) {
        OdkLogger.logWarn("no uid");
        return 0;
      }
      OdkLogger.logDebug("getCurrentTotalFlow uid : " + uid);
      String ifaceLine = "wlan0";
      if (Build.VERSION.SDK_INT > 19) {
        return getFlowFromQtaguid(cxt, ifaceLine, uid);
      }
    } catch (Exception e) {
      OdkLogger.logWarnWithThrowable("getCurrentTotalFlow", e);
      ExceptionReportManager.getInstance(cxt).handleException(e, 8001,
          "getCurrentTotalFlow error : " + e.toString());
    }
    return 0;
  }

  /**
   * 获取SystemProperty
   */
  public static final String getSystemProperty(final String propName, final String defaultValue) {
    if (Build.VERSION.SDK_INT >= 28) { // 适配P以上手机
      return getSystemPropertyShell(propName, defaultValue);
    }
    return getSystemPropertyReflect(propName, defaultValue);
  }

  /**
   * Runs getprop with the name appended to the command and returns the first line of its output.
   * An empty or missing line, or an IOException, yields defaultValue. The process is destroyed in
   * finally whether reading succeeded or not.
   */
  private static String getSystemPropertyShell(String sp, String defaultValue) {
    Process mProcess = null;
    try {
      Runtime mRuntime = Runtime.getRuntime();
      mProcess = mRuntime.exec("getprop " + sp);
      BufferedReader mReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
      String propName = mReader.readLine();
      if (TextUtils.isEmpty(propName)) {
        return defaultValue;
      }
      return propName;
    } catch (IOException e) {
      OdkLogger.logWarnWithThrowable("getSystemPropertiesNew", e);
    } finally {
      if (mProcess != null) {
        try {
          mProcess.destroy();
        } catch (Exception e) {
          OdkLogger.logWarnWithThrowable("getSystemPropertiesNew", e);
        }
      }
    }
    return defaultValue;
  }

  private static String getSystemPropertyReflect(String propName, String defaultValue) {
    try {
      // The reflected Method is cached in a static field, so only calls that see null perform the
      // lookup and later calls reuse it.
      if (systemPropertiesGetMethod == null) {
        systemPropertiesGetMethod = Class.forName("android.os.SystemProperties")
            .getMethod("get", new Class[] {String.class, String.class});
      }
      String ret =
          (String) systemPropertiesGetMethod.invoke(null, new Object[] {propName, defaultValue});
      return ret;
    } catch (Throwable t) {
      OdkLogger.logWarnWithThrowable("getSystemProperties", t);
    }
    return defaultValue;
  }

  public static long getCurrentMobileTotalFlow(Context cxt) {
    try {
      int uid = getAppUid(cxt);
      if (uid == -1) {
        OdkLogger.logWarn("no uid");
        return 0;
      }
      OdkLogger.logDebug("getCurrentMobileTotalFlow uid : " + uid);
      // The match is a substring test, so lines for any interface containing rmnet_data qualify,
      // and the first qualifying line wins.
      String ifaceLine = "rmnet_data";
      // API 19 以上读取 qtaguid，失败时改读 uid_stat
      if (Build.VERSION.SDK_INT > 19) {
        long flow = getFlowFromQtaguid(cxt, ifaceLine, uid);
        if (flow == -1) {
          return getFlowFromUidStat(cxt, uid);
        }
        return flow;
      }
    } catch (Exception e) {
      OdkLogger.logWarnWithThrowable("getCurrentTotalFlow", e);
      ExceptionReportManager.getInstance(cxt).handleException(e, 8001,
          "getCurrentTotalFlow error : " + e.toString());
    }
    return 0;
  }

  /**
   * Reads the first line of tcp_rcv and tcp_snd under /proc/uid_stat/<uid>, treating a missing
   * line as 0. It returns 0 if the directory or either file is absent or unreadable, or if a line
   * is not a number.
   */
  private static long getFlowFromUidStat(Context cxt, int uid) {
    BufferedReader fileReader = null;
    BufferedReader sentReader = null;
    String received = "0";
    String send = "0";
    String uidFileDir = "/proc/uid_stat/" + String.valueOf(uid);
    File uidActualFileReceived = new File(uidFileDir, "tcp_rcv");
    File uidActualFileSent = new File(uidFileDir, "tcp_snd");

    if (new File(uidFileDir).exists() && new File(uidFileDir).canRead()) {
      if (uidActualFileReceived.exists() && uidActualFileReceived.canRead()) {
        if (uidActualFileSent.exists() && uidActualFileSent.canRead()) {
          try {
            fileReader = new BufferedReader(new FileReader(uidActualFileReceived));
            sentReader = new BufferedReader(new FileReader(uidActualFileSent));
            received = fileReader.readLine();
            if (received == null) {
              received = "0";
            }

            String str = sentReader.readLine();
            if (str != null) {
              send = str;
            }
            OdkLogger.logDebug(
                "getCurrentFlowOldApi received = " + received + " , send = " + send);

            // Example: received 1200 and send 300 give 1500. A non-numeric line throws
            // NumberFormatException, which the catch below turns into a 0 result.
            return Long.valueOf(received) + Long.valueOf(send);
          } catch (Exception e) {
            OdkLogger.logWarnWithThrowable("getCurrentFlowOldApi", e);

            ExceptionReportManager.getInstance(cxt).handleException(e, 8001,
                "getCurrentFlowOldApi error : " + e.toString());
          } finally {
            closeQuietly(fileReader);
            closeQuietly(sentReader);
          }
        } else {
          OdkLogger.logWarn("getCurrentFlowOldApi uidActualFileSent not exist");
        }
      } else {
        OdkLogger.logWarn("getCurrentFlowOldApi uidActualFileReceived not exist");
      }
    } else {
      OdkLogger.logWarn("getCurrentFlowOldApi uidFileDir not exist");
    }
    return 0;
  }

  /**
   * Returns from the first line that contains the interface text and the space-padded uid and
   * passes the field checks, adding field 5 (rxBytes) and field 7 (txBytes). Example: fields 5 and
   * 7 of 4096 and 1024 give 5120. No match, an unreadable file or a parse error gives 0.
   */
  private static long getFlowFromQtaguid(Context cxt, String ifaceLine, int uid) {
    BufferedReader reader = null;
    File flowFile = new File("/proc/net/xt_qtaguid/stats");
    if (flowFile.exists() && flowFile.canRead()) {
      try {
        reader = new BufferedReader(new FileReader(flowFile));
        String line;
        while ((line = reader.readLine()) != null) {
          // The spaces around the uid stop uid 100 from matching inside 10001.
          if (line.contains(ifaceLine) && line.contains(" " + uid + " ")) {
            String[] params = line.split(" ");
            // Lines with fewer than 10 space-separated fields are skipped, which keeps indexes 4,
            // 5 and 7 in range.
            if (params == null || params.length < 10) {
              continue;
            }
            // 跳过第5列为 "0" 的行
            if (params[4].equals("0")) {
              continue;
            }
            long rxBytes = Long.valueOf(params[5]);
            long txBytes = Long.valueOf(params[7]);
            OdkLogger.logDebug("getCurrentFlowNewApi " + ifaceLine + " rxBytes = " + rxBytes
                + " , txBytes = " + txBytes);
            return rxBytes + txBytes;
          }
        }
      } catch (Exception e) {
        OdkLogger.logWarnWithThrowable("getCurrentFlowNewApi", e);
        ExceptionReportManager.getInstance(cxt).handleException(e, 8001,
            "getCurrentFlowNewApi error : " + e.toString());
      } finally {
        closeQuietly(reader);
      }
      return 0;
    } else {
      OdkLogger.logWarn("getCurrentFlowNewApi flowFile not exist");
    }
    return 0;
  }

  /**
   * Drops the last character of the input, appends ,"rst": and the digits of rstSn, and ends with
   * a new closing brace. Example: {"a":1} with rstSn 3 becomes {"a":1,"rst":3}, a length of 7 + 7
   * + 1 = 15. The input must be non-empty, because an empty string makes the first copy length -1
   * and arraycopy throws.
   */
  public static String appendRstAndIndex(String eventJsonString, int rstSn) {
    char[] rstSnChars = String.valueOf(rstSn).toCharArray();
    char[] origChars = eventJsonString.toCharArray();
    char[] completeJson =
        new char[eventJsonString.length() + rstSnChars.length + OdkMiscUtils.rstSuffixChars.length];
    if (Build.VERSION.SDK_INT > 19) {
      System.arraycopy(origChars, 0, completeJson, 0, origChars.length - 1);
      System.arraycopy(OdkMiscUtils.rstSuffixChars, 0, completeJson, origChars.length - 1,
          OdkMiscUtils.rstSuffixChars.length);
      System.arraycopy(rstSnChars, 0, completeJson,
          origChars.length + OdkMiscUtils.rstSuffixChars.length - 1, rstSnChars.length);
    } else {
      System.arraycopy(origChars, 0, completeJson, 0, origChars.length - 1);
      System.arraycopy(OdkMiscUtils.rstSuffixChars, 0, completeJson, origChars.length - 1,
          OdkMiscUtils.rstSuffixChars.length);
      System.arraycopy(rstSnChars, 0, completeJson,
          origChars.length + OdkMiscUtils.rstSuffixChars.length - 1, rstSnChars.length);
    }
    completeJson[eventJsonString.length() + rstSnChars.length + OdkMiscUtils.rstSuffixChars.length
        - 1] = '}';

    return new String(completeJson);
  }

  public static String buildReportUrl(Context context, int countPerToken) {
    // Values are appended as they are, with no URL encoding. The initial capacity of 200 only
    // sizes the buffer, which grows if needed.
    StringBuilder reportUrlSb = new StringBuilder(200);

    // 上报url拼接 a、s、k、n 四个参数
    reportUrlSb.append(StatConfig.getStatReportUrl()).append("?a=")
        .append(AppInfo.getAppId(context)).append("&s=").append("5.1.9.017")
        .append("&k=")
        .append(AppInfo.getAppKey(context)).append("&n=").append(countPerToken);
    return reportUrlSb.toString();
  }

}
