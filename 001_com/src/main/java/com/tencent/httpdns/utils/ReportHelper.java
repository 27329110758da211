/*
 * Turns failures from DNS resolution, list updates, library hooking and exception lookup into
 * reports that carry a log priority, a numeric error code, an event name, a readable message and a
 * Properties map of details. Each reportXxx helper fills the map, swapping any null argument for
 * an empty string, then hands everything to report(). That method sends it to the reporter set by
 * setReporter, or to DEFAULT_REPORTER when none is set. The static sReporter is the only shared
 * state, and calls may come in any order.
 */
package com.tencent.httpdns.utils;

import android.util.Log;

import com.tencent.httpdns.HttpDNS;
import com.tencent.httpdns.model.BGPIPListItem;

import java.util.Properties;

public class ReportHelper {

    /**
     * Every helper passes this fixed tag, so all reports share one log tag whatever reporter is
     * installed.
     */
    private static final String TAG = "HttpDNS";

    public static final String KEY_DELEGATE = "delegate";
    public static final String KEY_HOST = "host";
    public static final String KEY_REQUEST_URL = "url";
    public static final String KEY_LOCAL_CODE = "code";
    public static final String KEY_RESPONSE_CODE = "responseCode";
    public static final String KEY_THROWABLE = "throwable";

    public static final String KEY_ELAPSE = "elapse";
    public static final String KEY_INTERVAL = "interval";
    public static final String KEY_BGPIP_ITEM = "bgpipItem";
    public static final String KEY_SUPPORT_DOMAIN = "supportDomain";
    public static final String KEY_RESULT = "result";

    public static final String KEY_EVENT = "event";

    public static final String KEY_IP = "ip";

    /**
     * Numeric codes passed as errcode, one per helper, so a receiver can tell the reports apart
     * without parsing the message text.
     */
    public final static int ERRORCODE_NOTINIT = 2;
    public final static int ERRORCODE_HOSTNULL = 3;
    public final static int ERRORCODE_UPDATEBGPIPNULL = 5;
    public final static int ERRORCODE_UPDATEBGPIPERROR = 6;

    public final static int ERRORCODE_RESOLVEHTTPDNSNOTSUPPORT = 7;
    public final static int ERRORCODE_RESOLVEHTTPDNSNOIP = 9;
    public final static int ERRORCODE_RESOLVEHTTPDNSERROR = 10;
    public final static int ERRORCODE_RESOLVEHTTPDNSEXCEPTION = 11;
    public final static int ERRORCODE_IMPLEXCEPTION = 12;

    public final static int ERRORCODE_REPORTGAIEXCEPTIONNOTFOUND = 15;

    public final static int ERRORCODE_REPORTHOOKFAIL = 16;
    public final static int ERRORCODE_REPORTWEBVIEWHOOKFAIL = 17;
    public final static int ERRORCODE_REPORTHOOKFAILREALLY = 18;

    public final static String KEY_LIBC_PATH = "libcpath";
    public final static String KEY_LIBJAVACORE_PATH = "libjavacorepath";
    /**
     * Used only by reportHookFailReally, which is why it can stay private while the other path
     * keys are public.
     */
    private final static String KEY_LIBRUNTIME_PATH = "libandroidruntimepath";
    public final static String KEY_LIBWEBVIEW_PATH = "libwebviewpath";
    public final static String KEY_LIBEXTERNAL_PATH = "libexternalpath";
    public final static String KEY_HOOKFAIL_REASON = "hookfailreason";
    public final static String KEY_HOOKFAIL_CODE = "hookfailcode";
    public final static String KEY_HOOKFAIL_WEBVIEW_CODE = "hookfailwebviewcode";

    /**
     * Stays null until setReporter is called; report() fills it with DEFAULT_REPORTER on first
     * use.
     */
    private static HttpDNS.Reporter sReporter;
    /**
     * Fallback sink that flattens a report into one log line instead of sending it anywhere else.
     */
    private static final HttpDNS.Reporter DEFAULT_REPORTER = new HttpDNS.Reporter() {
        @Override
        public void report(int priority, String tag, int errcode, String msg, String event, Properties properties) {
            // For reportHostNull("x") this gives "errcode:3\nhostname is null!! Delegate:
            // x\nproperties: {delegate=x}", using the toString form of Properties.
            String msgBuilder = "errcode:" + errcode + "\n" + msg + "\nproperties: " + properties;
            LoggerAdapter.defaultLogger.log(priority, tag, msgBuilder);
        }
    };
    /**
     * Single exit point for every helper. The null check runs on each call, so setReporter(null)
     * brings back the default reporter on the next report.
     */
    public static void report(int priority, String tag, int errcode, String msg, String event, Properties properties) {
        if (sReporter == null) {
            sReporter = DEFAULT_REPORTER;
        }
        sReporter.report(priority, tag, errcode, msg, event, properties);
    }

    public static void reportNotInit(String host) {
        String event = HttpDnsEvent.HttpDNS_NOT_INIT.toString();
        Properties properties = new Properties();
        // Properties extends Hashtable, which throws NullPointerException on a null value, so each
        // nullable argument is stored as "" instead.
        properties.put(KEY_HOST, host == null ? "" : host);
        report(Log.WARN, TAG, ERRORCODE_NOTINIT, "HttpDns not init, service is null!!" + " host: " + host, event, properties);
    }

    public static void reportHostNull(String delegate) {
        String event = HttpDnsEvent.HttpDNS_HOST_NULL.toString();
        Properties properties = new Properties();
        properties.put(KEY_DELEGATE, delegate == null ? "" : delegate);
        report(Log.WARN, TAG, ERRORCODE_HOSTNULL, "hostname is null!! " + "Delegate: " + delegate, event, properties);
    }

    public static void reportResolveHttpDnsNotSupport(String host, BGPIPListItem bgpipListItem, String supportDomain) {
        String event = HttpDnsEvent.HttpDNS_HOST_NOT_SUPPORT.toString();
        Properties properties = new Properties();
        properties.put(KEY_HOST, host == null ? "" : host);
        // The list item itself is stored, not its string form, so a custom reporter can read its
        // fields; the message text uses its toString.
        properties.put(KEY_BGPIP_ITEM, bgpipListItem == null ? "" : bgpipListItem);
        properties.put(KEY_SUPPORT_DOMAIN, supportDomain == null ? "" : supportDomain);
        report(Log.WARN, TAG, ERRORCODE_RESOLVEHTTPDNSNOTSUPPORT,
                "resolveDns not support with httpdns" + ", host: " + host + ", support: " + supportDomain + ", BGTIPListItem: " + bgpipListItem,
                event, properties);
    }

    public static void reportResolveHttpDnsNoIp(long elapse, String host, String url, String result) {
        String event = HttpDnsEvent.HttpDNS_RESOLVE_NO_IP.toString();
        Properties properties = new Properties();
        // Numbers are turned into strings before storing, so getProperty can read them back.
        properties.put(KEY_ELAPSE, String.valueOf(elapse));
        properties.put(KEY_HOST, host == null ? "" : host);
        properties.put(KEY_REQUEST_URL, url == null ? "" : url);
        properties.put(KEY_RESULT, result == null ? "" : result);
        String msg = "resolveDns no ip list with httpdns, elapse: " + elapse
                + ", host: " + host + ", result: " + result;
        // Logged at INFO rather than WARN, unlike the other resolve helpers.
        report(Log.INFO, TAG, ERRORCODE_RESOLVEHTTPDNSNOIP,
                msg, event, properties);
    }

    public static void reportResolveHttpDnsError(long elapse, String host, String url, int resultCode, int responseCode,
                                                 String throwable) {
        String event = HttpDnsEvent.HttpDNS_RESOLVE_ERROR.toString();
        Properties properties = new Properties();
        properties.put(KEY_ELAPSE, String.valueOf(elapse));
        properties.put(KEY_HOST, host == null ? "" : host);
        properties.put(KEY_REQUEST_URL, url == null ? "" : url);
        properties.put(KEY_LOCAL_CODE, String.valueOf(resultCode));
        properties.put(KEY_RESPONSE_CODE, String.valueOf(responseCode));
        properties.put(KEY_THROWABLE, throwable == null ? "" : throwable);
        report(Log.WARN, TAG, ERRORCODE_RESOLVEHTTPDNSERROR,
                "resolveDns" + " fail with httpdns, elapse: " + elapse
                        + ", host: " + host + ", resultCode: " + resultCode, event, properties);
    }

    public static void reportResolveHttpDnsException(String host, Throwable throwable) {
        String event = HttpDnsEvent.HttpDNS_RESOLVE_EXCEPTION.toString();
        Properties properties = new Properties();
        properties.put(KEY_HOST, host == null ? "" : host);
        properties.put(KEY_THROWABLE, throwable == null ? "" : throwable);
        report(Log.WARN, TAG, ERRORCODE_RESOLVEHTTPDNSEXCEPTION,
                "resolveDns exception with httpdns, host: " + host + "\n" + Log.getStackTraceString(throwable), event, properties);
    }

    public static void reportImplException(String delegate, String host, Throwable throwable) {
        String event = HttpDnsEvent.HttpDNS_IMPL_EXCEPTION.toString();
        Properties properties = new Properties();
        properties.put(KEY_DELEGATE, delegate == null ? "" : delegate);
        properties.put(KEY_HOST, host == null ? "" : host);
        properties.put(KEY_THROWABLE, throwable == null ? "" : throwable);
        report(Log.WARN, TAG, ERRORCODE_IMPLEXCEPTION,
                "impl exception" + ", host: " + host + ", delegate: " + delegate + "\n" + Log.getStackTraceString(throwable), event,
                properties);
    }

    public static void reportUpdateBGPIPNULL(long elapse, String result, String url) {

        String event = HttpDnsEvent.HttpDNS_UPDATE_BGPIP_NULL.toString();
        Properties properties = new Properties();
        properties.put(KEY_ELAPSE, String.valueOf(elapse));
        properties.put(KEY_RESULT, result == null ? "" : result);
        properties.put(KEY_REQUEST_URL, url == null ? "" : url);
        String msg = "updateBGPIP NULL, elapse: " + elapse
                + ", result: " + result + ", url: " + url;
        // Both list update reports use DEBUG, the lowest priority in this class.
        report(Log.DEBUG, TAG, ERRORCODE_UPDATEBGPIPNULL,
                msg, event, properties);
    }

    public static void reportUpdateBGPIPError(long elapse, int resultCode, int responseCode, String url,
                                              String throwable) {
        String event = HttpDnsEvent.HttpDNS_UPDATE_BGPIP_ERROR.toString();
        Properties properties = new Properties();
        properties.put(KEY_ELAPSE, String.valueOf(elapse));
        properties.put(KEY_LOCAL_CODE, String.valueOf(resultCode));
        properties.put(KEY_RESPONSE_CODE, String.valueOf(responseCode));
        properties.put(KEY_REQUEST_URL, url == null ? "" : url);
        properties.put(KEY_THROWABLE, throwable == null ? "" : throwable);
        String msg = "updateBGPIP error, elapse: " + elapse
                + ", resultCode: " + resultCode + ", url: " + url;
        report(Log.DEBUG, TAG, ERRORCODE_UPDATEBGPIPERROR,
                msg, event, properties);
    }

    public static void reportHookFail(String libcpath, String libjavacorepath, String libexternalpath, String reason,
                                      int hookcode) {
        String event = HttpDnsEvent.HttpDNS_HOOK_FAIL.toString();
        Properties properties = new Properties();
        properties.put(KEY_LIBC_PATH, libcpath == null ? "" : libcpath);
        properties.put(KEY_LIBJAVACORE_PATH, libjavacorepath == null ? "" : libjavacorepath);
        properties.put(KEY_LIBEXTERNAL_PATH, libexternalpath == null ? "" : libexternalpath);
        properties.put(KEY_HOOKFAIL_REASON, reason == null ? "" : reason);
        // hookcode is stored as a boxed Integer, not a String, so a receiver must read it with
        // get(); getProperty returns null for values that are not strings.
        properties.put(KEY_HOOKFAIL_CODE, hookcode);
        report(Log.WARN, TAG, ERRORCODE_REPORTHOOKFAIL,
                "Hook fail!!", event, properties);
    }

    public static void reportHookFailReally(String reason, int hookcode, String libcpath, String libjavacorepath, String libandroidruntimepath,
                                            String libexternalpath, String libwebviewpath) {
        String event = HttpDnsEvent.HttpDNS_HOOKFAILREALLY.toString();
        Properties properties = new Properties();
        properties.put(KEY_LIBC_PATH, libcpath == null ? "" : libcpath);
        properties.put(KEY_LIBJAVACORE_PATH, libjavacorepath == null ? "" : libjavacorepath);
        properties.put(KEY_LIBRUNTIME_PATH, libandroidruntimepath == null ? "" : libandroidruntimepath);
        properties.put(KEY_LIBEXTERNAL_PATH, libexternalpath == null ? "" : libexternalpath);
        properties.put(KEY_LIBWEBVIEW_PATH, libwebviewpath == null ? "" : libwebviewpath);
        properties.put(KEY_HOOKFAIL_REASON, reason == null ? "" : reason);
        // The hook code is filed under the webview code key, the same key reportWebviewHookFail
        // uses, not under KEY_HOOKFAIL_CODE.
        properties.put(KEY_HOOKFAIL_WEBVIEW_CODE, hookcode);
        report(Log.WARN, TAG, ERRORCODE_REPORTHOOKFAILREALLY,
                "Hook fail really!!", event, properties);
    }

    public static void reportWebviewHookFail(String libwebview, String reason, int hookcode) {
        String event = HttpDnsEvent.HttpDNS_WEBVIEWHOOK_FAIL.toString();
        Properties properties = new Properties();
        properties.put(KEY_LIBWEBVIEW_PATH, libwebview == null ? "" : libwebview);
        properties.put(KEY_HOOKFAIL_REASON, reason == null ? "" : reason);
        properties.put(KEY_HOOKFAIL_WEBVIEW_CODE, hookcode);
        report(Log.WARN, TAG, ERRORCODE_REPORTWEBVIEWHOOKFAIL,
                "webview Hook fail!!", event, properties);
    }

    /**
     * Takes no arguments. It still passes an empty, non-null Properties, so a reporter can iterate
     * it without a null check.
     */
    public static void reportGaiExceptionNotFound() {
        String event = HttpDnsEvent.HttpDNS_GAIEXCEPTION_NOT_FOUND.toString();
        Properties properties = new Properties();
        report(Log.WARN, TAG, ERRORCODE_REPORTGAIEXCEPTIONNOTFOUND,
                "GaiException not found!! ", event, properties);
    }

    /**
     * Replaces the sink for every later report from every caller. Passing null does not turn
     * reporting off; report() falls back to the default reporter.
     */
    public static void setReporter(HttpDNS.Reporter reporter) {
        ReportHelper.sReporter = reporter;
    }
}
