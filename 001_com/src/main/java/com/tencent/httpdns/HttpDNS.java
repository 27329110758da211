/*
 * Sends host-name lookups made through native hooks to an HTTP-based resolver, falls back to the
 * system resolver, and feeds connect results back into an IP cache. Lookups that enter through the
 * private getaddrinfo-style methods each pick a Delegate and run impl. impl asks HttpDNSService
 * for an address; if it gets a valid one, it calls the native resolver with that IP, and otherwise
 * with the original host. init must run first: it loads the native library, creates the service
 * and sets sInit, which gates the hook switches and the native path setters. Non-blocking connect
 * callbacks track sockets by fd with pooled records and report status and elapsed time to
 * IpCacheManager.
 */
package com.tencent.httpdns;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.tencent.httpdns.utils.LoggerAdapter;
import com.tencent.httpdns.utils.NetworkHandler;
import com.tencent.httpdns.utils.ReportHelper;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HttpDNS {

    /**
     * Built once when the class loads, from the license domain. It ends in '&' so that
     * makeBGPIPRequestUrl can append query parameters directly.
     */
    private static final String DEFAULT_CGI_GLOBAL_CONFIG = "http://" + TvTencentSdk.getmInstance().getLicenseDomain()
            + "/i-tvbin/cfg/get_cfg?tv_cgi_ver=2.0&";
    private static final Object INIT_LOCK = new Object();
    private static HttpDNSService service = null;
    private static boolean sGaiExceptionExist = true;

    /**
     * Volatile so the unlocked first check in init sees a value published inside INIT_LOCK.
     */
    private static volatile boolean sInit = false;


    /**
     * Probes the class name that matches the API level: libcore.io below 21, android.system from
     * 21 on. Any Throwable counts as absent. It then records false and reports once per probe,
     * which turns on impl's retry of failed local lookups.
     */
    private static void checkGaiException() {
        try {
            if (Build.VERSION.SDK_INT < 21) {
                Class.forName("libcore.io.GaiException");
            } else {
                Class.forName("android.system.GaiException");
            }
            sGaiExceptionExist = true;
        } catch (Throwable t) {
            LoggerAdapter.defaultLogger.log(Log.WARN, TAG, "GaiException not found: "
                    + t);
            sGaiExceptionExist = false;
            ReportHelper.reportGaiExceptionNotFound();
        }
    }

    private static native int native_getaddrinfo(boolean isHooked, String host, String hints, int flag,
            int padding);

    private static native int native_android_getaddrinfofornet(boolean isHooked, String host, String hints,
            int flag, int i_netId, int padding1, int padding);

    private static native int native_android_getaddrinfofornetcontext(boolean isHooked, String host,
            String hints, int flag, int i_netId, int padding1, int padding);

    /**
     * 通过jni hook全局connect
     */
    private static native void native_hook_connect();

    /**
     * 通过jni hook全局strcmp
     */
    private static native void native_hook_strcmp();

    private static native String getHookFailMsg();

    private static native int getHookFailCode();

    /**
     * hook所需的so路径
     */
    private static String sLibcPath = "";
    private static String sLibjavacorePath = "";
    private static String sLibrumtimePath = "";
    private static String sLibExternalPath = "";
    private static String sLibwebviewPath = "";
    private static native void native_init_hookcomm_sopath(String libc, String libjavacore, String librumtimePath, String exstr);

    /**
     * 主动hook dns
     */
    private static native int native_hook_dns();

    /**
     * 设置webview的so路径
     *
     * @param libwebview
     */
    private static native void native_init_hookwebview_sopath(String libwebview);

    private static native int native_hook_webview();

    /**
     * impl reads getIpStr with its last lookup argument only to build the local-resolution log
     * line.
     */
    private static native void setIpStr(int paramInt, String paramString);

    private static native String getIpStr(int paramInt);

    /**
     * Used by onNonBlockingConnectEnd to turn the finished socket into status 0 (connected) or -1.
     */
    private static native boolean native_is_connected(int socketFd);

    /**
     * native层是否真正回调过impl，未回调时才上报hook失败.
     */
    private static boolean sIsHookSuccessReally = false;

    /**
     * 是否已经检查并上报过hook失败信息.
     */
    private static boolean sIsReportedHook = false;

    /**
     * Passes every argument unchanged to the fornet variant. toString supplies the label that impl
     * passes to ReportHelper on errors.
     */
    private static final Delegate getaddrinfofornetDelegate = new Delegate() {
        @Override
        public int nativeCall(boolean isHooked, String host, String hints, int flag, int netId, int padding1,
                int padding) {
            return HttpDNS.native_android_getaddrinfofornet(isHooked, host, hints, flag, netId, padding1, padding);
        }

        @Override
        public String toString() {
            return "android_getaddrinfofornet@" + hashCode();
        }
    };

    /**
     * native_getaddrinfo takes no netId or padding1, so this delegate drops those two arguments.
     */
    private static final Delegate getaddrinfoDelegate = new Delegate() {
        @Override
        public int nativeCall(boolean isHooked, String host, String hints, int flag, int netId, int padding1,
                int padding) {
            return HttpDNS.native_getaddrinfo(isHooked, host, hints, flag, padding);
        }

        @Override
        public String toString() {
            return "getaddrinfo@" + hashCode();
        }
    };

    private static final Delegate getaddrinfofornetcontextDelegate = new Delegate() {
        @Override
        public int nativeCall(boolean isHooked, String host, String hints, int flag, int netId, int padding1,
                int padding) {
            return HttpDNS.native_android_getaddrinfofornetcontext(isHooked, host, hints, flag, netId, padding1,
                    padding);
        }

        @Override
        public String toString() {
            return "android_getaddrinfofornetcontext@" + hashCode();
        }
    };

    /**
     * paramInt1 only steers impl (4 skips the HTTP resolver). paramInt2 to paramInt5 become the
     * native flag, netId, padding1 and padding, in that order.
     */
    private static int android_getaddrinfofornet(String host, int paramInt1, String hints, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
        return impl(getaddrinfofornetDelegate, host, paramInt1, hints, paramInt2, paramInt3, paramInt4, paramInt5);
    }

    private static int android_getaddrinfofornetcontext(String host, int paramInt1, String hints, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
        return impl(getaddrinfofornetcontextDelegate, host, paramInt1, hints, paramInt2, paramInt3, paramInt4, paramInt5);
    }

    /**
     * netId and padding1 are filled with 0 because the plain getaddrinfo path has neither.
     */
    private static int getaddrinfo(String host, int paramInt1, String hints, int paramInt2, int paramInt3) {
        return impl(getaddrinfoDelegate, host, paramInt1, hints, paramInt2, 0, 0, paramInt3);
    }

    /**
     * Marks the hook as live, then tries the HTTP resolver. It goes there only when the service
     * exists, the host is non-empty, the host is not the system proxy host, it does not look like
     * an IP, and paramInt1 is not 4. A valid resolved IP is passed to the native call with
     * isHooked true, and that result is returned at once. Every other path, including exceptions,
     * ends in a native lookup of the original host.
     */
    private static int impl(Delegate delegate, String host, int paramInt1, String hints,
            int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
        // Set before any check, so even calls made before init count as proof that the native
        // layer reached Java.
        sIsHookSuccessReally = true;
        long startTime = System.nanoTime();
        boolean isIP = false;
        // A missing service and an empty host are reported separately. Both skip straight to the
        // local lookup below.
        if ((service == null) || (TextUtils.isEmpty(host))) {
            if (service == null) {
                ReportHelper.reportNotInit(host);
            } else {
                ReportHelper.reportHostNull(delegate.toString());
            }
        } else {
            // 代理服务器地址直接走本地解析
            boolean isProxyHost = false;
            // Hosts equal to the http.proxyHost or https.proxyHost system property skip the HTTP
            // resolver and use the system lookup.
            Properties properties = System.getProperties();
            if (properties != null) {
                String httpProxyHost = (String) properties.get("http.proxyHost");
                String httpsProxyHost = (String) properties.get("https.proxyHost");
                isProxyHost = host.equals(httpProxyHost) || host.equals(httpsProxyHost);
            }
            if (!isProxyHost) {
                try {
                    // find() matches anywhere in the string, so any host with an IPv4-looking
                    // substring is treated as an IP literal.
                    isIP = Patterns.IP_ADDRESS.matcher(host).find();
                    String hostStr = null;
                    // flag为4时不走httpdns解析
                    if (!isIP && paramInt1 != 4 && !service.isValidIp(hostStr)) {
                        hostStr = service.resolveHost(host, true);
                    }
                    if (service.isValidIp(hostStr)) {
                        // The resolved IP replaces the host; paramInt2 to paramInt5 pass through
                        // as flag, netId, padding1 and padding.
                        int ret = delegate.nativeCall(true, hostStr, hints, paramInt2, paramInt3, paramInt4, paramInt5);
                        LoggerAdapter.defaultLogger.log(Log.INFO, TAG,
                                "[httpdns] resolve: " + host + "=>" + hostStr + ", ");
                        return ret;
                    }
                    // Resets the clock so the local-DNS log time covers only the fallback lookup,
                    // not the failed HTTP attempt.
                    startTime = System.nanoTime();
                } catch (Exception e) {
                    ReportHelper.reportImplException(delegate.toString(), host, e);
                }
            }
        }

        // Local resolution of the original host, marked as not hooked.
        int ret = delegate.nativeCall(false, host, hints, paramInt2, paramInt3, paramInt4, paramInt5);
        if (paramInt1 != 4 && (ret != 0) && (!sGaiExceptionExist)) {
            LoggerAdapter.defaultLogger.log(Log.INFO,
                    TAG, "gaiException not found.ret=" + ret + ",flag=" + paramInt1);
            ret = delegate.nativeCall(true, "0.0.0.0", hints, paramInt2, paramInt3, paramInt4, paramInt5);
        }
        String logIp = getIpStr(paramInt5);
        // Only name lookups outside flag 4 are logged with their time. Logging errors are caught
        // so they never change ret.
        if (!isIP && paramInt1 != 4) {
            try {
                // If the HTTP attempt threw, startTime is still the entry time, so the figure then
                // includes that attempt.
                long nanos = System.nanoTime() - startTime;
                LoggerAdapter.defaultLogger.log(Log.INFO, TAG,
                        "[localdns] resolve: " + host + "=>" + logIp + ", " + convertNanos(nanos) + "ms");
            } catch (Exception e) {
                LoggerAdapter.defaultLogger.log(Log.WARN, TAG,
                        "impl exception with localdns!!\n" + Log.getStackTraceString(e));
            }
        }

        return ret;
    }

    public static void init(Context context) {
        // Uses the current default logger and a null client name.
        init(context, LoggerAdapter.defaultLogger, null);
    }

    public static void init(Context context, String clientName) {
        init(context, LoggerAdapter.defaultLogger, clientName);
    }

    public static void init(Context context, Logger logger) {
        init(context, logger, null);
    }

    /**
     * Double-checked locking: sInit is read unlocked, then again under INIT_LOCK, so concurrent
     * callers build only one service. Failure to load the library is only logged, so the service
     * is still created and sInit is still set. The library-load message goes to the logger in
     * place before this call, because the new logger is installed afterwards.
     */
    public static void init(Context context, Logger logger, String clientName) {
        if (sInit) {
            return;
        }
        synchronized (INIT_LOCK) {
            if (sInit) {
                return;
            }
            try {
                System.loadLibrary("httpdns");
            } catch (UnsatisfiedLinkError ex) {
                LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "load httpdns so failed.");
            }
            LoggerAdapter.setDefaultLogger(logger);
            NetworkHandler.init(context);
            service = new HttpDNSService(context, clientName);
            // Set before checkGaiException, so impl may run with the flag still at its default of
            // true.
            sInit = true;
            checkGaiException();
        }
    }

    /**
     * 传递hook所需so路径的接口，已初始化时立即传给native层.
     *
     * @param pathLibc libc所在的so路径.
     * @param pathLibJavaCore libjavacore所在的so路径.
     * @param pathRumtime librumtime.so所在的so路径.
     * @param pathLibExternal libExternal.so所在的so路径.
     */
    public static void initHookCommSoPaths(String pathLibc, String pathLibJavaCore, String pathRumtime,
            String pathLibExternal) {
        // Stored even before init, so reportHookOnce can include them in its report. They reach
        // the native layer only when this is called after init; init itself does not forward
        // stored paths.
        sLibcPath = pathLibc;
        sLibjavacorePath = pathLibJavaCore;
        sLibrumtimePath = pathRumtime;
        sLibExternalPath = pathLibExternal;
        if (sInit) {
            native_init_hookcomm_sopath(pathLibc, pathLibJavaCore, pathRumtime, pathLibExternal);
        }
    }

    /**
     * 设置webview的so路径，已初始化时立即传给native层.
     *
     * @param libwebcore
     */
    public static void initHookWebviewSoPath(String libwebcore) {
        // As with the common paths: stored for reporting, and sent to the native layer only after
        // init.
        sLibwebviewPath = libwebcore;
        if (sInit) {
            native_init_hookwebview_sopath(libwebcore);
        }
    }

    /**
     * 主动hook dns.
     */
    public static void enableDnsHook() {
        // Does nothing before init. A native result below 1 is logged as failure, 1 or more as
        // success.
        if (sInit) {
            int result = native_hook_dns();
            if (result < 1) {
                LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "enableDnsHook,failed.");
            } else {
                LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "enableDnsHook,success.");
            }
        }
    }

    /**
     * 如果传入了webview的so路径，可以使用这个接口主动hook.
     */
    public static void enableWebviewHook() {
        // Same gating and result rule as enableDnsHook, for the webview hook.
        if (sInit) {
            int result = native_hook_webview();
            if (result < 1) {
                LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "enableWebviewHook,failed.");
            } else {
                LoggerAdapter.defaultLogger.log(Log.INFO, TAG, "enableWebviewHook,success.");
            }
        }
    }

    /**
     * 由调用方控制何时hook connect.
     */
    public static void enableConnectHook() {
        // No effect before init; the native call gives no result to check.
        if (sInit) {
            native_hook_connect();
        }
    }

    public static void enableStrcmpHook() {
        if (sInit) {
            // No effect before init; like the connect hook, nothing is returned to log.
            native_hook_strcmp();
        }
    }

    public static void setQueryBGPIPListInterval(long millseconds) {
        HttpDNSService.setQueryBGPIPListInterval(millseconds);
    }


    public static void setLogger(Logger logger) {
        LoggerAdapter.setDefaultLogger(logger);
    }

    /**
     * 设置支持解析的域名列表
     */
    public static void setSupportedHost(String[] hosts) {
        // Null is rejected at once. The array is stored by reference in HttpDNSService's static
        // field, so later changes by the caller are visible there.
        if (hosts == null) {
            throw new NullPointerException("hosts should not be null");
        }
        HttpDNSService.sSupportHost = hosts;
    }

    public static void setNetworkChangedHandler(NetworkHandler.INetworkHandler networkHandler,
            long delay) {
        NetworkHandler.setNetworkHandler(networkHandler, delay);
    }


    public static void setReporter(Reporter reporter) {
        ReportHelper.setReporter(reporter);
    }

    public static void notifyNetworkChanged() {
        NetworkHandler.notifyNetworkChanged();
    }

    /**
     * 返回该域名下尚未使用过的IP，需要时先刷新缓存.
     *
     * @param host primary host.
     * @param usedIpsWithComma used IPs separated by comma.
     * @return the ip unused.
     */
    public static String getUnusedIp(String host, String usedIpsWithComma) {
        // The refresh runs in this thread before the pick. It does nothing if init has not created
        // the service.
        if (IpCacheManager.checkIfNeedRefresh(host)) {
            renewCachedIp(host);
        }
        String result = IpCacheManager.getUnusedIp(host, usedIpsWithComma);
        LoggerAdapter.defaultLogger
                .log(Log.INFO, TAG, "getUnusedIp.host=" + host + ",usedips=" + usedIpsWithComma + ",unused=" + result);
        return result;
    }


    /**
     * 设置默认域名及其硬编码的默认ip列表（以;分隔）.
     */
    public static void setHostDefaultIP(String defaultHost, String ip) {
        // Both arguments must be non-empty; otherwise the earlier domain and list stay as they
        // were. Otherwise the list is rebuilt from scratch and every entry starts as unknown. For
        // example, "a;b;" splits into two entries, because split drops trailing empty strings.
        LoggerAdapter.defaultLogger
                .log(Log.INFO, TAG, "setHostDefaultIP, defaultHost:" + defaultHost + ", ip:" + ip);
        if (!TextUtils.isEmpty(defaultHost) && !TextUtils.isEmpty(ip)) {
            sDefaultDomain = defaultHost;
            sDefaultIPlist.clear();
            String[] arr = ip.split(";");
            int size = arr.length;
            for (int i = 0; i < size; i++) {
                DefaultIPItem item = new DefaultIPItem();
                item.ip = arr[i];
                sDefaultIPlist.add(item);
            }
        }
    }

    /**
     * 优先返回缓存的ip；缓存为空且允许时，按状态从默认ip列表中选取.
     */
    public static String getHostDefaultIP(String host, boolean isNoNet) {
        // The fallback runs only when isNoNet is true, the cache is empty, the host contains the
        // default domain as a substring, and the list is non-empty. It picks the first SUCCESS
        // entry, else the first UNKNOWN one. If every entry failed, all are reset to UNKNOWN and
        // the first is returned. For example, [FAILED, SUCCESS] gives the second IP; [FAILED,
        // FAILED] resets both and gives the first.
        String result = "";
        if (!TextUtils.isEmpty(host)) {
            result = IpCacheManager.getIp(host);
            if (isNoNet && TextUtils.isEmpty(result) && !TextUtils.isEmpty(sDefaultDomain) &&
                    host.contains(sDefaultDomain) && sDefaultIPlist.size() > 0) {
                boolean succeed = false;
                for (int i = 0; i < sDefaultIPlist.size(); i++) {
                    if (sDefaultIPlist.get(i).type == DEFAULTIPITEM_STATUS_SUCCESS) {
                        result = sDefaultIPlist.get(i).ip;
                        succeed = true;
                        break;
                    }
                }

                if (!succeed) {
                    for (int i = 0; i < sDefaultIPlist.size(); i++) {
                        if (sDefaultIPlist.get(i).type == DEFAULTIPITEM_STATUS_UNKNOWM) {
                            result = sDefaultIPlist.get(i).ip;
                            succeed = true;
                            break;
                        }
                    }
                }

                if (!succeed) {
                    for (int i = 0; i < sDefaultIPlist.size(); i++) {
                        sDefaultIPlist.get(i).type = DEFAULTIPITEM_STATUS_UNKNOWM;
                    }
                    result = sDefaultIPlist.get(0).ip;
                }
            }
        }

        return result;
    }


    /**
     * 更新默认ip列表中对应ip的状态
     */
    public static void setDefaultIPStatus(String ip, boolean success) {
        // Every entry with an equal IP is updated, so duplicate IPs all change status together. An
        // unknown IP changes nothing.
        if (!TextUtils.isEmpty(ip)) {
            for (int i = 0; i < sDefaultIPlist.size(); i++) {
                DefaultIPItem item = sDefaultIPlist.get(i);
                if (!TextUtils.isEmpty(item.ip) && item.ip.equals(ip)) {
                    if (success) {
                        item.type = DEFAULTIPITEM_STATUS_SUCCESS;
                    } else {
                        item.type = DEFAULTIPITEM_STATUS_FAILED;
                    }
                }
            }
        }
    }


    /**
     * connect结束时，把连接结果和耗时更新到ip缓存
     *
     * @param ip
     * @param port
     * @param timeconsuming
     * @param statusCode
     */
    private static void onConnect(String ip, int port, int statusCode, long timeconsuming) {
        // Exceptions are caught and logged so a cache error never reaches the connect callback's
        // caller.
        try {
            IpCacheManager.update(statusCode, ip, timeconsuming);
        } catch (Exception e) {
            LoggerAdapter.defaultLogger.log(Log.ERROR, TAG, "onConnect exception: " + e);
        }
    }

    /**
     * Recycled NonBlockingConnection records; release keeps at most 128 of them.
     */
    private static ConcurrentLinkedQueue<NonBlockingConnection> pool;
    /**
     * Pending non-blocking connects, keyed by socket fd, from begin until end or error removes
     * them.
     */
    static final Map<Integer, NonBlockingConnection> nonBlockingConnections;

    private static void onNonBlockingConnectBegin(int socketFd, String ip, int port) {
        // A second begin on the same fd replaces the earlier record in the map without sending it
        // back to the pool.
        NonBlockingConnection conn = NonBlockingConnection.acquire(socketFd, ip, port);
        nonBlockingConnections.put(Integer.valueOf(socketFd), conn);
    }

    private static void onNonBlockingConnectEnd(int socketFd) {
        // The time is taken before the lookup, so elapsed time is end minus the start stamped in
        // acquire, in nanoseconds.
        long endTime = System.nanoTime();
        NonBlockingConnection conn = nonBlockingConnections.remove(Integer.valueOf(socketFd));
        // An fd with no begin record (or one already finished) is ignored.
        if (conn != null) {
            int statusCode = 0;
            if (native_is_connected(socketFd)) {
                statusCode = 0;
            } else {
                statusCode = -1;
            }
            onConnect(conn.ip, conn.port, statusCode, endTime - conn.start);
            NonBlockingConnection.release(conn);
        }
    }

    private static void onNonBlockingConnectError(int socketFd) {
        long endTime = System.nanoTime();
        NonBlockingConnection conn = nonBlockingConnections.remove(Integer.valueOf(socketFd));
        // An error always reports status -1 with the elapsed time, then returns the record to the
        // pool.
        if (conn != null) {
            onConnect(conn.ip, conn.port, -1, endTime - conn.start);
            NonBlockingConnection.release(conn);
        }
    }

    public static void refreshCache() {
        if (service != null) {
            service.refreshCache();
        }
    }

    public static void renewCachedIp(String host) {
        if (service != null) {
            service.renewCacheIp(host);
        }
    }

    /**
     * Runs at most once per process: the flag is set before the check, so later calls do nothing
     * even if impl runs afterwards. It reports only when impl has never been entered, and adds the
     * native failure message and code. The external library path appears in the report but not in
     * the debug log line.
     */
    public static void reportHookOnce() {
        if (!sIsReportedHook) {
            sIsReportedHook = true;
            if (!sIsHookSuccessReally) {
                String hookFailMsg = getHookFailMsg();
                int hookFailCode = getHookFailCode();
                LoggerAdapter.defaultLogger.log(Log.DEBUG, TAG,
                        "reportHookOnce hookFailMsg=" + hookFailMsg + ",hookFailCode=" + hookFailCode + " ,sLibcPath="
                        + sLibcPath + ",sLibjavacorePath=" + sLibjavacorePath + ",sLibrumtimePath=" + sLibrumtimePath
                        + ",sLibwebviewPath=" + sLibwebviewPath);
                ReportHelper.reportHookFailReally(hookFailMsg, hookFailCode, sLibcPath, sLibjavacorePath,
                        sLibrumtimePath, sLibExternalPath, sLibwebviewPath);
            }
        }
    }

    public static void clearCache(String host, boolean localOnly) {
        if (service != null) {
            service.clearCache(host, localOnly);
        }
    }

    public static void initIPList() {
        if (service != null) {
            service.loadIPList();
        }
    }

    /**
     * Joins the base URL, a fixed configuration query and the common suffix. It logs through
     * android.util.Log directly, not through LoggerAdapter.
     */
    public static String makeBGPIPRequestUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(DEFAULT_CGI_GLOBAL_CONFIG);
        sb.append("cfg_names=httpdns_svr_ip&need_client_ip=0&need_server_time=0&protocol_version=1&user_info={}&version=0&format=json&");
        sb.append(MtaSdkUtils.getCommonUrlSuffix());
        Log.i(TAG, "makeBGPIPRequestUrl=" + sb.toString());
        return sb.toString();
    }

    public static void setBGPIPUrl(String bgipUrl) {
        HttpDNSService.setUpdateBGPIPUrl(bgipUrl);
    }

    private static float convertNanos(long nanos) {
        // Nanoseconds to milliseconds, rounded to two decimals. For example, 1,234,567 ns gives
        // 1.234567, then 123.4567 rounds to 123, which gives 1.23.
        float time = nanos / 1000.0f / 1000.0f;
        return Math.round(time * 100.0f) / 100.0f;
    }

    public static final String TAG = "HttpDNS";
    /**
     * Status of a default IP entry: unknown (the start value), last connect succeeded, or last
     * connect failed.
     */
    private static final int DEFAULTIPITEM_STATUS_UNKNOWM = 0;
    private static final int DEFAULTIPITEM_STATUS_SUCCESS = 1;
    private static final int DEFAULTIPITEM_STATUS_FAILED = 2;
    /**
     * Matched as a substring of the looked-up host in getHostDefaultIP; empty means no fallback.
     */
    private static String sDefaultDomain = "";
    private static class DefaultIPItem {
        String ip = "";
        int type = DEFAULTIPITEM_STATUS_UNKNOWM;
    }

    /**
     * Rebuilt by setHostDefaultIP; the status of each entry is changed in place by
     * setDefaultIPStatus and getHostDefaultIP.
     */
    private static ArrayList<DefaultIPItem> sDefaultIPlist = new ArrayList<DefaultIPItem>();

    static {
        nonBlockingConnections = new ConcurrentHashMap<Integer, NonBlockingConnection>();
        pool = new ConcurrentLinkedQueue<NonBlockingConnection>();
    }

    /**
     * One signature for the three native resolver variants, so impl can run any of them the same
     * way.
     */
    interface Delegate {

        int nativeCall(boolean isHooked, String host, String hints, int flag,
                int netId, int padding1, int padding);
    }

    /**
     * Mutable record of one pending connect, reused through the pool instead of being allocated
     * each time.
     */
    static class NonBlockingConnection {
        int fd;
        String ip;
        int port;
        long start;
        /**
         * Takes a pooled instance if one is free, else makes a new one, then overwrites every
         * field and stamps the start time.
         */
        static NonBlockingConnection acquire(int fd, String ip, int port) {
            NonBlockingConnection connection = HttpDNS.pool.poll();
            if (connection == null) {
                connection = new NonBlockingConnection();
            }
            connection.fd = fd;
            connection.ip = ip;
            connection.port = port;
            connection.start = System.nanoTime();
            return connection;
        }

        static void release(NonBlockingConnection connection) {
            // Records beyond 128 pooled ones are dropped and left to the garbage collector.
            if (HttpDNS.pool.size() < 128) {
                HttpDNS.pool.offer(connection);
            }
        }
    }

    /**
     * Installed through LoggerAdapter by init or setLogger; all messages in this class except the
     * URL log go through it.
     */
    public static abstract interface Logger {

        public abstract void log(int priority, String tag, String msg);
    }

    /**
     * Handed to ReportHelper by setReporter.
     */
    public static abstract interface Reporter {

        public abstract void report(int paramInt1, String paramString1, int paramInt2, String str1, String str2,
                Properties str);
    }
}
