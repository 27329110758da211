/*
 * Sends audience-measurement events for device startup and for video start and stop to a remote
 * collector over HTTP, with a persisted retry queue. Each report method builds a full request URL
 * on the shared background executor, appends it to needReportEvent, writes the whole queue to
 * SharedPreferences, and calls triggerReport. triggerReport sends one URL at a time, guarded by
 * isReporting: it re-queues the URL on failure and re-persists on success, then calls itself to
 * drain the rest. Startup URLs are recognised by their fixed prefix and sent as a POST body, and
 * all other URLs are sent as a GET. The constructor reloads the saved queue, so events left unsent
 * at shutdown are tried again on the next run.
 */
package com.tencent.ktsdk.report;

import shared.util.text.helper.LogHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.common.Md5Utils;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * IRS IVT数据上报
 */
public class IRSIVTDataReport {
    /**
     * Appended to the POST body of startup reports, after the query text taken from the queued
     * URL.
     */
    private static final String IRS_HMT_UA_INFO = "&_ua=UA-HMT-PLACEHOLDER";
    /**
     * Also serves as a marker: connentUrl treats any queued URL with this prefix as a startup
     * report and POSTs it.
     */
    private static final String IRS_HMT_REPORT_URL = "http://m.irs01.com/hmts2s?_t=i&_z=m&from=api&_ua=UA-HMT-PLACEHOLDER";
    private static final String TAG = "IRSIVTDataReport";
    private static IRSIVTDataReport instance = null;
    /**
     * Read once in the constructor from CommonShellAPI; each report entry and triggerReport check
     * it before doing any work.
     */
    private static boolean mIsEnableReport = true; //是否可以上报
    /**
     * Pending request URLs in send order; the head is sent next. The list is lazily created and
     * mirrored to SharedPreferences by saveCacheData.
     */
    private ArrayList<String> needReportEvent;
    /**
     * Device-level part of playback URLs, built on the first getRequestUrl call and reused for the
     * rest of the process.
     */
    private static String commonUrl = "";
    /**
     * True while one request is in flight; it keeps triggerReport from starting a second send.
     */
    private static boolean isReporting = false; // 正在上报中
    /**
     * SharedPreferences key under which the queue is stored as JSON.
     */
    private final String ISR_CACHE_DATA = "isr_cache_data";

    /**
     * Lazy singleton with double-checked locking; the first call runs the constructor, which may
     * start sending cached events.
     */
    public static IRSIVTDataReport getInstance() {
        if (instance == null) {
            synchronized (IRSIVTDataReport.class) {
                if (instance == null) {
                    instance = new IRSIVTDataReport();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the enable flag before initCacheData, because the triggerReport call made there
     * returns early when reporting is disabled.
     */
    private IRSIVTDataReport() {
        mIsEnableReport = CommonShellAPI.getmInstance().isSupportIrsReport();
        initCacheData();
    }

    /**
     * Combines the cached device prefix with event fields. type, vid and channelId are appended
     * without URL encoding, and ts takes the current time, so each event URL is unique.
     */
    private String getRequestUrl(final String type, final String vid, String channelId, final long duration, final long position) {
        if (TextUtils.isEmpty(commonUrl)) {
            String strOsVersion = "android";
            try {
                strOsVersion = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
            } catch (Exception e) {
            }
            StringBuffer sb = new StringBuffer();
            sb = sb.append("http://irs01.com/hvt?").append("_ua=UA-HVT-PLACEHOLDER");
            sb = sb.append("&_t=i&_z=m").append("&os=0").append("&app_name=").append("exampleapp");
            // The formatted MAC is hashed with MD5 twice before it is sent.
            sb = sb.append("&mac=").append(Md5Utils.MD5(Md5Utils.MD5(formatMacAddr())));
            sb = sb.append("&os_version=").append(strOsVersion);
            sb = sb.append("&device_name=").append(TvTencentSdk.getmInstance().getPT() + TvTencentSdk.getmInstance().getChannel());
            sb = sb.append("&app_version=").append(MtaSdkUtils.getVersionName(TvTencentSdk.getmInstance().getContext()));
            commonUrl = sb.toString();
        }
        StringBuffer sb = new StringBuffer();
        sb = sb.append(commonUrl);
        sb = sb.append("&type=").append(type);
        sb = sb.append("&v_id=").append(vid);
        sb = sb.append("&p_channel_id=").append(channelId);
        sb = sb.append("&spend=").append(duration);
        sb = sb.append("&progress=").append(position);
        sb = sb.append("&ts=").append(System.currentTimeMillis()).append("&p_client_id=").append(TvTencentSdk.getmInstance().getGuid());
        return sb.toString();
    }

    /**
     * Builds a startup report URL on the fixed prefix with device and build details. Each Build
     * field is URL-encoded; if encoding fails, OS version falls back to "android" and the others
     * to "".
     */
    private String getHmtRequestUrl() {
        String strOsVersion = "android";
        try {
            strOsVersion = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
        } catch (Exception e) {
        }
        String strModel = "";
        try {
            strModel = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (Exception e) {
        }
        String strManufacturer = "";
        try {
            strManufacturer = URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
        } catch (Exception e) {
        }
        String strProducer = "";
        try {
            strProducer = URLEncoder.encode(Build.PRODUCT, "UTF-8");
        } catch (Exception e) {
        }
        StringBuffer sb = new StringBuffer();
        sb = sb.append(IRS_HMT_REPORT_URL);
        sb = sb.append("&type=").append("client_data");
        sb = sb.append("&device_id=").append(TvTencentSdk.getmInstance().getGuid());
        sb = sb.append("&app_version=").append(MtaSdkUtils.getVersionName(TvTencentSdk.getmInstance().getContext()));
        sb = sb.append("&channel_id=").append(TvTencentSdk.getmInstance().getChannel());
        sb = sb.append("&os=0&sr=0x0");
        sb = sb.append("&mac=").append(Md5Utils.MD5(Md5Utils.MD5(formatMacAddr())));
        sb = sb.append("&os_version=").append(strOsVersion);
        sb = sb.append("&androidid=").append(MtaSdkUtils.getAndroidID(TvTencentSdk.getmInstance().getContext()));
        sb = sb.append("&device_name=").append(TvTencentSdk.getmInstance().getPT() + TvTencentSdk.getmInstance().getChannel());
        sb = sb.append("&model=").append(strModel);
        sb = sb.append("&manufacturer=").append(strManufacturer);
        sb = sb.append("&producer=").append(strProducer);
        sb = sb.append("&ts=").append(System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * Uses the Ethernet MAC, or the Wi-Fi MAC if that is empty or matches the all-zero string. For
     * example, "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". An empty result is returned as is.
     */
    private String formatMacAddr() {
        String mac = MtaSdkUtils.getEthMac(TvTencentSdk.getmInstance().getContext());
        if (TextUtils.isEmpty(mac) || "00:00:00:00:00:00:".equalsIgnoreCase(mac)) {
            mac = MtaSdkUtils.getWifiMacAddr(TvTencentSdk.getmInstance().getContext());
        }
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.replaceAll(":", "").toUpperCase();
        }
        return mac;
    }

 
    /**
     * 通知上报缓存中的开机事件
     */
    public void reportIRSHmt() {
        // The URL is built and queued off the caller's thread, on the shared background executor.
        TvTencentSdk.getmInstance().getCommonBgExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!mIsEnableReport) {
                    TVCommonLog.d(TAG, "### reportIRSHmt not enable return.");
                    return;
                }
                final String requestUrl = getHmtRequestUrl();
                if (needReportEvent == null) {
                    needReportEvent = new ArrayList<String>();
                }
                needReportEvent.add(requestUrl);
                // The queue is persisted before sending starts, so the event survives a process
                // exit before delivery.
                saveCacheData();
                triggerReport();
            }
        });
    }

    /**
     * 通知上报缓存中的开始播放事件
     */
    public void reportIRSStartPlayer(final String vid, final String channelId, final long duration, final long position) {
        TvTencentSdk.getmInstance().getCommonBgExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!mIsEnableReport) {
                    TVCommonLog.d(TAG, "### reportIRSStartPlayer not enable return.");
                    return;
                }
                // Start reports use type "start"; duration and position go into the spend and
                // progress fields.
                final String requestUrl = getRequestUrl("start", vid, channelId, duration, position);
                if (needReportEvent == null) {
                    needReportEvent = new ArrayList<String>();
                }
                needReportEvent.add(requestUrl);
                saveCacheData();
                triggerReport();
            }
        });
    }

    /**
     * 通知上报缓存中的停止播放事件
     */
    public void reportIRSStopPlayer(final String vid, final String channelId, final long duration, final long position) {
        TvTencentSdk.getmInstance().getCommonBgExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!mIsEnableReport) {
                    TVCommonLog.d(TAG, "### reportIRSStopPlayer not enable return.");
                    return;
                }
                // Stop reports are sent with type "heart_beat"; the stop and heartbeat types share
                // this value.
                final String requestUrl = getRequestUrl("heart_beat", vid, channelId, duration, position);
                if (needReportEvent == null) {
                    needReportEvent = new ArrayList<String>();
                }
                needReportEvent.add(requestUrl);
                saveCacheData();
                triggerReport();
            }
        });
    }

    /**
     * 触发去上报数据
     **/
    public synchronized void triggerReport() {
        // Synchronized so that the check-and-pop steps below run one caller at a time; the send
        // itself runs on the executor.
        if (!mIsEnableReport) {
            TVCommonLog.d(TAG, "### triggerReport not enable return.");
            return;
        }
        if (isReporting) {
            TVCommonLog.i(TAG, "isReporting: " + isReporting);
            return;
        }
        if (needReportEvent == null || needReportEvent.size() < 1) {
            isReporting = false;
            TVCommonLog.i(TAG, "needReportEvent is empty, isReporting: " + isReporting);
            return;
        }
        // Without a network, a background task sleeps 30 seconds and calls this method again,
        // retrying until a network is found or the queue is empty. The queue is left untouched.
        if (!MtaSdkUtils.isNetworkConnect(TvTencentSdk.getmInstance().getContext())) {
            // 如果当前没有网络，则30秒后尝试去上报
            TvTencentSdk.getmInstance().getCommonBgExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(30 * 1000);
                    } catch (InterruptedException e) {
                        TVCommonLog.e(TAG, LogHelper.createBuilder("InterruptedException: ").append(e.toString()).toString());
                    }
                    triggerReport();
                }
            });
            return;
        }
        if (isReporting) {
            TVCommonLog.i(TAG, "2 isReporting: " + isReporting);
            return;
        }
        isReporting = true;
        // The head is removed before sending, but the saved copy still holds it until the next
        // saveCacheData, so a crash during the send keeps the event.
        final String requestUrl = needReportEvent.remove(0);
        TvTencentSdk.getmInstance().getCommonBgExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                boolean isConnentSuccess = connentUrl(requestUrl);
                // On failure the URL goes to the tail, so later events are tried first, and the
                // loop pauses 10 seconds before the next attempt.
                if (!isConnentSuccess) {
                    if (needReportEvent == null) {
                        needReportEvent = new ArrayList<String>();
                    }
                    needReportEvent.add(requestUrl);
                    try {
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        TVCommonLog.e(TAG, LogHelper.createBuilder("InterruptedException: ").append(e.toString()).toString());
                    }
                } else {
                    // On success the shortened queue is saved, and the loop waits 2 seconds
                    // between sends.
                    saveCacheData();
                    try {
                        Thread.sleep(2 * 1000);
                    } catch (InterruptedException e) {
                        TVCommonLog.e(TAG, LogHelper.createBuilder("InterruptedException: ").append(e.toString()).toString());
                    }
                }
                // The flag is cleared before the recursive call, or that call would return at the
                // isReporting check and the queue would stall.
                isReporting = false;
                triggerReport();
            }
        });
    }

    /**
     * Returns true only for HTTP 200; any other status or any exception gives false, which makes
     * triggerReport re-queue the URL.
     */
    private boolean connentUrl(String url) {
        try {
            int statusCode;
            if (!TextUtils.isEmpty(url) && url.startsWith(IRS_HMT_REPORT_URL)) {
                StringBuffer sb = new StringBuffer();
                // the post body skips the '&' that follows the base url
                if (url.length() > IRS_HMT_REPORT_URL.length() + 1) {
                    sb.append(url.substring(IRS_HMT_REPORT_URL.length() + 1));
                    sb.append(IRS_HMT_UA_INFO);
                }
                URL u = new URL(IRS_HMT_REPORT_URL);
                HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(10 * 1000);
                conn.setRequestMethod("POST");
                conn.connect();
                DataOutputStream writer = new DataOutputStream(conn.getOutputStream());
                writer.writeBytes(sb.toString());
                writer.flush();
                writer.close();
                statusCode = conn.getResponseCode();
                TVCommonLog.i(TAG, "connentUrl: " + IRS_HMT_REPORT_URL + ", statusCode: " + statusCode);
                TVCommonLog.i(TAG, "connentUrl post data: " + sb.toString());
            } else {
                // Only the response code is read on the GET path; the response body is never
                // consumed.
                URL u = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                conn.setDoInput(true);
                conn.setConnectTimeout(10 * 1000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("accept", "*/*");
                statusCode = conn.getResponseCode();
                TVCommonLog.i(TAG, "connentUrl: " + url + ", statusCode: " + statusCode);
            }
            if (statusCode == 200) {
                return true;
            }
        } catch (Exception ex) {
            LogHelper.logError(ex, LogHelper.createBuilder("Exception: "), TAG);
        }
        return false;
    }

    /**
     * Loads the queue saved by saveCacheData. Missing context or missing data leaves the queue as
     * it is, and a JSON error is logged and ignored.
     */
    private void initCacheData() {
        Context context = TvTencentSdk.getmInstance().getContext();
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("mta_sdk_pref", Context.MODE_PRIVATE);
        String cacheData = sharedPreferences.getString(ISR_CACHE_DATA, "");
        if (TextUtils.isEmpty(cacheData)) {
            return;
        }
        if (needReportEvent == null) {
            needReportEvent = new ArrayList<String>();
        }
        try {
            JSONObject jsonObject = new JSONObject(cacheData);
            String irsData = jsonObject.optString("irs_data", "");
            if (!TextUtils.isEmpty(irsData)) {
                // Entries are split on commas, the same separator saveCacheData puts between URLs.
                String[] arrData = irsData.split(",");
                if (null != arrData && arrData.length > 0) {
                    for (String aArrData : arrData) {
                        needReportEvent.add(aArrData);
                        TVCommonLog.i(TAG, "initCacheData, key: " + aArrData);
                    }
                    // Sending starts here during construction, with no report call needed.
                    triggerReport();
                }
            }
        } catch (Exception e) {
            LogHelper.logException(e, LogHelper.createBuilder("initCacheData, ex: "), TAG);
        }
    }

    /**
     * Rewrites the whole stored queue from the list each time, so the saved copy matches the list
     * at the moment of the call.
     */
    private synchronized void saveCacheData() {
        Context context = TvTencentSdk.getmInstance().getContext();
        if (context == null) {
            return;
        }
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("mta_sdk_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            JSONObject jsonObject = new JSONObject();
            if (null == needReportEvent || needReportEvent.size() < 1) {
                // An empty queue is stored as "", which initCacheData treats as having nothing to
                // restore.
                jsonObject.put("irs_data", "");
            } else {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < needReportEvent.size(); i++) {
                    sb.append(needReportEvent.get(i));
                    if (i != needReportEvent.size() - 1) {
                        sb.append(",");
                    }
                }
                jsonObject.put("irs_data", sb.toString());
            }
            editor.putString(ISR_CACHE_DATA, jsonObject.toString());
            // commit writes synchronously, so the data is on disk before triggerReport is called
            // after it.
            editor.commit();
        } catch (Throwable t) {
            TVCommonLog.e(TAG, "saveCacheData, ex: " + t.toString());
        }
    }
}
