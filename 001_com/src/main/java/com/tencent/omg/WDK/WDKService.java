/*
 * Static entry point that passes app statistics calls to StatService after first making sure
 * StatConfig holds a report URL. That URL is kept in the shared field chooseUrl: either the caller
 * sets it, or the first tracked call picks it from the app key that StatConfig returns, and after
 * that it is reused and not chosen again. If WDKConfig reports that a GUID domain is set, event
 * calls add the GUID from GuidClient to their data, and onResume and onPause send a GUID report
 * with the statistics MID. Unless a report URL has been set first, an app key must be set before
 * any call that resolves the URL, or that call throws a RuntimeException. The GUID helpers call
 * GuidClient.useAppKey before each use of the client.
 */
package com.tencent.omg.WDK;

import android.content.Context;

import com.tencent.oma.push.guid.GuidCallBack;
import com.tencent.oma.push.guid.GuidClient;
import com.tencent.oma.push.guid.GuidReportCallBack;
import com.tencent.oma.push.guid.GuidSdkException;
import com.tencent.odk.StatConfig;
import com.tencent.odk.StatService;

import java.util.Map;
import java.util.Properties;

public class WDKService {

    private static final String DEFAULT_URL = "http://omgmta.qq.com:80/mstat/report";
    private static final String VIDEO_APHONE_APPKEY = "AES1V77ZTU79";
    private static final String VIDEO_IPHONE_APPKEY = "I4RKYJ9NR152";
    private static final String VIDEO_URL = "http://omgmta1.qq.com:80/mstat/report";
    private static final String VIDEO_TV_APPKEY = "ACJR7JT12C16";
    private static final String VIDEO_TV_URL = "http://omgmta.play.t002.ottcn.com:80/mstat/report";

    /**
     * Null until a URL is set or chosen; volatile, and written only inside synchronized methods
     * that lock on the class, so the lazy choice and an explicit set never overlap.
     */
    private static volatile String chooseUrl = null;

    public WDKService() {
    }

    /**
     * The domain is wrapped in the http scheme, port 80 and the /mstat/report path, then handled
     * like any explicit URL.
     */
    public static synchronized void setReportDomain(String domain) {
        setReportUrl("http://" + domain + ":80/mstat/report");
    }

    public static synchronized void setReportUrl(String url) {
        // A null URL throws before chooseUrl or StatConfig are touched, so the earlier URL stays
        // in effect.
        if (url == null) {
            throw new RuntimeException("report url is null");
        } else {
            // Once stored, this URL also overrides the app-key choice, because
            // setReportUrl(Context) only chooses when chooseUrl is null.
            chooseUrl = url;
            StatConfig.setStatReportUrl(url);
        }
    }

    private static synchronized void setReportUrl(Context context) {
        // The choice is made once; later calls only set the stored URL in StatConfig again.
        if (chooseUrl == null) {
            String appkey = StatConfig.getAppKey(context);
            if (appkey != null && !appkey.isEmpty()) {
                // The first two keys share one endpoint (the value of VIDEO_URL), the third uses
                // the value of VIDEO_TV_URL, and any other non-empty key gets the value of
                // DEFAULT_URL.
                if (appkey.equals("AES1V77ZTU79") || appkey.equals("I4RKYJ9NR152")) {
                    chooseUrl = "http://omgmta1.qq.com:80/mstat/report";
                } else if (appkey.equals("ACJR7JT12C16")) {
                    chooseUrl = "http://omgmta.play.t002.ottcn.com:80/mstat/report";
                } else {
                    chooseUrl = "http://omgmta.qq.com:80/mstat/report";
                }
            } else {
                // A null or empty key with no URL set fails here, so every tracking call that
                // resolves the URL throws until an app key or a report URL is configured.
                throw new RuntimeException("appkey is null");
            }
        }

        StatConfig.setStatReportUrl(chooseUrl);
    }

    public static void onCreate() {
    }

    public static void onResume(Context context) {
        setReportUrl(context);
        // Session statistics are recorded before any GUID work, so a GUID failure cannot stop
        // them.
        StatService.onResume(context);
        if (WDKConfig.isGuidInUse()) {
            try {
                // "0" is treated as "no GUID yet", and in that case no GUID report is sent; a
                // GuidSdkException from the lookup is ignored, so onResume never fails because of
                // the GUID SDK.
                if (!getGuid(context).equals("0")) {
                    GuidClient guidClient = GuidClient.getInstance();
                    GuidClient.useAppKey();
                    guidClient.reportAsync(context, StatConfig.getMid(context), (Properties)null, (GuidReportCallBack)null);
                }
            } catch (GuidSdkException e) {
                ;
            }
        }

    }

    public static void onPause(Context context) {
        setReportUrl(context);
        StatService.onPause(context);
        // Unlike onResume, this sends the GUID report without first checking that a GUID exists;
        // reportAsync throws no checked exception here, so no catch is needed.
        if (WDKConfig.isGuidInUse()) {
            GuidClient guidClient = GuidClient.getInstance();
            GuidClient.useAppKey();
            guidClient.reportAsync(context, StatConfig.getMid(context), (Properties)null, (GuidReportCallBack)null);
        }

    }

    /**
     * Returns a new array with the GUID added as the last element, for example ["k","v"] with GUID
     * g gives ["k","v","g"]. A null or empty input gives an empty array, and without a usable GUID
     * (null, "0" or an exception) the input comes back unchanged.
     */
    private static String[] insertGuid(Context context, String[] keyValues) {
        if (WDKConfig.isGuidInUse()) {
            setReportUrl(context);
            GuidClient guidClient = GuidClient.getInstance();
            String guid = null;
            try {
                // The client is used here without calling GuidClient.useAppKey first, unlike in
                // the public getGuid methods.
                guid = guidClient.getGuid(context);
            } catch (GuidSdkException e) {
                ;
            }

            if (guid != null && !guid.equals("0")) {
                if (keyValues != null && keyValues.length > 0) {
                    String[] dest = new String[keyValues.length + 1];
                    System.arraycopy(keyValues, 0, dest, 0, keyValues.length);
                    dest[dest.length - 1] = guid;
                    return dest;
                }

                return new String[0];
            } else {
                return keyValues;
            }
        } else {
            return keyValues;
        }
    }

    /**
     * Changes the caller's Properties object in place under the key "omaid"; a null object, or no
     * usable GUID, leaves nothing changed.
     */
    private static void insertGuid(Context context, Properties properties) {
        if (WDKConfig.isGuidInUse()) {
            setReportUrl(context);
            GuidClient guidClient = GuidClient.getInstance();
            String guid = null;

            try {
                guid = guidClient.getGuid(context);
            } catch (GuidSdkException e) {
                ;
            }

            if (guid != null && !guid.equals("0")) {
                if (properties != null) {
                    properties.put("omaid", guid);
                }
            }
        }

    }

    public static void trackCustomEvent(Context context, String key, Properties properties) {
        setReportUrl(context);
        insertGuid(context, properties);
        StatService.trackCustomKVEvent(context, key, properties);
    }

    /**
     * The varargs array that reaches StatService may be a new array from insertGuid, so the
     * caller's array is never extended.
     */
    public static void trackCustomEvent(Context context, String key, String... pairValues) {
        setReportUrl(context);
        StatService.trackCustomEvent(context, key, insertGuid(context, pairValues));
    }

    public static void trackCustomBeginEvent(Context context, String key, String... pairValues) {
        setReportUrl(context);
        StatService.trackCustomBeginEvent(context, key, insertGuid(context, pairValues));
    }

    public static void trackCustomEndEvent(Context context, String key, String... pairValues) {
        setReportUrl(context);
        StatService.trackCustomEndEvent(context, key, insertGuid(context, pairValues));
    }

    public static void trackCustomBeginKVEvent(Context context, String key, Properties properties) {
        setReportUrl(context);
        insertGuid(context, properties);
        StatService.trackCustomBeginKVEvent(context, key, properties);
    }

    public static void trackCustomEndKVEvent(Context context, String key, Properties properties) {
        setReportUrl(context);
        insertGuid(context, properties);
        StatService.trackCustomEndKVEvent(context, key, properties);
    }

    public static void trackAppDebugLog(Context context, int level, String fileName, String funcName, String logMsg) {
        setReportUrl(context);
        // Properties is a Hashtable, so a null fileName, funcName or logMsg throws
        // NullPointerException before anything is sent.
        Properties pro = new Properties();
        pro.setProperty("level", Integer.toString(level));
        pro.setProperty("fileName", fileName);
        pro.setProperty("funcName", funcName);
        pro.setProperty("logMsg", logMsg);
        insertGuid(context, pro);
        // Every debug log is sent as the same custom event name, with the level and source details
        // as its properties, plus the GUID when there is one.
        StatService.trackCustomKVEvent(context, "appdebug_event", pro);
    }

    public static void startNewSession(Context context) {
        setReportUrl(context);
        StatService.startNewSession(context);
    }

    public static void reportError(Context context, String message) {
        setReportUrl(context);
        StatService.reportError(context, message);
    }

    public static void reportException(Context context, Throwable error) {
        setReportUrl(context);
        StatService.reportException(context, error);
    }

    /**
     * Sent without resolving the report URL, so it uses whatever URL StatConfig already holds.
     */
    public static void reportQQ(Context context, String qq) {
        StatService.reportQQ(context, qq);
    }

    public static void reportAppMonitorStat(Context context, WDKAppMonitorStat stat) {
        setReportUrl(context);
        StatService.reportAppMonitorStat(context, stat);
    }

    /**
     * Also does not resolve the report URL first. The statistics SDK commits all the events it
     * holds in memory, whatever maxNumber.
     */
    public static void commitEvents(Context context, int maxNumber) {
        StatService.commitAllEventsInMem(context, null);
    }

    public static void testSpeed(Context context, Map<String, Integer> map) {
        setReportUrl(context);
        StatService.testSpeed(context, map);
    }

    public static void testSpeed(Context context) {
        setReportUrl(context);
        StatService.testSpeed(context);
    }

    public static void initGuidService(Context context, String serviceUrl) throws GuidSdkException {
        // the app key is taken from StatConfig; serviceUrl is not used
        String appKey = StatConfig.getAppKey(context);
        GuidClient guidClient = GuidClient.getInstance();
        GuidClient.useAppKey();
        // The app key comes from StatConfig, so StatConfig must have it before this call or init
        // receives null.
        guidClient.init(context, appKey);
    }

    /**
     * Returns the GUID client's value unchanged; onResume and insertGuid treat "0" and null as
     * having no GUID.
     */
    public static String getGuid(Context pContext) throws GuidSdkException {
        GuidClient guidClient = GuidClient.getInstance();
        GuidClient.useAppKey();
        return guidClient.getGuid(pContext);
    }

    public static void getGuid(Context pContext, GuidCallBack callBack) throws GuidSdkException {
        GuidClient guidClient = GuidClient.getInstance();
        GuidClient.useAppKey();
        guidClient.getGuid(pContext, callBack);
    }

    public static void registerGuid(Context context, String appKey) throws GuidSdkException {
        GuidClient guidClient = GuidClient.getInstance();
        GuidClient.useAppKey();
        // The GUID is tied to the statistics SDK's MID for this device, which StatConfig looks up
        // at call time.
        guidClient.registerGuid(context, appKey, StatConfig.getMid(context));
    }
}
