/*
 * Resolves host names over HTTP: resolveHost builds a query URL against one server from a
 * resolver-server list, retries across that list on failure, parses the "ip;ip,ttl" reply and
 * stores the entries in IpCacheManager. The server list is read from SharedPreferences at
 * construction. updateBGPIPList refreshes it in the background from sUpdateBGPIPUrl once it is
 * older than the set interval, and a successful refresh is written back. Per-domain failure
 * records in requestFailStatusMap throttle hosts that keep failing, and RENEW_MAP keeps at most
 * one background renewal per host at a time. loadIPList restores the persisted resolved-IP cache
 * and turns on saving it after each successful lookup.
 */
package com.tencent.httpdns;


import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.tencent.httpdns.model.BGPIPListItem;
import com.tencent.httpdns.model.IpCachedItem;
import com.tencent.httpdns.utils.LoggerAdapter;
import com.tencent.httpdns.utils.ReportHelper;
import com.tencent.ktsdk.common.common.CommonURLConnReq;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

class HttpDNSService {
    /**
     * Fallback resolver server, used only when no list was persisted under KEY_IPLIST.
     */
    private static final String DEFAULT_BGPIP = "119.29.29.29";
    private static final String KEY_CACHEIPLIST = "cache_iplist";
    private static final String KEY_FLAG = "BGPIP_flag";
    private static final String KEY_IPLIST = "BGPIP_ipList";
    private static final String KEY_LASTTIME = "BGPIP_lastUpdateTime";
    private static final int MAX_FAIL_COUNT = 3;
    /**
     * Length in ms (one hour) of the window during which a domain with enough failures stays
     * blocked in filterRequest.
     */
    private static final long MAX_FAIL_TIME_INTERVAL = 3600000;
    /**
     * Total attempts per lookup, the first included, so a failing lookup makes at most two retries
     * on other servers.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Static, so shared by all instances; a host is present while its renewal is queued or
     * running.
     */
    private static final Map<String, Boolean> RENEW_MAP = new ConcurrentHashMap();
    private static final String SP_NAME = "httpdnsinfo";
    private static final String TAG = "HttpDNSService";
    /**
     * Minimum age in ms (one hour by default) of the server list before updateBGPIPList fetches a
     * new one.
     */
    private static long sUpdateBGPIPInterval = 3600000;
    /**
     * Empty means the server list is never refreshed over the network.
     */
    private static String sUpdateBGPIPUrl = "";
    /**
     * Current server list, enable flag and last refresh time; a successful refresh replaces the
     * whole object from a background thread.
     */
    private BGPIPListItem mBGPIPListItem;
    /**
     * Last content written under KEY_CACHEIPLIST, so an unchanged cache is not written again.
     */
    private String mIpListContent;
    private SharedPreferences mSp;
    private boolean mSaveIPList;
    /**
     * Index in mBGPIPListItem.mIPlist of the server that answered last; a retry that succeeds
     * moves it, and a list refresh resets it to 0.
     */
    private int nIndexOfBGPIP;
    private AtomicBoolean isUpdatingBGPIP;
    /**
     * Hosts qualify by suffix, so "a.b.qq.com" matches while "qq.com" itself does not, because it
     * lacks the leading dot.
     */
    public static String[] sSupportHost = new String[]{".qq.com"};
    /**
     * Per-domain failure counts, keyed by host, that filterRequest reads and cacheFailStatus
     * updates.
     */
    private ConcurrentHashMap<String, RequestFailStatus> requestFailStatusMap;

    /**
     * Loads the persisted server list right away, so mSp and mBGPIPListItem are set before any
     * other method runs.
     */
    public HttpDNSService(Context context, String configServer) {
        this.nIndexOfBGPIP = 0;
        this.isUpdatingBGPIP = new AtomicBoolean();
        this.mIpListContent = "";
        this.mSaveIPList = false;
        this.requestFailStatusMap = new ConcurrentHashMap();
        this.loadBGPIP(context);
    }

    /**
     * Counts one more failure for a domain; the first failure also records its time, which starts
     * the one-hour blocking window used by filterRequest.
     */
    private void cacheFailStatus(String resolveDomain) {
        if (this.requestFailStatusMap.containsKey(resolveDomain)) {
            RequestFailStatus requestFailStatus = this.requestFailStatusMap.get(resolveDomain);
            requestFailStatus.setFailCount(requestFailStatus.getFailCount() + 1);
        } else {
            RequestFailStatus requestErrorStatus = new RequestFailStatus();
            requestErrorStatus.setDomain(resolveDomain);
            requestErrorStatus.setFailCount(1);
            requestErrorStatus.setFirstFailTime(System.currentTimeMillis());
            this.requestFailStatusMap.put(resolveDomain, requestErrorStatus);
        }
    }

    /**
     * Keeps only entries that match Android's IP address pattern and logs each rejected one,
     * preserving the input order.
     */
    private List<String> filterInvalidIP(String[] strArr) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (String str : strArr) {
            if (Patterns.IP_ADDRESS.matcher(str).matches()) {
                arrayList.add(str);
            } else {
                LoggerAdapter.defaultLogger.log(6, TAG, "filterInvalidIP " + ("invalid ip: " + str));
            }
        }
        return arrayList;
    }

    /**
     * Builds the resolver query for host against the server at bgpIpIndex, e.g. index 1 of a
     * one-entry list wraps to 0; returns null when there is no server list, which resolveHost
     * treats as a failed lookup.
     */
    private String generateQueryUrl(String host, int bgpIpIndex) {
        if (this.mBGPIPListItem == null || this.mBGPIPListItem.mIPlist == null || this.mBGPIPListItem.mIPlist.size() <= 0) {
            return null;
        }
        if (this.mBGPIPListItem.mIPlist.size() <= bgpIpIndex) {
            bgpIpIndex = 0;
        }
        StringBuilder append = new StringBuilder("http://").append(this.mBGPIPListItem.mIPlist.get(bgpIpIndex)).append("/d?dn=");
        append.append(host);
        append.append("&ttl=1");
        return append.toString();
    }

    /**
     * A host is resolved over HTTP only if the list is enabled (mFlag not 0), has at least one
     * server and the host passes the suffix whitelist.
     */
    private boolean isSupportedHost(String host) {
        return (this.mBGPIPListItem == null || this.mBGPIPListItem.mFlag == 0 || this.mBGPIPListItem.mIPlist == null || this.mBGPIPListItem.mIPlist.size() <= 0 || !isInWhitelist(host)) ? false : true;
    }

    /**
     * Reads the flag (default 1, enabled), the last refresh time (default 0) and the ";"-joined
     * server list; invalid entries are dropped, and the default server is used only when nothing
     * was stored.
     */
    private void loadBGPIP(Context context) {
        this.mSp = context.getSharedPreferences(SP_NAME, 0);
        this.mBGPIPListItem = new BGPIPListItem();
        this.mBGPIPListItem.mFlag = this.mSp.getInt(KEY_FLAG, 1);
        this.mBGPIPListItem.mLastUpdateTime = this.mSp.getLong(KEY_LASTTIME, 0L);
        String ipListSpData = this.mSp.getString(KEY_IPLIST, null);
        if (!TextUtils.isEmpty(ipListSpData)) {
            String[] split = ipListSpData.split(";");
            ArrayList ipList = new ArrayList(split.length);
            for (String ip : split) {
                if (this.isValidIp(ip)) {
                    ipList.add(ip);
                }
            }
            this.mBGPIPListItem.mIPlist = ipList;
            // The stored list is kept even if every entry was invalid, in which case
            // isSupportedHost will refuse every host.
            return;
        }
        ArrayList ipList = new ArrayList();
        ipList.add(DEFAULT_BGPIP);
        this.mBGPIPListItem.mIPlist = ipList;
    }

    /**
     * Advances round-robin through the server list, e.g. with two servers index 1 becomes 0.
     */
    private int nextBGPIPIndex(int index) {
        int currentIndex = index + 1;
        if (this.mBGPIPListItem != null && this.mBGPIPListItem.mIPlist != null && this.mBGPIPListItem.mIPlist.size() <= currentIndex) {
            currentIndex = 0;
        }
        return currentIndex;
    }

    private List<IpCachedItem> parseResult(String result, String host) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            int positionIndex = result.lastIndexOf(",");
            String ttlTemp = result.substring(positionIndex + 1);
            // With no comma, lastIndexOf gives -1 and this substring throws; the catch then turns
            // it into a null result.
            String ipTemp = result.substring(0, positionIndex);
            String[] ipList = ipTemp.split(";");
            ArrayList resultList = new ArrayList();
            for (String ip : ipList) {
                if (this.isValidIp(ip)) {
                    IpCachedItem item = new IpCachedItem();
                    item.mIp = ip;
                    item.mHost = host;
                    item.mTTL = Long.parseLong(ttlTemp.trim());
                    item.mLastUpdateTime = System.currentTimeMillis();
                    resultList.add(item);
                }
            }
            return resultList;
        } catch (Exception e) {
            LoggerAdapter.defaultLogger.log(6, TAG, new StringBuilder("parse error!!\n").append(Log.getStackTraceString(e)).toString());
            return null;
        }
    }

    /**
     * Parses a server-list reply shaped like "ip;ip,flag", with the number after the last comma
     * becoming mFlag. A bad flag is logged and leaves the default, while the IPs are still kept.
     * The result is null for empty input or when there is no comma.
     */
    private BGPIPListItem parseUpdateBGPIPListResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        BGPIPListItem listItem = new BGPIPListItem();
        int positionIndex = result.lastIndexOf(",");
        if (positionIndex == -1) {
            return null;
        }
        String ttlTemp = result.substring(positionIndex + 1);
        String ipTemp = result.substring(0, positionIndex);
        String[] ipList = ipTemp.split(";");
        try {
            listItem.mFlag = Integer.parseInt(ttlTemp.trim());
        } catch (Exception e) {
            LoggerAdapter.defaultLogger.log(6, TAG, new StringBuilder("parse error!!\n").append(Log.getStackTraceString(e)).toString());
        }
        listItem.mIPlist = this.filterInvalidIP(ipList);
        return listItem;
    }

    /**
     * Writes the list joined by ";", e.g. [a, b] becomes "a;b", which is the format loadBGPIP
     * splits. It is saved together with the flag and refresh time; apply() writes asynchronously.
     * An empty list is never written.
     */
    private void saveBGPIP() {
        int ipCount;
        if (this.mSp == null || this.mBGPIPListItem == null || this.mBGPIPListItem.mIPlist == null || (ipCount = this.mBGPIPListItem.mIPlist.size()) == 0) {
            return;
        }
        String saveData = this.mBGPIPListItem.mIPlist.get(0);
        if (ipCount > 1) {
            for (int i = 1; i < ipCount; i++) {
                saveData = new StringBuilder(saveData + ";").append(this.mBGPIPListItem.mIPlist.get(i)).toString();
            }
        }
        SharedPreferences.Editor editor = this.mSp.edit();
        editor.putInt(KEY_FLAG, this.mBGPIPListItem.mFlag).putLong(KEY_LASTTIME, this.mBGPIPListItem.mLastUpdateTime).putString(KEY_IPLIST, saveData).apply();
    }

    /**
     * Only active once loadIPList has set mSaveIPList. The write runs on the shared executor and
     * uses commit(), so that thread waits for the disk write.
     */
    private void saveIPList() {
        if (this.mSaveIPList) {
            TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
                public void run() {
                    String ipListContent = IpCacheManager.getIPListContent();
                    if (!TextUtils.isEmpty(ipListContent) && !ipListContent.equals(HttpDNSService.this.mIpListContent) && HttpDNSService.this.mSp != null) {
                        LoggerAdapter.defaultLogger.log(4, HttpDNSService.TAG, "saveIPList: content" + ipListContent);
                        HttpDNSService.this.mIpListContent = ipListContent;
                        SharedPreferences.Editor editor = HttpDNSService.this.mSp.edit();
                        editor.putString(HttpDNSService.KEY_CACHEIPLIST, ipListContent);
                        editor.commit();
                    }
                }
            });
        }
    }

    /**
     * Runs one blocking GET. Any non-empty body counts as success (code 0), an empty body gives
     * code 1 and any Throwable gives code 3. responseCode is set to 200 or -1 from the body, not
     * read from the connection.
     */
    private HttpDNSResult sendHttpGet(String url) {
        long elapse;
        HttpDNSResult result = new HttpDNSResult();
        // Defaults to the current server index; resolveHost's retry loop overwrites it with the
        // index it actually tried.
        result.indexOfBGPIP = this.nIndexOfBGPIP;
        long startTimestamp = SystemClock.elapsedRealtime();
        try {
            String text = CommonURLConnReq.connentUrl(url, null);
            elapse = SystemClock.elapsedRealtime() - startTimestamp;
            boolean isRequestSuccess = !TextUtils.isEmpty(text);
            result.code = isRequestSuccess ? 0 : 1;
            result.responseCode = TextUtils.isEmpty(text) ? -1 : 200;
            result.result = text;
            LoggerAdapter.defaultLogger.log(4, TAG, "http request, success: " + isRequestSuccess + ", elapse: " + elapse + "ms, result: " + result);
        } catch (Throwable e) {
            elapse = SystemClock.elapsedRealtime() - startTimestamp;
            result.code = 3;
            result.throwable = e;
            LoggerAdapter.defaultLogger.log(5, TAG, new StringBuilder("http request error!! elapse: ").append(elapse).append("ms, Throwable: ").append(e).append(",url=").append(url).toString());
        }
        return result;
    }

    public static void setQueryBGPIPListInterval(long interval) {
        sUpdateBGPIPInterval = interval;
    }

    private void setSaveFlag(boolean flag) {
        this.mSaveIPList = flag;
    }

    public static void setUpdateBGPIPUrl(String url) {
        sUpdateBGPIPUrl = url;
    }

    /**
     * Starts at most one background refresh of the server list, and only when the list is older
     * than sUpdateBGPIPInterval or the clock went backwards (negative age). With the default
     * refresh time of 0, the first call starts a refresh.
     */
    private void updateBGPIPList() {
        if (TextUtils.isEmpty(sUpdateBGPIPUrl)) {
            return;
        }
        long timesp = System.currentTimeMillis() - this.mBGPIPListItem.mLastUpdateTime;
        // update only when the list is stale and no other update is running
        boolean flag = (timesp < 0 || timesp > sUpdateBGPIPInterval) && !this.isUpdatingBGPIP.getAndSet(true);
        if (flag) {
            TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
                public void run() {
                    long startTimestamp = SystemClock.elapsedRealtime();
                    HttpDNSResult result = HttpDNSService.this.sendHttpGet(HttpDNSService.sUpdateBGPIPUrl);
                    long elapse = SystemClock.elapsedRealtime() - startTimestamp;
                    LoggerAdapter.defaultLogger.log(4, "HttpDNS", "sendBGPIPHttpGet done, elapse: " + elapse + ", result: " + result);
                    boolean updateBGPIP = false;
                    boolean isRequestSuccess = result.code == 0;
                    if (isRequestSuccess && !TextUtils.isEmpty(result.result)) {
                        // The body is expected as
                        // {"result":{"ret":0},"data":{"httpdns_svr_ip":"<JSON text>"}}, where the
                        // inner text holds "value". When ret is not 0, the raw body is passed to
                        // the parser unchanged.
                        try {
                            JSONObject responseObj = new JSONObject(result.result);
                            int ret = responseObj.getJSONObject("result").getInt("ret");
                            if (ret == 0) {
                                String data = responseObj.getJSONObject("data").getString("httpdns_svr_ip");
                                result.result = new JSONObject(data).getString("value");
                            }
                        } catch (JSONException e) {
                            result.result = "";
                            result.code = 2;
                        }
                    }
                    // An empty or invalid new list keeps the old one in use and is reported
                    // instead.
                    if (result.code == 0) {
                        BGPIPListItem listData = HttpDNSService.this.parseUpdateBGPIPListResult(result.result);
                        if (listData != null && listData.mIPlist != null && listData.mIPlist.size() > 0) {
                            HttpDNSService.this.nIndexOfBGPIP = 0;
                            HttpDNSService.this.mBGPIPListItem = listData;
                            updateBGPIP = true;
                        } else {
                            ReportHelper.reportUpdateBGPIPNULL(elapse, result.result, HttpDNSService.sUpdateBGPIPUrl);
                        }
                    } else {
                        String exceptionInfo = "";
                        ReportHelper.reportUpdateBGPIPError(elapse, result.code, result.responseCode, HttpDNSService.sUpdateBGPIPUrl, result.throwable != null ? result.throwable.toString() : exceptionInfo);
                    }
                    // Stamped on success and on failure alike, so a failed refresh also waits a
                    // full interval before the next try.
                    HttpDNSService.this.mBGPIPListItem.mLastUpdateTime = System.currentTimeMillis();
                    if (updateBGPIP) {
                        HttpDNSService.this.saveBGPIP();
                    }
                    // Clears the guard last, so no second refresh can start while this one is
                    // still writing state.
                    HttpDNSService.this.isUpdatingBGPIP.getAndSet(false);
                }
            });
        }
    }

    /**
     * Drops one host from the resolved-IP cache; with refresh it also starts an asynchronous
     * re-resolve, so lookups in between miss the cache.
     */
    public void clearCache(String host, boolean refresh) {
        LoggerAdapter.defaultLogger.log(4, TAG, "clear single cached, host: " + host + ", renew: " + refresh);
        if (TextUtils.isEmpty(host)) {
            return;
        }
        IpCacheManager.getCacehdMap().remove(host);
        if (refresh) {
            renewCacheIp(host);
        }
    }

    /**
     * Returns true when a lookup may go ahead. With three or more failures the domain is blocked
     * until an hour after its first failure. For example, a domain that fails three times from t
     * is refused at t+30 min and allowed at t+61 min, when its record is deleted and counting
     * starts over.
     */
    public boolean filterRequest(String domain) {
        if (this.requestFailStatusMap.containsKey(domain)) {
            RequestFailStatus requestFailStatus = this.requestFailStatusMap.get(domain);
            if (requestFailStatus.getFailCount() < 3) {
                return true;
            }
            if (System.currentTimeMillis() - requestFailStatus.getFirstFailTime() > MAX_FAIL_TIME_INTERVAL) {
                this.requestFailStatusMap.remove(domain);
                LoggerAdapter.defaultLogger.log(4, "HttpDNS", "over maxFailTimeInterval domain: " + domain);
                return true;
            }
            LoggerAdapter.defaultLogger.log(4, "HttpDNS", "filter domain: " + domain);
            return false;
        }
        return true;
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers affect filterRequest.
     */
    public ConcurrentHashMap<String, RequestFailStatus> getRequestFailStatueMap() {
        return this.requestFailStatusMap;
    }

    public boolean isInWhitelist(String host) {
        if (!TextUtils.isEmpty(host)) {
            for (String white : sSupportHost) {
                if (host.endsWith(white)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isUpdatingBGPIP() {
        return this.isUpdatingBGPIP.get();
    }

    /**
     * Same check as filterInvalidIP but without logging, and with empty or null strings rejected
     * first.
     */
    public boolean isValidIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        return Patterns.IP_ADDRESS.matcher(ip).matches();
    }

    /**
     * Sets the save flag before loading, so results resolved after this call are persisted even
     * while the load is still running.
     */
    public void loadIPList() {
        this.setSaveFlag(true);
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            public void run() {
                LoggerAdapter.defaultLogger.log(4, HttpDNSService.TAG, "loadIPList: begin.");
                if (HttpDNSService.this.mSp != null) {
                    String content = HttpDNSService.this.mSp.getString(HttpDNSService.KEY_CACHEIPLIST, "");
                    if (!TextUtils.isEmpty(content)) {
                        LoggerAdapter.defaultLogger.log(4, HttpDNSService.TAG, "loadIPList: content" + content);
                        IpCacheManager.loadIPListContent(content);
                    }
                }
            }
        });
    }

    /**
     * Re-resolves every cached host in the background; the entries are not removed, so they stay
     * in use until each renewal replaces them.
     */
    public void refreshCache() {
        Set hosts = IpCacheManager.getCacehdMap().keySet();
        LoggerAdapter.defaultLogger.log(4, TAG, "clear all cached, cachedHost: " + hosts);
        if (hosts != null && hosts.size() > 0) {
            Iterator iterator = hosts.iterator();
            while (iterator.hasNext()) {
                String host = (String) iterator.next();
                this.renewCacheIp(host);
            }
        }
    }

    /**
     * The put returns the previous value, so only the first caller for a host queues a job, and
     * later calls do nothing until that job removes the key. The job resolves with useCache false,
     * which always goes to the network.
     */
    public void renewCacheIp(final String host) {
        if (!TextUtils.isEmpty(host)) {
            Boolean isRenewing = RENEW_MAP.put(host, true);
            if (isRenewing == null) {
                LoggerAdapter.defaultLogger.log(4, TAG, "renew cached ip, host: " + host);
                TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
                    public void run() {
                        HttpDNSService.this.resolveHost(host, false);
                        RENEW_MAP.remove(host);
                    }
                });
            }
        }
    }

    /**
     * Returns an IP for host, or null when the host is unsupported, blocked by filterRequest or
     * unresolved, or on any exception. The call also triggers a server-list refresh check, even
     * for unsupported hosts.
     */
    public String resolveHost(String host, boolean useCache) {
        boolean isSupport = this.isSupportedHost(host);
        LoggerAdapter.defaultLogger.log(4, "HttpDNS", "resolveHost, isSupport: " + isSupport + ", host: " + host);
        this.updateBGPIPList();
        if (!isSupport) {
            ReportHelper.reportResolveHttpDnsNotSupport(host, this.mBGPIPListItem, Arrays.toString(sSupportHost));
            return null;
        }
        try {
            String queryUrl;
            String ip;
            // The cache is checked only after the support check, so an unsupported host returns
            // null even if it has a cached IP.
            if (useCache && !TextUtils.isEmpty(ip = IpCacheManager.getIp(host))) {
                return ip;
            }
            if (!this.filterRequest(host)) {
                LoggerAdapter.defaultLogger.log(4, "HttpDNS", "resolveDns reject by filter.");
                return null;
            }
            queryUrl = this.generateQueryUrl(host, this.nIndexOfBGPIP);
            if (!TextUtils.isEmpty(queryUrl)) {
                long httpgetStartTimestamp = SystemClock.elapsedRealtime();
                HttpDNSResult httpDNSResult = this.sendHttpGet(queryUrl);
                // On failure, tries the next servers in turn, e.g. from index 1 of two servers it
                // tries 0 and then 1. Only a success moves nIndexOfBGPIP to the server that
                // answered.
                if (httpDNSResult.code != 0) {
                    int tempIndexOfBGPIP;
                    int retryCount = 1;
                    tempIndexOfBGPIP = this.nIndexOfBGPIP;
                    while (retryCount < MAX_RETRY_COUNT && httpDNSResult.code != 0) {
                        ++retryCount;
                        tempIndexOfBGPIP = this.nextBGPIPIndex(tempIndexOfBGPIP);
                        queryUrl = this.generateQueryUrl(host, tempIndexOfBGPIP);
                        // If no URL can be built, the previous failed result is kept and the loop
                        // goes on, counting this as an attempt.
                        if (!TextUtils.isEmpty(queryUrl)) {
                            httpDNSResult = this.sendHttpGet(queryUrl);
                        }
                        httpDNSResult.indexOfBGPIP = tempIndexOfBGPIP;
                    }
                    if (httpDNSResult.code == 0) {
                        this.nIndexOfBGPIP = tempIndexOfBGPIP;
                        LoggerAdapter.defaultLogger.log(4, "HttpDNS", "resolveDns done, http get success by retry:" + retryCount);
                    }
                }
                long elapse = SystemClock.elapsedRealtime() - httpgetStartTimestamp;
                LoggerAdapter.defaultLogger.log(4, "HttpDNS", "resolveDns done, elapse: " + elapse + ", result: " + httpDNSResult);
                if (httpDNSResult.code == 0) {
                    List ipItemList = this.parseResult(httpDNSResult.result, host);
                    // A successful request with no valid IP counts as a failure for throttling,
                    // the same as a network error.
                    if (ipItemList == null || ipItemList.size() <= 0) {
                        ReportHelper.reportResolveHttpDnsNoIp(elapse, host, queryUrl, httpDNSResult.result);
                        this.cacheFailStatus(host);
                        return null;
                    }
                    IpCacheManager.add(host, ipItemList);
                    this.saveIPList();
                    // Reads back through the cache rather than the parsed list, so the returned IP
                    // is whatever IpCacheManager picks from what it now holds.
                    return IpCacheManager.getIp(host);
                } else {
                    String exceptionInfo = "";
                    ReportHelper.reportResolveHttpDnsError(elapse, host, queryUrl, httpDNSResult.code, httpDNSResult.responseCode, httpDNSResult.throwable != null ? httpDNSResult.throwable.toString() : exceptionInfo);
                    this.cacheFailStatus(host);
                    return null;
                }
            }
            LoggerAdapter.defaultLogger.log(5, "HttpDNS", "queryUrl is null!! host: " + host);
            return null;
        } catch (Exception e) {
            ReportHelper.reportResolveHttpDnsException(host, e);
        }
        return null;
    }

    /**
     * Outcome of one GET: code is -1 until set, then 0 ok, 1 empty body, 2 bad JSON (list refresh
     * only) or 3 thrown error.
     */
    private class HttpDNSResult {
        public int code;
        public int indexOfBGPIP;
        public static final int ERR_OK = 0;
        public static final int ERR_REQUEST = 1;
        public static final int ERR_JSON_EXCEPTION = 2;
        public static final int ERR_EXCEPTION = 3;
        public static final int ERR_UNKNOWN = -1;
        public String result;
        public int responseCode;
        public Throwable throwable;

        public HttpDNSResult() {
            this.code = -1;
            this.responseCode = -1;
            this.indexOfBGPIP = 0;
            this.throwable = null;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("{").append("code: ");
            sb.append(this.code);
            sb.append(", responseCode: ");
            sb.append(this.responseCode);
            sb.append(", ");
            sb.append("result: ");
            sb.append(this.result);
            sb.append(", ");
            sb.append("throwable: ");
            sb.append(this.throwable);
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * Failure record for one domain: how many lookups failed and when the first did, which starts
     * the blocking window.
     */
    private class RequestFailStatus {
        private String domain;
        private int failCount;
        private long firstFailTime;

        private RequestFailStatus() {
        }

        public int getFailCount() {
            return this.failCount;
        }

        public long getFirstFailTime() {
            return this.firstFailTime;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setFailCount(int failCount) {
            this.failCount = failCount;
        }

        public void setFirstFailTime(long firstFailTime) {
            this.firstFailTime = firstFailTime;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("{").append("domain: ");
            sb.append(this.domain);
            sb.append(", failCount: ");
            sb.append(this.failCount);
            sb.append(", firstFailTime: ");
            sb.append(this.firstFailTime);
            sb.append("}");
            return sb.toString();
        }
    }

}
