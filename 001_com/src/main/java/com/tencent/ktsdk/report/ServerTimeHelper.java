/*
 * Keeps a process-wide singleton that fetches the server time and the client's public IP from a
 * system-info endpoint. It also holds report state: a reporting switch, a last date string, a
 * report interval and per-package live times, most of it persisted through MtaSdkUtils.
 * getServerTimeInfo and getIpDetailInfo build a request URL and run getRequestInfo on the SDK
 * executor, which passes a successful body to parseOutput. parseOutput saves the client IP,
 * forwards IP details to WanIpInfoManager when an extra IP was requested, and records the server
 * time once per reset before triggering a foreground-app report. The constructor reloads the
 * persisted state, and the setters and clearData keep storage in step with memory.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.impl.client.DefaultHttpClient;
import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.common.log.IpUtils;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器时间辅助类
 */
public class ServerTimeHelper {
    private static final String TAG = "ServerTimeHelper";
    private static ServerTimeHelper mInstance = null;
    /**
     * Zero-length array whose only role is to act as the monitor while the singleton is created.
     */
    private static byte[] lock = new byte[0];
    /**
     * Fallback endpoint, used when ConfigDataMng supplies no host.
     */
    private static String checkTimeUrl = "http://systime.example/i-tvbin/sys/check_sys_info";
    /**
     * Zero means no time has been received since the last reset; parseOutput accepts a new value
     * only while it is zero.
     */
    private long serverTime = 0;
    private boolean isCanReport;
    private String lastDate = "";
    private static final String LAST_DATE_VALUE = "last_date_value";
    /**
     * Cached report interval; a value of 0 or 1 makes getSpanTime read storage again.
     */
    private int spanTime = 0;

    private static final String APP_LIVE_TIME = "app_live_time";
    private static final String CAN_REPORT_APP = "can_report_app";
    /**
     * Live time per package name, persisted by saveAppLiveTime as a JSON array under
     * APP_LIVE_TIME.
     */
    private HashMap<String, Integer> appLiveTimeMap = new HashMap<String, Integer>();


    /**
     * Private, so instances come only from getInstance. Reporting starts enabled, and when the SDK
     * context is not available yet nothing is reloaded and the defaults stay in place.
     */
    private ServerTimeHelper() {
        serverTime = 0;
        isCanReport = true;
        Context context = TvTencentSdk.getmInstance().getContext();
        if (context != null) {
            initSaveData(context);
        }
    }

    /**
     * Each call rewrites the whole map to storage, not just the one entry. A liveTime of 0 or less
     * is kept in memory and saved, but initSaveData skips it on reload.
     */
    public void setAppLiveTime(String appPkg, int liveTime) {
        if (appLiveTimeMap == null) {
            appLiveTimeMap = new HashMap<String, Integer>();
        }
        appLiveTimeMap.put(appPkg, liveTime);
        saveAppLiveTime();
    }

    public int getAppLiveTime(String appPkg) {
        if (appLiveTimeMap == null) {
            appLiveTimeMap = new HashMap<String, Integer>();
        }
        // An unknown package reads as 0.
        return appLiveTimeMap.containsKey(appPkg) ? appLiveTimeMap.get(appPkg) : 0;
    }

    public boolean isCanReport() {
        return isCanReport;
    }

    /**
     * Stored as 1 or 0 under CAN_REPORT_APP so the choice survives a restart; initSaveData treats
     * a missing value as 1.
     */
    public void setIsCanReport(boolean isCanReport) {
        this.isCanReport = isCanReport;
        if (this.isCanReport) {
            MtaSdkUtils.setIntForKey(TvTencentSdk.getmInstance().getContext(),
                    CAN_REPORT_APP, 1);
        } else {
            MtaSdkUtils.setIntForKey(TvTencentSdk.getmInstance().getContext(),
                    CAN_REPORT_APP, 0);
        }
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
        MtaSdkUtils.setStringForKey(TvTencentSdk.getmInstance().getContext(),
                LAST_DATE_VALUE, this.lastDate);
    }

    public String getLastDate() {
        return lastDate;
    }

    /**
     * Returns the cached interval when it is above 1. Otherwise it reads REPORT_SPAN_TIME (default
     * 5) and replaces any value of 3 or less, or 40 or more, with 5: a stored 10 gives 10, while a
     * stored 2 or 45 gives 5. The result is then cached, so this instance does not see later
     * changes to the stored value.
     */
    public int getSpanTime() {
        if (this.spanTime > 1) {
            return this.spanTime;
        } else {
            this.spanTime = MtaSdkUtils.getIntForKey(TvTencentSdk.getmInstance().getContext(),
                    AllLocalConfigMng.REPORT_SPAN_TIME, 5);
            if (this.spanTime <= 3 || this.spanTime >= 40) {
                this.spanTime = 5;
            }
            return this.spanTime;
        }
    }

    /**
     * Double-checked creation: the unlocked check skips the lock once an instance exists, and the
     * second check inside the lock stops two threads from both constructing one.
     */
    public static ServerTimeHelper getInstance() {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new ServerTimeHelper();
                }
            }
        }
        return mInstance;
    }

    public long getServerTime() {
        return serverTime;
    }

    /**
     * Resets the last date and the live times in memory, and in storage when a context exists. The
     * reporting switch, span time and server time are left unchanged.
     */
    public void clearData() {
        lastDate = "";
        if (appLiveTimeMap != null) {
            appLiveTimeMap.clear();
        }
        if (TvTencentSdk.getmInstance().getContext() != null) {
            MtaSdkUtils.setStringForKey(TvTencentSdk.getmInstance().getContext(),
                    LAST_DATE_VALUE, "");
            MtaSdkUtils.setStringForKey(TvTencentSdk.getmInstance().getContext(),
                    APP_LIVE_TIME, "");
        }
    }

    /**
     * randnum makes each URL distinct. A non-empty extraIp also asks for ipdetail and
     * extraipdetail, and parseOutput relies on the extraipdetail text in the URL to know it must
     * read the detail blocks.
     */
    private String getServerTimeUrl(String extraIp) {
        StringBuilder buf = new StringBuilder();
        String qua = MtaSdkUtils.genSelfMtaQUA(TvTencentSdk.getmInstance().getContext(), true, "");
        String boxGuid = GuidDataMng.getBoxGuid();
        buf.append(getBaseUrl());
        buf.append("?");
        buf.append("otype").append("=").append("json");
        buf.append("&randnum=").append(String.valueOf(Math.random()));
        buf.append("&").append("guid").append("=").append(boxGuid);
        buf.append("&").append("Q-UA").append("=").append(qua);
        if (!TextUtils.isEmpty(extraIp)) {
            buf.append("&ipdetail=1");
            buf.append("&extraipdetail=").append(extraIp);
        }
        return buf.toString();
    }

    /**
     * A non-empty host from ConfigDataMng replaces the fixed URL; if that class cannot be loaded,
     * the fixed URL is kept.
     */
    private String getBaseUrl() {
        String result = checkTimeUrl;
        try {
            String host = ConfigDataMng.getInstance().getHost();
            if (!TextUtils.isEmpty(host)) {
                result = "http://" + host + "/i-tvbin/sys/check_sys_info";
            }
        } catch (NoClassDefFoundError ex) {
            TVCommonLog.e(TAG, "getBaseUrl, ex: " + ex.toString());
        }
        return result;
    }

    /**
     * Runs on the executor thread. A non-200 response is dropped without logging and any exception
     * is only logged, so callers never learn whether serverTime was updated.
     */
    private void getRequestInfo(String subUrl) {
        try {
            StringBuilder url = new StringBuilder();
            url.append(subUrl);
            TVCommonLog.i(TAG, "requestUrl:" + subUrl);
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url.toString());
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5 * 1000);
            HttpResponse httpResponse = client.execute(get);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] sBuffer = new byte[1024];
                InputStream inputStream = entity.getContent();
                int readBytes = 0;
                while ((readBytes = inputStream.read(sBuffer)) != -1) {
                    content.write(sBuffer, 0, readBytes);
                }
                // Decodes the body with the platform default charset before parsing.
                String httpResult = content.toString();
                content.close();
                inputStream.close();
                parseOutput(httpResult, subUrl);
            }
        } catch (ClientProtocolException e) {
            TVCommonLog.e(TAG, "getRequestInfo e: " + e.toString());
        } catch (Exception ex) {
            TVCommonLog.e(TAG, "getRequestInfo ex: " + ex.toString());
        }
    }

    private void parseOutput(String result, String requestUrl) {
        try {
            TVCommonLog.i(TAG, "parseOutput jsonResult: " + result);
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj.has("data")) {
                JSONObject jsonData = jsonObj.optJSONObject("data");
                String clientIp = "";
                // Detail blocks are read only for requests built with an extra IP. A missing block
                // leaves its strings empty, and WanIpInfoManager is called either way.
                if (requestUrl.contains("extraipdetail")) {
                    String extraIpInfo = "";
                    String clientIpInfo = "";
                    String extraIpDetail = "";
                    String clientIpDetail = "";
                    if (jsonData.has("extraipdetail")) {
                        JSONObject extraDetail = jsonData.optJSONObject("extraipdetail");
                        // The summary text is the ip, a dash, then backbone, country, province,
                        // city and town joined with no separators, all in brackets; the bare ip is
                        // also kept separately.
                        extraIpInfo = "[" + extraDetail.optString("ip") + "-"
                                + extraDetail.optString("backbone")
                                + extraDetail.optString("country")
                                + extraDetail.optString("province")
                                + extraDetail.optString("city")
                                + extraDetail.optString("town") + "]";
                        TVCommonLog.i(TAG, "extraIpInfo: " + extraIpInfo);
                        extraIpDetail = extraDetail.optString("ip");
                    }
                    if (jsonData.has("ipdetail")) {
                        JSONObject clientDetail = jsonData.optJSONObject("ipdetail");
                        clientIpInfo = "[" + clientDetail.optString("ip") + "-"
                                + clientDetail.optString("backbone")
                                + clientDetail.optString("country")
                                + clientDetail.optString("province")
                                + clientDetail.optString("city")
                                + clientDetail.optString("town") + "]";
                        TVCommonLog.i(TAG, "clientIpInfo: " + clientIpInfo);
                        clientIpDetail = clientDetail.optString("ip");
                    }
                    WanIpInfoManager.fetchIpDetailInfo(
                            clientIpDetail, extraIpDetail, clientIpInfo, extraIpInfo);
                }
                if (jsonData.has("client_ip")) {
                    clientIp = jsonData.optString("client_ip");
                    IpUtils.saveIp(TvTencentSdk.getmInstance().getContext(), clientIp);
                }
                if (jsonData.has("server_time")) {
                    // Only the first time after a reset is stored. getServerTimeInfo sets
                    // serverTime to 0 before each request but getIpDetailInfo does not, so a
                    // response to getIpDetailInfo cannot overwrite a time already held. A
                    // non-numeric server_time throws and is logged below.
                    if (serverTime == 0) {
                        serverTime = jsonData.getLong("server_time");
                        TVCommonLog.i(TAG, "parseOutput serverTime: " + serverTime
                                + ", clientIp: " + clientIp);
                        // The foreground-app report goes out only when a new server time has just
                        // been stored.
                        ReportAppMng.reportForgroundApp();
                    } else {
                        TVCommonLog.i(TAG, "parseOutput serverTime is 0");
                    }
                }
            }
        } catch (JSONException e) {
            TVCommonLog.e(TAG, "parseOutput get serverTime error, e: " + e.toString());
        }
    }

    /**
     * Requests extra IP detail on the executor and leaves serverTime as it is.
     */
    public void getIpDetailInfo(final String extraIp) {
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                getRequestInfo(getServerTimeUrl(extraIp));
            }
        });
    }

    /**
     * The reset happens on the caller's thread before the request is queued. getServerTime
     * therefore returns 0 until the response is parsed, and stays 0 if the request fails.
     */
    public void getServerTimeInfo() {
        serverTime = 0;
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                getRequestInfo(getServerTimeUrl(""));
            }
        });
    }

    /**
     * Restores persisted state: lastDate defaults to empty, and reporting is disabled only by a
     * stored 0. Live-time entries with an empty package or a live time of 0 or less are skipped.
     * Invalid JSON is logged, and any entries read before the failure stay loaded.
     */
    private void initSaveData(Context context) {
        lastDate = MtaSdkUtils.getStringForKey(context, LAST_DATE_VALUE, "");
        if (MtaSdkUtils.getIntForKey(TvTencentSdk.getmInstance().getContext(),
                CAN_REPORT_APP, 1) == 0) {
            isCanReport = false;
        } else {
            isCanReport = true;
        }
        if (appLiveTimeMap == null) {
            appLiveTimeMap = new HashMap<String, Integer>();
        }
        String appLiveJson = MtaSdkUtils.getStringForKey(context,
                APP_LIVE_TIME, "");
        if (!TextUtils.isEmpty(appLiveJson)) {
            try {
                JSONArray appArray = new JSONArray(appLiveJson);
                if (appArray.length() > 0) {
                    for (int i = 0; i < appArray.length(); i++) {
                        JSONObject appObject = appArray.getJSONObject(i);
                        String appPkg = appObject.optString("app_pkg", "");
                        int adtTime = appObject.optInt("live_time", 0);
                        if (!TextUtils.isEmpty(appPkg) && adtTime > 0) {
                            appLiveTimeMap.put(appPkg, adtTime);
                        }
                    }
                }
            } catch (Exception ex) {
                TVCommonLog.e(TAG, "initSaveData ex: " + ex.toString());
            }
        }
    }

    /**
     * Serializes the whole map as an array of {"app_pkg", "live_time"} objects, the format
     * initSaveData reads. A new JSONObject is created after each put so that array entries do not
     * share one object.
     */
    private void saveAppLiveTime() {
        if (appLiveTimeMap == null) {
            MtaSdkUtils.setStringForKey(TvTencentSdk.getmInstance().getContext(),
                    APP_LIVE_TIME, "");
        } else {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                Set<String> mySet = appLiveTimeMap.keySet();
                for (String key : mySet) {
                    jsonObject.put("app_pkg", key);
                    jsonObject.put("live_time", appLiveTimeMap.get(key));
                    jsonArray.put(jsonObject);
                    jsonObject = new JSONObject();
                }
                String appLiveJson = jsonArray.toString();
                MtaSdkUtils.setStringForKey(TvTencentSdk.getmInstance().getContext(),
                        APP_LIVE_TIME, appLiveJson);
            } catch (Exception e) {
                TVCommonLog.e(TAG, "saveAppLiveTime ex: " + e.toString());
            }
        }
    }
}
