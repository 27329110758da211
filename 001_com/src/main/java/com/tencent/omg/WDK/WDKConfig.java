/*
 * Static configuration front for two SDKs: most setters pass straight to the statistics SDK's
 * StatConfig, the rest go to the GUID SDK's GuidConfig or GuidClient, and setDebugEnable updates
 * both. Report URL settings also go through WDKService, which remembers the chosen URL so that its
 * own app-key-based choice is skipped. setGuidDomain raises a flag that WDKService reads through
 * isGuidInUse, and every GUID step in WDKService depends on that flag. The class holds no other
 * state, so the order of calls matters only through what the SDKs themselves keep.
 */
package com.tencent.omg.WDK;

import android.content.Context;

import com.tencent.oma.push.guid.GuidClient;
import com.tencent.oma.push.guid.GuidConfig;
import com.tencent.oma.push.guid.Mode;
import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;

public class WDKConfig {
    public static final int TRACE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARNING = 3;
    public static final int FATAL = 4;
    public static final int APP_LAUNCH = 4;
    public static final int DEVELOPER = 5;
    public static final int PERIOD = 6;
    /**
     * Values passed to setStatSendStrategy are used as OdkStatReportStrategy ordinals, not as codes.
     */
    public static final int BATCH = 3;
    public static final int INSTANT = 1;
    public static final int ONLY_WIFI = 2;
    /**
     * Set only by setGuidDomain and never cleared, so GUID handling in WDKService stays on for the
     * rest of the process once a domain is given; volatile so that threads calling the tracking
     * methods see the update.
     */
    private static volatile boolean isGuidDomainSet = false;

    /**
     * A single switch turns logging on in both SDKs at once.
     */
    public static void setDebugEnable(boolean enable) {
        StatConfig.setDebugEnable(enable);
        GuidConfig.setDebugEnable(enable);
    }

    public static String getCustomProperty(String key) {
        return StatConfig.getCustomProperty(key);
    }

    public static boolean getDebugSwitch(String key)
    {
        // Reads the property with "0" as the fallback, so a missing key means off.
        String str = StatConfig.getCustomProperty(key, "0");
        // The match is exact: "1" gives true, while "true", " 1" or "01" all give false.
        if ("1".equals(str))
        {
            return true;
        }

        return false;
    }

    public static String getCustomProperty(String key, String defaultValue) {
        return StatConfig.getCustomProperty(key, defaultValue);
    }

    /**
     * Indexes OdkStatReportStrategy.values() by ordinal, so a negative or too large value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void setStatSendStrategy(int strategy) {
        StatConfig.setReportStrategy(null, OdkStatReportStrategy.values()[strategy]);
    }

    public static void setEnableSmartReporting(boolean enable) {
        StatConfig.setEnableSmartReporting(enable);
    }

    public static void setMaxStoreEventCount(int count) {
        StatConfig.setMaxStoreEventCount(count);
    }

    public static void setMaxBatchReportCount(int count) {
        StatConfig.setMaxBatchReportCount(count);
    }

    public static void setAutoExceptionCaught(boolean enable) {
        StatConfig.setAutoExceptionCaught(enable);
    }

    public static void setSendPeriodMinutes(int minutes) {
        StatConfig.setSendPeriodMinutes(minutes);
    }

    public static void setMaxSendRetryCount(int count) {
        StatConfig.setMaxSendRetryCount(count);
    }

    public static void setMaxParallelTimmingEvents(int count) {
        StatConfig.setMaxParallelTimmingEvents(count);
    }

    public static void setInstallChannel(String channel) {
        StatConfig.setInstallChannel(channel);
    }

    public static void setAppKey(String appKey) {
        StatConfig.setAppKey(appKey);
    }

    public static void setEnableStatService(boolean enable) {
        StatConfig.setEnableStatService(enable);
    }

    public static void setMaxSessionStatReportCount(int count) {
        StatConfig.setMaxSessionStatReportCount(count);
    }

    public static void setEnableConcurrentProcess(boolean enable) {
        StatConfig.setEnableConcurrentProcess(enable);
    }

    public static void setCustomUserId(Context context, String userId) {
        StatConfig.setCustomUserId(context, userId);
    }

    /**
     * The MID is looked up but not returned to the caller; WDKService reads it again through
     * StatConfig.getMid when it needs it.
     */
    public static void getMid(Context context) {
        StatConfig.getMid(context);
    }

    /**
     * StatConfig receives the URL first, including a null one, and WDKService.setReportUrl then
     * throws on null; otherwise WDKService stores the URL and sets it in StatConfig a second time.
     */
    public static void setStatReportUrl(String url) {
        StatConfig.setStatReportUrl(url);
        WDKService.setReportUrl(url);
    }

    /**
     * WDKService turns the domain into a full report URL, using the http scheme, port 80 and the
     * same path as its built-in endpoints.
     */
    public static void setStateReportDomain(String domain) {
        WDKService.setReportDomain(domain);
    }

    public static Mode getRunningMode() {
        return GuidConfig.getRunningMode();
    }

    public static void setRunningMode(Mode mode) {
        GuidConfig.setRunningMode(mode);
    }

    /**
     * Setting the domain is the only thing that enables GUID use; calling GuidConfig directly
     * would leave isGuidInUse false.
     */
    public static void setGuidDomain(String domain) {
        GuidConfig.setGuidDomain(domain);
        isGuidDomainSet = true;
    }

    /**
     * Package-private so that only WDKService can check it, before it inserts GUIDs or sends GUID
     * reports.
     */
    static boolean isGuidInUse() {
        return isGuidDomainSet;
    }

    public static String getGuidDomain() {
        return GuidConfig.getGuidDomain();
    }

    public static void setLogReportDomain(String domain) {
        GuidClient.setLogReportDomain(domain);
    }

}
