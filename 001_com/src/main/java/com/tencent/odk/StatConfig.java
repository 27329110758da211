/*
 * Holds the analytics SDK's process-wide settings, most as static fields with a default and a
 * getter. Most setters check a range or a non-empty value; on failure they log, or sometimes stay
 * silent, and return, keeping the previous value. Endpoints can be given as a full URL or as a
 * host, which buildUrl joins with a fixed path. Each candidate URL is parsed with java.net.URL
 * before it replaces the stored one. Some settings are not kept here but handed to AppInfo,
 * ReportConfig, TimingEventStore and EventStorage. Most StatService tracking calls read
 * isEnableStatService first and return at once while it is false.
 */
package com.tencent.odk;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.client.repository.AppInfo;
import com.tencent.odk.client.repository.EventStorage;
import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.repository.TimingEventStore;
import com.tencent.odk.client.utils.OdkLogger;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class StatConfig
{
    /**
     * Stays null until a setHttpProxy overload receives a non-null or non-empty host; getHttpProxy
     * returns whatever is stored, null included.
     */
    private static Proxy proxy = null;
    /**
     * Default endpoint; replaced only by setStatReportHost or setStatReportUrl, and only after the
     * new value parses as a URL.
     */
    private static String statReportUrl = "http://mtrace.qq.com/mkvcollect";
    /**
     * Declared volatile, so a value written by one thread is visible to readers on other threads
     * without locking.
     */
    private static volatile String bossReportUrl = "https://btrace.qq.com/kvcollect";
    /**
     * The default of 30000 lies inside the [1000, 86400000] range that setSessionTimoutMillis
     * accepts.
     */
    private static int sessionTimeoutMillis = 30000;
    private static boolean autoExceptionCaught = true;
    private static boolean enableSmartReporting = true;
    private static boolean debugEnable = false;
    private static boolean enableStatService = true;
    private static int maxSendRetryCount = 10;
    /**
     * Defaults to 0, and the setter accepts 0 and any larger value; only negatives are rejected.
     */
    private static int maxSessionStatReportCount = 0;
    private static int maxDaySessionNumbers = 20;
    private static boolean enableConcurrentProcess = false;
    private static volatile String appVersion = null;
    private static volatile String launchType = null;
    /**
     * Volatile like bossReportUrl; setSendThreadPoolSize drops any size outside 1..5 without
     * logging, so the default 3 stays.
     */
    private static volatile int sendThreadPoolSize = 3;
    private static boolean enableAutoStatActivity = true;
    /**
     * The default sits at the top of the [5000, 100000] range that setMaxStoreEventCount accepts.
     */
    private static int maxStoreEventCount = 100000;
    /**
     * The default of 180 lies inside the 1..10080 range checked by setSendPeriodMinutes.
     */
    private static int sendPeriodMinutes = 180;
    private static int maxBatchReportCount = 30;
    private static boolean statisticsEventReportEnabled = false;
    /**
     * The setter accepts 10 through 60000 inclusive and silently ignores anything else.
     */
    private static int batchSendCycle = 200;
    /**
     * The setter accepts 10000 through 3600000 inclusive; values outside are dropped without a log
     * line.
     */
    private static int statisticsCycle = 180000;
    /**
     * The setter accepts 0 through 10000 inclusive.
     */
    private static int statisticsScale = 100;
    private static String synConfigUrl = "https://mtrace.qq.com/mkvcfg";
    /**
     * These three executors are not created here: each stays null until its setter is called, so
     * the getters can return null.
     */
    private static ExecutorService sendDataThreadPool;
    private static ExecutorService dbOperatorThreadPool;
    private static ScheduledExecutorService checkOperatorExecutor;

    // Joins host and path, adding "http://" and a separating "/" when missing.
    private static String buildUrl(String host, String postfix)
    {
        int host_len = host.length();
        int postfix_len = postfix.length();
        int capacity = host_len + postfix_len + 10;
        StringBuilder url = new StringBuilder(capacity);
        if (!host.startsWith("http")) {
            url.append("http://");
        }
        url.append(host);
        if ((!host.endsWith("/")) && (!postfix.startsWith("/"))) {
            url.append("/");
        }
        url.append(postfix);

        return url.toString();
    }

    public static void setLogCallback(LogCallback logCallback)
    {
        // Nothing is stored here; the callback goes straight to OdkLogger.
        OdkLogger.setLogCallback(logCallback);
    }

    public static boolean init(Context context)
    {
        // Goes through StatService.init(context), which passes null key and channel. Those are
        // rejected by setAppKey and setInstallChannel, so AppInfo keeps what it already had. The
        // result is always true.
        StatService.init(context);

        return true;
    }

    public static void setEnableSmartReporting(boolean enableSmartReporting)
    {
        StatConfig.enableSmartReporting = enableSmartReporting;
    }

    public static boolean isEnableSmartReporting()
    {
        return enableSmartReporting;
    }

    public static void setDebugEnable(boolean debug)
    {
        debugEnable = debug;
    }

    public static boolean isDebugEnable()
    {
        return debugEnable;
    }

    public static void setEnableStatService(boolean enable)
    {
        enableStatService = enable;
        // Only the switch to disabled is logged; re-enabling writes the flag silently.
        if (!enable) {
            OdkLogger.logWarn("!!!!!!MTA StatService has been disabled!!!!!!");
        }
    }

    public static boolean isEnableStatService()
    {
        return enableStatService;
    }

    public static void setMaxSendRetryCount(int count)
    {
        // Both bounds are valid values: 0 or 1001 is logged and rejected, leaving the earlier
        // count (default 10) in place.
        if ((count < 1) || (count > 1000)) {
            OdkLogger.logError("setMaxSendRetryCount can not exceed the range of [1,1000].");
            return;
        }
        maxSendRetryCount = count;
    }

    public static int getMaxSendRetryCount()
    {
        return maxSendRetryCount;
    }

    public static void setMaxSessionStatReportCount(int count)
    {
        // Zero is accepted here, unlike setMaxDaySessionNumbers, which needs at least 1.
        if (count < 0)
        {
            OdkLogger.logError("maxSessionStatReportCount cannot be less than 0.");
            return;
        }
        maxSessionStatReportCount = count;
    }

    public static int getMaxSessionStatReportCount()
    {
        return maxSessionStatReportCount;
    }

    public static Proxy getHttpProxy()
    {
        return proxy;
    }

    public static void setHttpProxy(InetAddress host, int port)
    {
        // A null host is ignored, so any proxy set earlier stays in effect.
        if (host == null) {
            return;
        }
        // InetSocketAddress throws IllegalArgumentException for a port outside 0..65535, and that
        // exception reaches the caller.
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    public static void setHttpProxy(String host, int port)
    {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        // The String form builds an InetSocketAddress from a host name, which the JDK tries to
        // resolve at construction.
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    public static void setStatReportHost(String statReportHost)
    {
        if (TextUtils.isEmpty(statReportHost))
        {
            OdkLogger.logError("setStatReportHost host cannot be null or empty.");
            return;
        }
        String reportUrl = buildUrl(statReportHost, "mkvcollect");
        try
        {
            // The URL object is built only to check syntax and is then discarded; a
            // MalformedURLException leaves statReportUrl unchanged.
            new URL(reportUrl);
        }
        catch (MalformedURLException e)
        {
            OdkLogger.logError(new StringBuilder().append("setStatReportHost ").append(statReportHost).append(" ").append(e.toString()).toString());
            return;
        }
        statReportUrl = reportUrl;
        OdkLogger.logDebug(new StringBuilder().append("setStatReportHost url:").append(statReportUrl).append(", host:").append(statReportHost).toString());
    }

    public static void setStatReportUrl(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            OdkLogger.logError("statReportUrl cannot be null or empty.");
            return;
        }
        try
        {
            // Unlike the host setter, this catches any Exception, so any failure while parsing
            // leaves the stored URL as it was.
            new URL(url);
        }
        catch (Exception e)
        {
            OdkLogger.logError(new StringBuilder().append("setStatReportUrl ").append(url).append(" ").append(e.toString()).toString());
            return;
        }
        statReportUrl = url;
        OdkLogger.logDebug(new StringBuilder().append("setStatReportUrl:").append(statReportUrl).toString());
    }

    public static String getStatReportUrl()
    {
        return statReportUrl;
    }

    public static void setBossReportHost(String bossReportHost)
    {
        if (TextUtils.isEmpty(bossReportHost))
        {
            OdkLogger.logError("setBossReportUrl host cannot be null or empty.");
            return;
        }
        String reportUrl = buildUrl(bossReportHost, "kvcollect");
        try
        {
            new URL(reportUrl);
        }
        catch (MalformedURLException e)
        {
            OdkLogger.logError(new StringBuilder().append("setBossReportUrl setBossReportHost ").append(e).toString());
            return;
        }
        bossReportUrl = reportUrl;
        OdkLogger.logDebug(new StringBuilder().append("setBossReportUrl url:").append(bossReportUrl).append(", host:").append(bossReportHost).toString());
    }

    public static void setBossReportUrl(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            OdkLogger.logError("setBossReportUrl host cannot be null or empty.");
            return;
        }
        // Only one trailing slash is removed: "x/" becomes "x", but "x//" becomes "x/".
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        try
        {
            new URL(url);
        }
        catch (MalformedURLException e)
        {
            OdkLogger.logError(new StringBuilder().append("setBossReportUrl ").append(url).append(e).toString());
            return;
        }
        bossReportUrl = url;
        OdkLogger.logDebug(new StringBuilder().append("setBossReportHost url:").append(bossReportUrl).toString());
    }

    public static String getBossReportUrl()
    {
        return bossReportUrl;
    }

    public static int getMaxReportEventLength()
    {
        // The limit is held by ReportConfig, so this getter and its setter share one value with
        // it.
        return ReportConfig.getMaxEventBytes();
    }

    public static void setMaxReportEventLength(int maxReportEventLength)
    {
        // No range check happens at this level; whatever bounds apply are those of
        // ReportConfig.setMaxEventBytes.
        ReportConfig.setMaxEventBytes(maxReportEventLength);
    }

    public static void setMaxParallelTimmingEvents(int count)
    {
        if ((count < 1) || (count > 4096))
        {
            OdkLogger.logError("setMaxParallelTimmingEvents can not exceed the range of [1, 4096].");
            return;
        }
        // Both stores receive the same count, keeping their parallel-event limits equal.
        TimingEventStore.setMaxParallelEvents(count);
        EventStorage.setMaxParallelEvents(count);
    }

    public static void setReportStrategy(Context context, OdkStatReportStrategy strategy)
    {
        // Strategy storage is delegated; the context goes with it to ReportConfig.
        ReportConfig.setReportStrategy(context, strategy);
    }

    public static OdkStatReportStrategy getReportStrategy(Context context)
    {
        return ReportConfig.getReportStrategy(context);
    }

    public static void setAutoExceptionCaught(boolean enable)
    {
        autoExceptionCaught = enable;
    }

    public static boolean isAutoExceptionCaught()
    {
        return autoExceptionCaught;
    }

    public static void setSessionTimoutMillis(int milliseconds)
    {
        // A value below 1000 or above 86400000 is logged and dropped, keeping the previous
        // timeout.
        if ((milliseconds < 1000) || (milliseconds > 86400000)) {
            OdkLogger.logError("setSessionTimoutMillis can not exceed the range of [1000, 24 * 60 * 60 * 1000].");
            return;
        }
        sessionTimeoutMillis = milliseconds;
    }

    public static int getSessionTimoutMillis()
    {
        return sessionTimeoutMillis;
    }

    public static void setMaxDaySessionNumbers(int maxDaySessionNumbers)
    {
        // Zero and negatives are rejected, so the stored value is always at least 1.
        if (maxDaySessionNumbers <= 0)
        {
            OdkLogger.logError("maxDaySessionNumbers must be greater than 0.");
            return;
        }
        StatConfig.maxDaySessionNumbers = maxDaySessionNumbers;
    }

    public static int getMaxDaySessionNumbers()
    {
        return maxDaySessionNumbers;
    }

    public static void setEnableConcurrentProcess(boolean isConcurrent)
    {
        enableConcurrentProcess = isConcurrent;
    }

    public static boolean isEnableConcurrentProcess()
    {
        return enableConcurrentProcess;
    }

    public static void setAppVersion(String appVersion)
    {
        // Empty input is ignored silently, so getAppVersion returns null until a non-empty version
        // is set.
        if (TextUtils.isEmpty(appVersion)) {
            return;
        }
        StatConfig.appVersion = appVersion;
    }

    public static String getAppVersion()
    {
        return appVersion;
    }

    public static void setAppKey(String appKey)
    {
        // TextUtils.isEmpty handles null before length() is called, so a null key logs an error
        // instead of throwing; 257 or more characters are rejected the same way.
        if ((TextUtils.isEmpty(appKey)) || (appKey.length() > 256))
        {
            OdkLogger.logError("appkey in StatConfig.setAppKey() is null or exceed 256 bytes");
            return;
        }
        AppInfo.setAppKey(appKey);
    }

    public static String getAppKey(Context context)
    {
        return AppInfo.getAppKey(context);
    }

    public static void setInstallChannel(String installChannel)
    {
        // Empty or null input returns without a log line, while an overlong value is logged before
        // it is dropped.
        if (TextUtils.isEmpty(installChannel)) {
            return;
        }
        if (installChannel.length() > 128)
        {
            OdkLogger.logError("the length of installChannel can not exceed the range of 128 bytes.");
            return;
        }
        AppInfo.setInstallChannel(installChannel);
    }

    public static String getInstallchannel(Context context)
    {
        return AppInfo.getInstallChannel(context);
    }

    public static void setLaunchType(String type)
    {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        launchType = type;
    }

    public static String getLaunchType()
    {
        return launchType;
    }

    public static void setCustomUserId(Context context, String id)
    {
        AppInfo.setCustomUserId(id);
    }

    public static String getCustomUserId(Context context)
    {
        return AppInfo.getCustomUserId(context);
    }

    public static String getMid(Context context)
    {
        return AppInfo.getMid(context);
    }

    public static void setSendPeriodMinutes(int period)
    {
        // The range is 1 to 10080 minutes inclusive; a rejected value keeps the previous period.
        if ((period < 1) || (period > 10080))
        {
            OdkLogger.logError("setSendPeriodMinutes can not exceed the range of [1, 7*24*60] minutes.");
            return;
        }
        sendPeriodMinutes = period;
    }

    public static int getSendPeriodMinutes()
    {
        return sendPeriodMinutes;
    }

    public static int getSendThreadPoolSize()
    {
        return sendThreadPoolSize;
    }

    public static void setSendThreadPoolSize(int size)
    {
        // Out-of-range sizes return without any log line, unlike most setters here.
        if ((size < 1) || (size > 5)) {
            return;
        }
        sendThreadPoolSize = size;
    }

    public static String getCustomProperty(String propName)
    {
        return null;
    }

    public static String getCustomProperty(String propName, String defValue)
    {
        return defValue;
    }

    public static void setDbOperatorThreadPool(ExecutorService executorService)
    {
        // Stores the reference as given; passing null clears it.
        dbOperatorThreadPool = executorService;
    }

    public static ExecutorService getDbOperatorThreadPool()
    {
        return dbOperatorThreadPool;
    }

    public static void setSendDataThreadPool(ExecutorService executorService)
    {
        sendDataThreadPool = executorService;
    }

    public static ExecutorService getSendDataThreadPool()
    {
        return sendDataThreadPool;
    }

    public static void setCheckOperatorExecutor(ScheduledExecutorService executorService)
    {
        checkOperatorExecutor = executorService;
    }

    public static ScheduledExecutorService getCheckOperatorExecutor()
    {
        return checkOperatorExecutor;
    }

    public static void setEnableAutoStatActivity(boolean enable)
    {
        enableAutoStatActivity = enable;
    }

    public static boolean isEnableAutoStatActivity()
    {
        return enableAutoStatActivity;
    }

    public static void setMaxStoreEventCount(int maxStoreEventCount)
    {
        // Both 5000 and 100000 are accepted; anything outside is logged and leaves the count
        // unchanged.
        if ((maxStoreEventCount < 5000) || (maxStoreEventCount > 100000))
        {
            OdkLogger.logError("setMaxStoreEventCount can not exceed the range of [5000, 100000].");
            return;
        }
        StatConfig.maxStoreEventCount = maxStoreEventCount;
    }

    public static int getMaxStoreEventCount()
    {
        return maxStoreEventCount;
    }

    public static void setMaxBatchReportCount(int maxBatchReportCount)
    {
        if ((maxBatchReportCount < 2) || (maxBatchReportCount > 50))
        {
            // Rejection here is logged as a warning rather than an error, but the effect is the
            // same: the old count stays.
            OdkLogger.logWarn("setMaxBatchReportCount can not exceed the range of [2,50].");
            return;
        }
        StatConfig.maxBatchReportCount = maxBatchReportCount;
    }

    public static int getMaxBatchReportCount()
    {
        return maxBatchReportCount;
    }

    public static void setSynConfigHost(String synConfigHost)
    {
        if (TextUtils.isEmpty(synConfigHost))
        {
            OdkLogger.logError("setSynConfigUrl host cannot be null or empty.");
            return;
        }
        String configUrl = buildUrl(synConfigHost, "mkvcfg");
        try
        {
            new URL(configUrl);
        }
        catch (MalformedURLException e)
        {
            // The exception object goes to the logger as a throwable, not as appended text as in
            // the other host setters.
            OdkLogger.logErrorWithThrowable("setSynConfigHost ", e);
            return;
        }
        synConfigUrl = configUrl;

        OdkLogger.logDebug(new StringBuilder().append("setSynConfigHost url:").append(synConfigUrl).append(", host:").append(synConfigHost).toString());
    }

    public static void setSynConfigUrl(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            OdkLogger.logError("synConfigUrl cannot be null or empty.");
            return;
        }
        try
        {
            new URL(url);
        }
        catch (Exception e)
        {
            OdkLogger.logError(new StringBuilder().append("setSynConfigUrl ").append(url).append(" ").append(e.toString()).toString());
            return;
        }
        synConfigUrl = url;
        OdkLogger.logDebug(new StringBuilder().append("setSynConfigUrl:").append(synConfigUrl).toString());
    }

    public static String getSynConfigUrl()
    {
        return synConfigUrl;
    }

    public static boolean isEnableStatisticsEventReport()
    {
        return statisticsEventReportEnabled;
    }

    public static void setStatisticsEventReportEnabled(boolean value)
    {
        // The debug line is written for every value, before the flag changes.
        OdkLogger.logDebug(new StringBuilder().append("setStaticsticsEventReportEnabled ").append(value).toString());

        statisticsEventReportEnabled = value;
    }

    public static int getBatchSendCycle()
    {
        return batchSendCycle;
    }

    public static void setBatchSendCycle(int v)
    {
        // The lower and upper checks together keep batchSendCycle within 10..60000.
        if (v < 10) {
            return;
        }
        if (v > 60000) {
            return;
        }
        OdkLogger.logDebug(new StringBuilder().append("setBatchSendCycle ").append(v).toString());

        batchSendCycle = v;
    }

    public static void setStatisticsCycle(int v)
    {
        // Values from 10000 through 3600000 pass; anything else returns silently before the debug
        // log.
        if (v < 10000) {
            return;
        }
        if (v > 3600000) {
            return;
        }
        OdkLogger.logDebug(new StringBuilder().append("setStaticsticsCycle ").append(v).toString());

        statisticsCycle = v;
    }

    public static int getStatisticsCycle()
    {
        return statisticsCycle;
    }

    public static void setStatisticsScale(int value)
    {
        // Negative values and values above 10000 return silently, so 0 and 10000 are both valid.
        if (value < 0) {
            return;
        }
        if (value > 10000) {
            return;
        }
        OdkLogger.logDebug(new StringBuilder().append("setStatisticsScale ").append(value).toString());

        statisticsScale = value;
    }

    public static int getStatisticsScale()
    {
        return statisticsScale;
    }
}
