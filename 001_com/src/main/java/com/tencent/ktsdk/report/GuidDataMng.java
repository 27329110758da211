/*
 * Finds or fetches the device GUID, stores copies of it, and then starts the player parameters and
 * the periodic reports that depend on it. fetchBoxGuid first runs isHasGUID, which checks the
 * stored prefs and then a chain of fallback stores. If nothing is found, startCheckGUID runs an
 * HTTPS request on the shared executor, and parseGuidResult and processGuidResult turn the reply
 * into saved data, player parameters and reports. Delayed work is posted as message codes to
 * GuidHandler, which runs on the SDK's common handler thread; several of those handlers post
 * themselves again to form timers. State shared across these paths includes the static boxGuid
 * cache, the isFetchGuiding flag and the pref keys box_guid, box_guid_secret and box_pt.
 */
package com.tencent.ktsdk.report;


import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.httpdns.HttpDNS;
import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.plugupdate.PluginReportMng;
import com.tencent.ktsdk.main.plugupdate.PluginUpdate;
import com.tencent.odk.StatConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton; every path reads its Context and handler from the SDK instance, so
 * TvTencentSdk must be initialised before getInstance is first called.
 */
public class GuidDataMng {

    private static final String                         TAG                 = "GuidDataMngUniSDK";
    public static final  String                         PREFS_NAME          = "mta_sdk_pref";      // 配置文件名
    private static final String                         SETTINGS_GUID_KEY   = "settings_guid_key";
    /**
     * A GUID equal to this is treated as absent: every reader, fallback and parseGuidResult
     * rejects it.
     */
    private static final String                         INVALID_GUID        = "00000000000000000000000000000000";
    /**
     * Upper bound on HTTP attempts inside one startCheckGUID run before the 60 s retry path takes
     * over.
     */
    private static final int                            GUID_REQUEST_MAX_COUNT = 3;
    /**
     * Sent as the flag query parameter when the request binds the current PT to the stored GUID
     * instead of asking for a new GUID.
     */
    private static final int                            REQUEST_TYPE_CHANGE_PT = 4;
    /**
     * Custom broadcast handled by networkReceiver that turns on stat debug logging and logs
     * version info.
     */
    private static final String                         ACTION_OPEN_MTA_LOG = "com.tencent.ktsdk.report.OPEN_MTA_LOG";

    /**
     * Map keys used by getSDKGuidFromSdcard and getGuidFromSaveData; isHasGUID accepts a result
     * only when both keys are present.
     */
    private final String                                MAP_KEY_GUID        = "guid";
    private final String                                MAP_KEY_SECRET      = "secret";


    /**
     * Process-wide cache of the current GUID, filled by isHasGUID, the fallback readers and
     * parseGuidResult; getBoxGuid refills it from prefs when it is empty.
     */
    private static String                               boxGuid             = "";
    /**
     * Default endpoint; genNewUrl replaces it each time a request URL is built and the config host
     * is non-empty, so the last non-empty host wins.
     */
    private        String                               GUID_REQ_URL        = "https://tv.guid-service.example/pivos-tvbin/auth/get_guid";
    /**
     * Bound to the common handler thread's looper, so every MSG_ code below and the retry Runnable
     * run one at a time on that thread.
     */
    private        Handler                              guidHandler         = null;
    private static GuidDataMng                          instance;

    /**
     * Set true only inside the executor task and cleared when its retry loop ends; startCheckGUID
     * returns early while it is true.
     */
    private        boolean                              isFetchGuiding      = false;


    /**
     * Message codes dispatched by GuidHandler.handleMessage; the DV_LAST_USE_TIMER,
     * MSG_INIT_INFO_REPORT and MSG_IRS_HMT_LOOP_REPORT paths post themselves again and so act as
     * repeating timers.
     */
    private static final int    MSG_START_PLUGIN_UPGRADE    = 102;
    private static final int    MSG_INIT_STATISTIC_REPORT   = 103; // 统计当次开机启动
    private static final int    DV_LAST_USE_TIMER           = 104; // 记录用户最后使用时间
    private static final int    MSG_REPORT_FORGROUND_APP    = 105; // 上报前台app情况
    private static final int    MSG_FETCH_OTT_FLAG          = 106; // 获取OTT标志位
    private static final int    MSG_INIT_INFO_REPORT        = 107; // 开机初始化动作上报
    private static final int    MSG_DEVICE_MAC_MERGE_REPORT = 108; // 设备mac地址上报
    private static final int    MSG_IRS_HMT_LOOP_REPORT     = 109; // IRS心跳定时上报


    /**
     * Delay from boxStatisticReport to the MAC merge report: 10 * 1000 = 10,000 ms.
     */
    private final int                               DEVICE_MAC_MERGE_REPORT_DELAY = 10*1000;  // 延时10s
    /**
     * triggerInitInfoReport(true) waits 10,000 ms before the first init report; later ones use the
     * 2,000 ms period below.
     */
    private final int                               INIT_INFO_REPORT_FIRST_DELAY= 10*1000;    // 初始化上报的延时
    private final int                               INIT_INFO_REPORT_PEROID= 2*1000;          // 初始化重复上报时间间隔
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, so the IRS heartbeat fires every two hours after the
     * first one.
     */
    private final long                              IRS_HMT_LOOP_PEROID = 2*60*60*1000;       // IRS心跳上报间隔
    /**
     * Counts initInfoReport runs; triggerInitInfoReport stops scheduling once it reaches
     * TvTencentSdk.MAX_INIT_REPORT_BUFF.
     */
    private int                                     mInitInfoReportNum = 0;
    /**
     * 10 * 60 * 1000 = 600,000 ms between writes of box_end_time, which bounds how much usage time
     * can go unrecorded.
     */
    private final int                               SAVE_LAST_DV_TIME_SPAN = 10*60*1000;      // 记录结束使用时间的间隔
    private Context                                 context;
    /**
     * Remembers that the write-settings permission screen was already started, so
     * saveGuidToSystemSettings does not launch it a second time.
     */
    private boolean                                 isShowWriteSetting = false;

    /**
     * Takes the Context from the SDK singleton and creates the handler on the SDK's common handler
     * thread; both must exist at this point.
     */
    private GuidDataMng() {
        context = TvTencentSdk.getmInstance().getContext();
        guidHandler = new GuidHandler(this);
    }

    /**
     * Double-checked creation under the class lock so concurrent first callers share one instance.
     */
    public static GuidDataMng getInstance() {
        if (instance == null) {
            synchronized (GuidDataMng.class) {
                if (instance == null) {
                    instance = new GuidDataMng();
                }
            }
        }
        return instance;
    }

    // 更新到新的url
    private void genNewUrl() {
        try {
            // An empty host keeps the current URL; if the config class is missing at runtime, the
            // NoClassDefFoundError is logged and the URL is also left unchanged.
            String host = ConfigDataMng.getInstance().getHost();
            if (!TextUtils.isEmpty(host)) {
                GUID_REQ_URL = "https://" + host + "/pivos-tvbin/auth/get_guid";
            }
        }
        catch (NoClassDefFoundError ex) {
            TVCommonLog.e(TAG, "init, ex: " + ex.toString());
        }
    }

    /**
     * 获取BOX GUID
     */
    public static String getBoxGuid() {
        // Reads prefs only while the cache is empty; an empty stored value returns "" without
        // caching, so the next call reads prefs again.
        if (TextUtils.isEmpty(boxGuid)) {
            Context context = TvTencentSdk.getmInstance().getContext();
            String savedGuid = MtaSdkUtils.getStringForKey(context, "box_guid", "");
            if (TextUtils.isEmpty(savedGuid)) {
                return "";
            }
            boxGuid = savedGuid;
        }
        return boxGuid;
    }

    /**
     * 开启MTA GUID获取
     *
     * @param reqAgain: 已有GUID时是否重新设置播放参数并启动上报
     */
    public void fetchBoxGuid(boolean reqAgain) {
        // All later steps read prefs through this context, so a null context stops the whole
        // fetch.
        if (context == null) {
            TVCommonLog.i(TAG, "context is null");
            return;
        }
        // isHasGUID has side effects: when a fallback store supplies the GUID, it saves it and
        // calls processGuidResult before returning true.
        if (!isHasGUID()) {
            startCheckGUID(true);
        } else {
            // With reqAgain false (as sent from networkReceiver), an existing GUID skips resending
            // player parameters and rescheduling reports; only the PT check below runs.
            if (reqAgain) {
                setPlayerSDKParam(); // 启动播放SDK，传递参数guid等
                if (guidHandler != null) {
                    // 延时获取汇报用信息，等待播放器启动
                    guidHandler.removeMessages(MSG_INIT_STATISTIC_REPORT);
                    // Removing a pending message before posting keeps at most one pending copy of
                    // each message, however often fetchBoxGuid(true) is called.
                    guidHandler.sendEmptyMessageDelayed(MSG_INIT_STATISTIC_REPORT, 3000);

                    // 延时1分钟启动插件升级检测
                    guidHandler.removeMessages(MSG_START_PLUGIN_UPGRADE);
                    guidHandler.sendEmptyMessageDelayed(MSG_START_PLUGIN_UPGRADE, 60 * 1000);
                }
            }
            // saveData stores the current PT in box_pt, so a mismatch here means the GUID was
            // saved under another PT; startCheckGUID(false) then asks the server to bind the
            // current PT to that GUID.
            String cptPt = TvTencentSdk.getmInstance().getPT();
            String localPt = MtaSdkUtils.getStringForKey(context, "box_pt", "");
            if (!cptPt.equalsIgnoreCase(localPt)) {
                startCheckGUID(false);
            }
        }
    }

    /**
     * 保存OTT FLAG 并延时再次获取
     * @param ottFlag the ott flag to set.
     * @param delay the seconds to delay.
     */
    public void fetchOttFlag(int ottFlag, int delay) {
        // The flag is persisted before it is passed to the player so it is kept even if the player
        // class is missing; delay is in seconds, for example 30 becomes 30,000 ms.
        MtaSdkUtils.setIntForKey(context, "box_ott_flag", ottFlag);
        try {
            TencentVideo.setOttFlag(ottFlag);
        }
        catch (NoClassDefFoundError ex) {
            TVCommonLog.e(TAG, "fetchOttFlag, ex: " + ex.toString());
        }
        if (guidHandler != null) {
            // Clearing first leaves a single pending MSG_FETCH_OTT_FLAG, which the handler serves
            // by running OttFlagMng.getOttFlag.
            guidHandler.removeMessages(MSG_FETCH_OTT_FLAG);
            guidHandler.sendEmptyMessageDelayed(MSG_FETCH_OTT_FLAG, delay * 1000);
        }
    }

    /**
     * 构造获取GUID的URL
     */
    private String makeRequestUrl(boolean reqAgain) {
        // Refresh the endpoint from config before building, so every request uses the latest host.
        genNewUrl();
        String macAddress = MtaSdkUtils.getWifiMacAddr(context);
        String macWire = MtaSdkUtils.getEthMac(context);
        String qua = MtaSdkUtils.genSelfMtaQUA(context, true, "");
        StringBuilder strReqUrl = new StringBuilder(GUID_REQ_URL);

        // The same version value goes into the query and into the signed string; changing one
        // without the other changes the signature.
        int version = 2;
        strReqUrl.append("?version=" + version);
        strReqUrl.append("&device_id=" + MtaSdkUtils.getAndroidID(context));
        strReqUrl.append("&mac_address=" + macAddress);
        strReqUrl.append("&format=json");
        strReqUrl.append("&mac_wire=" + macWire);
        // With reqAgain false the stored GUID and flag 4 are added, so the server updates the PT
        // on that GUID and does not issue a new one.
        if (!reqAgain) {
            String dvGuid = MtaSdkUtils.getStringForKey(context, "box_guid", "");
            strReqUrl.append("&guid=" + dvGuid);
            strReqUrl.append("&flag=" + REQUEST_TYPE_CHANGE_PT); // 更新PT到旧的GUID上
            TVCommonLog.i(TAG, "makeRequestUrl, don't request new GUID, bind new PT to GUID only");
        }

        strReqUrl.append("&Q-UA=" + qua);
        // The signed string joins mac_address, mac_wire, magic, qua and version in this fixed
        // order, with both MAC values URL-encoded, and its SHA1 hex becomes the sign parameter.
        String strSignatureData = "mac_address=" + URLEncoder.encode(macAddress);
        strSignatureData += "&mac_wire=" + URLEncoder.encode(macWire);
        strSignatureData += "&magic=" + "YOUR_SIGN_MAGIC";
        strSignatureData += "&qua=" + qua;
        strSignatureData += "&version=" + version;
        String strHashValue = SHA1(strSignatureData);
        strReqUrl.append("&sign=" + strHashValue);
        return strReqUrl.toString();
    }

    /**
     * 计算字符串的SHA1值
     */
    private static String SHA1(String decript) {
        // Returns the lowercase hex SHA-1 of the input's default-charset bytes, 40 characters
        // long, or "" when SHA-1 is not available.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(decript.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // 字节数组转换为 十六进制 数
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a signed byte into 0 to 255; for example byte -5 becomes
                // 251, which is "fb".
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                // Single-digit values get a leading zero: byte 10 gives "a", which is written as
                // "0a", so every byte takes exactly two characters.
                if (shaHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            TVCommonLog.e(TAG, "SHA1 NoSuchAlgorithmException: " + e.toString());
        }
        return "";
    }

    /**
     * 请求GUID接口并返回响应内容
     */
    private String connentUrl(String reqstr) {
        // Issues a GET with a 10 s connect timeout and returns the body with line breaks removed;
        // a non-200 status or an exception before reading returns "", which parseGuidResult then
        // rejects.
        StringBuffer out = new StringBuffer();
        InputStream is = null;
        try {
            URL url = new URL(reqstr);
            HttpURLConnection httpConn;
            // Both branches give the same HttpURLConnection API; the HTTPS branch only changes the
            // concrete type that is opened.
            if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                httpConn = httpsConn;
            } else {
                httpConn = (HttpURLConnection) url.openConnection();
            }
            httpConn.setDoInput(true);
            httpConn.setConnectTimeout(10 * 1000);
            httpConn.setRequestMethod("GET");
            httpConn.setRequestProperty("accept", "*/*");

            // Only HTTP_OK is read; every other status falls to default and returns an empty body.
            int respCode = httpConn.getResponseCode();
            switch (respCode) {
                case HttpURLConnection.HTTP_OK:
                    is = httpConn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        out.append(line);
                    }
                    is.close();
                    httpConn.disconnect();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "Exception: " + e.toString());
        }
        return out.toString();
    }

    /**
     * Holds the manager through a weak reference and drops messages once it has been collected;
     * all cases run on the common handler thread.
     */
    private static class GuidHandler extends Handler {

        private WeakReference<GuidDataMng> hndlerRef;

        public GuidHandler(GuidDataMng hndl) {
            super(TvTencentSdk.getmInstance().getCommonHandlerThread().getLooper());
            hndlerRef = new WeakReference<GuidDataMng>(hndl);
        }

        @Override
        public void handleMessage(Message msg) {
            GuidDataMng hndl = hndlerRef.get();
            if(hndl == null) return;
            switch (msg.what) {
                case MSG_START_PLUGIN_UPGRADE:
                    hndl.startCheckPlugin();
                    break;

                case MSG_REPORT_FORGROUND_APP: // 上报前台app情况
                    ReportAppMng.reportForgroundApp();
                    break;

                // Starts the receivers and the statistics pass; fetchBoxGuid posts this 3 s after
                // the player parameters are set.
                case MSG_INIT_STATISTIC_REPORT:
                    hndl.initBroadcast();
                    hndl.boxStatisticReport(); // 启动播放器后才开始统计上报
                    break;

                case MSG_FETCH_OTT_FLAG:
                    // 获取OTT FLAG
                    new OttFlagMng().getOttFlag(TvTencentSdk.getmInstance().getContext());
                    break;

                case DV_LAST_USE_TIMER:
                    // Removing duplicates first matters because userLastUseTime posts the next
                    // DV_LAST_USE_TIMER itself, and reportBoxUserTime may already have posted one.
                    if (hndl.guidHandler != null) {
                        hndl.guidHandler.removeMessages(DV_LAST_USE_TIMER);
                        hndl.userLastUseTime();
                    }
                    break;

                case MSG_INIT_INFO_REPORT:
                    hndl.initInfoReport();
                    break;

                case MSG_DEVICE_MAC_MERGE_REPORT:
                    hndl.reportDeviceMacMergeInfo();
                    break;

                // Reports the heartbeat and then posts the next one 7,200,000 ms later, forming a
                // two-hour loop.
                case MSG_IRS_HMT_LOOP_REPORT:
                    IRSIVTDataReport.getInstance().reportIRSHmt();
                    hndl.sendIRSHmtReportDelayMsg();
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * 插件升级检测
     */
    private void startCheckPlugin() {
        // Runs on the shared executor; plugin_request_time is in epoch seconds and is written by
        // LibsUpgradeCallback when an upgrade finishes.
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                int nowTime = (int) (System.currentTimeMillis() / 1000);
                int lastTime = MtaSdkUtils.getIntForKey(context, "plugin_request_time", 0);
                int span = nowTime - lastTime;
                TVCommonLog.d(TAG, "startCheckPluginUpgrade, Span: " + span + ", lastTime: " + lastTime + ", nowTime: " + nowTime);
                // Throttles checks to once per hour; for example lastTime 1000 and nowTime 2800
                // give span 1800, so the check is reposted after (3600 - 1800) * 1000 = 1,800,000
                // ms.
                if (span < 60 * 60) { // 距上次更新不足一小时, 延时到满一小时再去升级
                    if (guidHandler != null) {
                        guidHandler.removeMessages(MSG_START_PLUGIN_UPGRADE);
                        // If the clock moved back and span is negative, it is treated as 0, so the
                        // wait is capped at a full hour instead of growing past it.
                        if (span < 0) span = 0; // 本地时间早于上次请求时间时按0计算
                        guidHandler.sendEmptyMessageDelayed(MSG_START_PLUGIN_UPGRADE, (60 * 60 - span) * 1000);
                    }
                    return;
                }

                // A check that passes the throttle starts the update; the next check is scheduled
                // only when the callback below reports that the upgrade finished.
                PluginUpdate.getInstance().update(LibsUpgradeCallback);
                PluginReportMng.getInstance().reportException();
            }
        });
    }

    /**
     * Records the finish time for the hourly throttle and schedules the next plugin check 6 * 60 *
     * 60 * 1000 = 21,600,000 ms later.
     */
    private PluginUpdate.DynamicLibsUpgradeCallBack LibsUpgradeCallback = new PluginUpdate.DynamicLibsUpgradeCallBack() {
        @Override
        public void libsUpgradeFinished() {
            TVCommonLog.i(TAG, "libsUpgradeFinished");
            int nowTime = (int) (System.currentTimeMillis() / 1000);
            MtaSdkUtils.setIntForKey(context, "plugin_request_time", nowTime);

            // 6小时后再次检测插件升级
            if (guidHandler != null) {
                guidHandler.removeMessages(MSG_START_PLUGIN_UPGRADE);
                guidHandler.sendEmptyMessageDelayed(MSG_START_PLUGIN_UPGRADE, 6 * 60 * 60 * 1000);
            }
        }
    };

    /**
     * 注册网络变化、亮灭屏及日志开关广播
     */
    private void initBroadcast() {
        // 监听网络变化, 检测GUID是否获取到，没有获取到即时获取GUID
        bLastNetworkOk = MtaSdkUtils.isNetworkConnect(context);
        MtaSdkUtils.getEthMac(context);
        // bLastNetworkOk is set before this filter is registered, so the first connectivity
        // broadcast is compared with the state at registration, not with the field's initial
        // false.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(ACTION_OPEN_MTA_LOG);
        context.registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Previous connectivity state; only a change from not connected to connected triggers a GUID
     * fetch in networkReceiver.
     */
    private boolean bLastNetworkOk = false;
    /**
     * Starts true and then follows the screen-on and screen-off broadcasts.
     */
    private boolean isScreenOn = true;

    public boolean isScreenOn() {
        return isScreenOn;
    }

    /**
     * Handles connectivity, screen and debug-log broadcasts; it uses the outer fields directly and
     * the passed-in context only for the network check.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            TVCommonLog.d(TAG, "action: " + action);
            if (instance == null) {
                TVCommonLog.d(TAG, "onReceive, instance is null.");
                return;
            }

            if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
                boolean bMtaNetworkOk = MtaSdkUtils.isNetworkConnect(context);
                // On reconnect, fetchBoxGuid(false) requests a GUID if none is stored, or rebinds
                // the PT if it changed, without resending player parameters.
                if (!bLastNetworkOk && bMtaNetworkOk) {
                    fetchBoxGuid(false);
                    // A server time below 10000 is treated as never fetched, so server time is
                    // requested again once the network is back.
                    if (ServerTimeHelper.getInstance().getServerTime() < 10000) {// 服务器时间小于10s, 认为是还没有获取过
                        ServerTimeHelper.getInstance().getServerTimeInfo();
                    }
                }
                bLastNetworkOk = bMtaNetworkOk;
                // Both catch blocks log and swallow the error, so a missing or failing DNS helper
                // never stops this broadcast handling.
                try {
                    HttpDNS.notifyNetworkChanged();
                }catch (NoClassDefFoundError e){
                    TVCommonLog.e(TAG,"Exception1:" + e.toString());
                }catch (Throwable e) {
                    TVCommonLog.e(TAG,"Exception2:" + e.toString());
                }
            }
            else if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action)) {
                isScreenOn = false;
            }
            else if (Intent.ACTION_SCREEN_ON.equalsIgnoreCase(action)) {
                isScreenOn = true;
            }
            else if (ACTION_OPEN_MTA_LOG.equalsIgnoreCase(action)) {
                StatConfig.setDebugEnable(true);

                TVCommonLog.i(TAG, "versionInfo: " + KtcpMtaSdk.getVersInfo());
            }
        }
    };



    /**
     * Every report here needs a non-empty boxGuid; the write-settings check at the end runs
     * whether or not a GUID is known.
     */
    private void boxStatisticReport() {
        String pt = TvTencentSdk.getmInstance().getPT();


        if (!TextUtils.isEmpty(boxGuid)) { // 已获取GUID才开始上报

            String cptPt = TvTencentSdk.getmInstance().getPR();
            // Only a LAUNCHER product reports usage time and cold boot; reportBoxUserTime also
            // starts the ten-minute usage timer.
            if ("LAUNCHER".equalsIgnoreCase(cptPt)) {
                reportBoxUserTime();
                reportRebootBoot(pt);
            }
            // 上报应用列表
            ReportAppMng.reportAppList(context);
            if (null != guidHandler) {
                // The OTT flag fetch is posted 60,000 ms after the GUID-based reports are sent.
                guidHandler.sendEmptyMessageDelayed(MSG_FETCH_OTT_FLAG, 60 * 1000); // 延时1分钟获取OTT FLAG
            }

            HashMap<String, String> reportMap = new HashMap<>();
            TVCommonLog.d(TAG, "isInitReport: " + ConstUtils.isInitReport);
            // The startup event and the IRS heartbeat loop run only while this static flag is
            // true; it is cleared right after, so later passes skip this block while it stays
            // false.
            if(ConstUtils.isInitReport){
                String mtaJsonData = MtaSdkUtils.getMTAJson(3, "unisdk_auto_video_auto_startup", reportMap, TvTencentSdk.getmInstance().getPR());
                MtaReportMng.reportMtaData(mtaJsonData);
                IRSIVTDataReport.getInstance().reportIRSHmt();
                sendIRSHmtReportDelayMsg();
            }
            ConstUtils.isInitReport = false;

            if (guidHandler != null) {
                // Reposting replaces any pending merge report, so repeated statistics passes send
                // one MAC report 10,000 ms after the latest pass.
                guidHandler.removeMessages(MSG_DEVICE_MAC_MERGE_REPORT);
                guidHandler.sendEmptyMessageDelayed(MSG_DEVICE_MAC_MERGE_REPORT, DEVICE_MAC_MERGE_REPORT_DELAY);
            }
        }
        // When the app cannot write system settings, it asks for that permission and records that
        // the request was started, which stops saveGuidToSystemSettings from asking again.
        if (!MtaSdkUtils.isWriteSetting(context)) {
            isShowWriteSetting = MtaSdkUtils.startWriteSettings(context);
        }
    }

    // 用户上次使用时间
    private void userLastUseTime() {
        // Stores epoch seconds and posts the next tick 600,000 ms later; reportBoxUserTime reads
        // this value as the end of the previous session.
        saveSharedPrefValue("box_end_time", System.currentTimeMillis() / 1000);
        // 延时十分钟后继续记录用户使用时间
        if (null != guidHandler) {
            guidHandler.sendEmptyMessageDelayed(DV_LAST_USE_TIMER, SAVE_LAST_DV_TIME_SPAN);
        }
    }


    /**
     * Reports the previous session length in seconds and then starts a new session; for example
     * box_start_time 1000 and box_end_time 4600 report usetime 3600.
     */
    private void reportBoxUserTime() {
        String cpt = TvTencentSdk.getmInstance().getPR();
        long startTime = getSharedPrefValue("box_start_time", 0); // 获取开机启动时间
        long endTime = getSharedPrefValue("box_end_time", 0);     // 获取上次使用时间
        // Nothing is reported when end is not after start, as on first run (both 0) or when no
        // timer tick happened after the last restart.
        if (endTime > startTime) {
            long useTime = endTime - startTime;
            HashMap<String, String> reportData = new HashMap<>();
            reportData.put("usetime", "" + useTime);
            String mtaJsonData = MtaSdkUtils.getMTAJson(3, "unisdk_auto_tv_use_time", reportData, cpt);
            MtaReportMng.reportMtaData(mtaJsonData);
        }
        // 当前时间作为开始使用时间
        long currentTimer =  System.currentTimeMillis() / 1000;
        // Start and end are both reset to now, so an immediate restart gives end == start and
        // reports nothing.
        saveSharedPrefValue("box_start_time", currentTimer);
        saveSharedPrefValue("box_end_time", currentTimer);

        // 延时10分钟后开始检查使用时间
        if (null != guidHandler) {
            guidHandler.sendEmptyMessageDelayed(DV_LAST_USE_TIMER, SAVE_LAST_DV_TIME_SPAN);
        }
    }

    /**
     * Sends the cold-start event with wired MAC, product and platform; it is called only for the
     * LAUNCHER product, right after reportBoxUserTime.
     */
    private void reportRebootBoot(String cpt) {
        if (context == null) {
            TVCommonLog.i(TAG, "context is null");
            return;
        }
        HashMap<String, String> reportData = new HashMap<>();
        reportData.put("mac", MtaSdkUtils.getEthMac(context));
        reportData.put("product", MtaSdkUtils.getBoxProduct());
        reportData.put("platform", MtaSdkUtils.getBoxPlatform(context));
        String mtaJsonData = MtaSdkUtils.getMTAJson(3, "unisdk_auto_launcher_action_cool_start", reportData, TvTencentSdk.getmInstance().getPR());
        MtaReportMng.reportMtaData(mtaJsonData);
    }

    /**
     * Returns true when a usable GUID is known and sets boxGuid; when the stored GUID is empty or
     * invalid, it tries the fallback stores in order and stops at the first one accepted.
     */
    private boolean isHasGUID() {
        String appGuid = MtaSdkUtils.getStringForKey(context, "box_guid", "");
        String guidPt = MtaSdkUtils.getStringForKey(context, "box_pt", "");
        String configPt = TvTencentSdk.getmInstance().getPT();
        TVCommonLog.i(TAG, "appGuid: " + appGuid + ", guidPt: " + guidPt + ", configPt: " + configPt);
        // Fallback order is: the vendor-specific source for two PT values, the upgrade service
        // prefs, the video app prefs, the SDK card file, the video cache file, the generic
        // settings key, and finally the PT-specific settings key.
        if (TextUtils.isEmpty(appGuid) || INVALID_GUID.equalsIgnoreCase(appGuid)) {
            if ("WEIJING".equalsIgnoreCase(configPt)) {   // 特定厂家特殊处理
                if (getGuidFromWeiJing()) {
                    TVCommonLog.i(TAG, "guid from weijing file.");
                    return true;
                }
            }
            else if ("ALVILIN".equalsIgnoreCase(configPt)) {
                if (getGuidFromAlvilin()) {
                    TVCommonLog.i(TAG, "guid from alvilin system setting.");
                    return true;
                }
            }
            if (getUpgradeServiceGuid(configPt)) {
                TVCommonLog.i(TAG, "guid from upgrade service");
                return true;
            }
            if (getVideoSPGuid(configPt)) {
                TVCommonLog.i(TAG, "guid from video app");
                return true;
            }
            // The file-based and settings-based sources return a map; each one below runs only if
            // the previous map lacks the guid or secret key.
            HashMap<String, String> reguid = getSDKGuidFromSdcard(context, configPt);
            if (reguid.size() < 0 || !reguid.containsKey(MAP_KEY_GUID) || !reguid.containsKey(MAP_KEY_SECRET)) {
                TVCommonLog.i(TAG, "guid from sdk sdcard failed.");
                // 第一次读取数据失败后从apk sdcard中读取数据
                String videoCacheGuid = getVideoGuidFromSdcard();
                reguid = getGuidFromSaveData(videoCacheGuid, configPt);
            }

            if (reguid.size() < 0 || !reguid.containsKey(MAP_KEY_GUID) || !reguid.containsKey(MAP_KEY_SECRET)) {
                TVCommonLog.i(TAG, "guid from video sdcard failed.");
                // 第二次读取数据失败后从系统设置文件中读取数据
                String enUnms = Settings.System.getString(context.getContentResolver(), SETTINGS_GUID_KEY);
                String sysSettGuid = GUIDDESCoder.decryptData(enUnms);
                reguid = getGuidFromSaveData(sysSettGuid, configPt);
            }

            if (reguid.size() < 0 || !reguid.containsKey(MAP_KEY_GUID) || !reguid.containsKey(MAP_KEY_SECRET)) {
                TVCommonLog.i(TAG, "guid from system settings failed.");
                // 第三次从系统文件中读取数据
                String guidKey = configPt.toLowerCase() + "_guid";
                String enUnms = Settings.System.getString(context.getContentResolver(), guidKey);
                String sysSettGuid = GUIDDESCoder.decryptData(enUnms);
                reguid = getGuidFromSaveData(sysSettGuid, configPt);
            }

            if (reguid.size() < 0 || !reguid.containsKey(MAP_KEY_GUID) || !reguid.containsKey(MAP_KEY_SECRET)) {
                TVCommonLog.i(TAG, "guid from system guid settings failed.");
                return false;
            }
            String guid = reguid.get(MAP_KEY_GUID);
            String secret = reguid.get(MAP_KEY_SECRET);
            TVCommonLog.i(TAG, "guid: " + guid);
            // A GUID found in a fallback store is persisted to prefs, the card file and settings
            // before the player and reports are started.
            saveData(guid, secret);
            processGuidResult(guid, secret, false);
            boxGuid = guid;
            return true;
        } else {
            // Backup copies are rewritten only when the stored PT matches the current one, so
            // copies tagged with an old PT are not refreshed.
            if(configPt.equalsIgnoreCase(guidPt)){
                saveSDKGuidToSdcard(appGuid, MtaSdkUtils.getStringForKey(context, "box_guid_secret", ""));
                saveGuidToSystemSettings(appGuid, MtaSdkUtils.getStringForKey(context, "box_guid_secret", ""));
            }
            // A stored GUID is accepted even when its PT differs; fetchBoxGuid then compares
            // box_pt and sends the rebind request.
            boxGuid = appGuid;
            return true;
        }
    }


    // 启动时开启GUID获取
    private void startCheckGUID(final boolean reqAgain) {
        // The URL is built on the calling thread, before the in-flight check, and reqAgain decides
        // whether it asks for a new GUID or rebinds the PT.
        final String reqUrl = makeRequestUrl(reqAgain);
        TVCommonLog.i(TAG, ", isFetchGuiding: " + isFetchGuiding + ", isRequestNew: " + reqAgain);
        // 保证同一时间只有一个事件请求GUID
        if (isFetchGuiding) {
            return;
        }
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                isFetchGuiding = true;
                // 请求直到成功, 最多请求3次
                int iGuidRequestCount = 0;
                boolean isFetchGuidSuccess = false;
                // Attempts repeat up to GUID_REQUEST_MAX_COUNT times with a 200 ms sleep after
                // each one, including the successful attempt.
                do {
                    ++iGuidRequestCount;
                    String temp = connentUrl(reqUrl);
                    isFetchGuidSuccess = parseGuidResult(temp, reqAgain); // 发送数据来获取GUID信息
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        TVCommonLog.e(TAG, ", startCheckGUID, e: " + e.toString());
                    }
                } while (!isFetchGuidSuccess && iGuidRequestCount < GUID_REQUEST_MAX_COUNT);

                // After three failed attempts, processGuidResult with an empty GUID posts
                // fetchBoxGuid(true) 60 s later, so fetching continues until it succeeds.
                if (!isFetchGuidSuccess && iGuidRequestCount >= GUID_REQUEST_MAX_COUNT) {
                    // 多次请求失败后延时重新获取
                    processGuidResult("", "", false);
                }
                isFetchGuiding = false;
            }
        });
    }

    /**
     * 解析GUID结果
     *
     * @param result:    GUID结果
     * @param reqAgain:  是否请求了新的GUID
     */
    private boolean parseGuidResult(String result, boolean reqAgain) {
        try {
            TVCommonLog.i(TAG, "parseResult");
            JSONObject jsonObj = new JSONObject(result);
            int ret = jsonObj.getJSONObject("result").getInt("ret");
            if (ret == 0) {
                // For a PT rebind, the reply carries no new GUID; the stored GUID is saved again
                // so box_pt takes the current PT and the PT mismatch does not trigger another
                // rebind.
                if (!reqAgain) {
                    String guid = MtaSdkUtils.getStringForKey(context, "box_guid", "");
                    String guidSecret = MtaSdkUtils.getStringForKey(context, "box_guid_secret", "");
                    saveData(guid, guidSecret);
                    TVCommonLog.i(TAG, "parseResult, change guid pt ok");

                    processGuidResult(guid, guidSecret, false);
                    return true;
                }
                else {
                    JSONObject data = jsonObj.getJSONObject("data");
                    String guid = data.getString("guid");
                    String guidSecret = data.getString("guid_secret");
                    TVCommonLog.i(TAG, "parse guid: " + guid);
                    if (!TextUtils.isEmpty(guid) && !INVALID_GUID.equals(guid)) {
                        saveData(guid, guidSecret);
                        boxGuid = guid;
                        // isNewGuid is true only for a server-issued GUID, which is the only case
                        // that sends the get-guid event.
                        processGuidResult(guid, guidSecret, true);
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            TVCommonLog.e(TAG, "Exception: " + e.toString());
        }
        return false;
    }

    /**
     * 处理GUID结果
     *
     * @param guid:       GUID
     * @param guidSecret: GUID 对应的 secret
     * @param isNewGuid:  是否为新获取的GUID
     */
    private void processGuidResult(String guid, String guidSecret, boolean isNewGuid) {
        // A non-empty GUID starts the player parameters, a plugin check 60 s later and an
        // immediate statistics pass; an empty GUID schedules another fetch 60 s later.
        TVCommonLog.i(TAG, "processGuidResult, guid: " + guid + ", isNewGuid: " + isNewGuid);
        if(!TextUtils.isEmpty(guid))
        {
            setPlayerSDKParam(); // 启动播放SDK，传递参数guid等
            if (guidHandler != null) {
                guidHandler.removeMessages(MSG_START_PLUGIN_UPGRADE);
                guidHandler.sendEmptyMessageDelayed(MSG_START_PLUGIN_UPGRADE, 60 * 1000); // 延时1分钟启动插件升级检测
            }
            boxStatisticReport();                      // 立即上报状态
            // 上报获取GUID事件
            String cpt = TvTencentSdk.getmInstance().getPR();
            // The get-guid event is sent only for the LAUNCHER product and only for a GUID just
            // issued by the server, not for one restored from a store.
            if("LAUNCHER".equalsIgnoreCase(cpt) && isNewGuid)
            {
                HashMap<String, String> map = new HashMap<>();
                String mtaJsonData = MtaSdkUtils.getMTAJson(3, "unisdk_auto_tv_get_guid", map, cpt);
                MtaReportMng.reportMtaData(mtaJsonData);
            }
        }
        else {// 未获取到GUID, 1分钟后重新获取
            if(guidHandler != null){
                // The retry is posted as a Runnable rather than a message code, so removeMessages
                // calls elsewhere do not cancel it.
                guidHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchBoxGuid(true);
                    }
                }, 60*1000);
            }
        }
    }

    /**
     * 设置播放SDK相关参数
     */
    private void setPlayerSDKParam() {
        // Builds a JSON object of the GUID, QUA and account fields and passes it to the player SDK
        // as extra info.
        if (context == null) {
            TVCommonLog.i(TAG, "context is null");
            return;
        }

        JSONObject infos = new JSONObject();
        try {
            String guid = getBoxGuid();
            infos.put("guid", guid);

            String cptPt = TvTencentSdk.getmInstance().getPT();
            String cpt = TvTencentSdk.getmInstance().getPR();

            // For the "TCL" PT the QUA carries the current product value; every other PT uses
            // "VIDEO".
            if("TCL".equalsIgnoreCase(cptPt)) {
                String qua = MtaSdkUtils.genMTAQUA(context, false, cpt, true);
                infos.put("qua", qua);
            }
            else {
                String qua = MtaSdkUtils.genMTAQUA(context, false, "VIDEO", true);
                infos.put("qua", qua);
            }

            /** KT账号场景，从账号数据库中获取播放参数 */
            String kt_login = AccountDBHelper.getInstance().getKtLogin();
            // With a non-empty kt_login, every account field comes from the account database;
            // otherwise the play values held in CommonShellAPI are used, and the license account
            // and user id are sent empty.
            if(!TextUtils.isEmpty(kt_login)){
                String appId = TvTencentSdk.getmInstance().getAppid();
                infos.put("appid", appId);
                infos.put("kt_login", kt_login);

                String main_login = AccountDBHelper.getInstance().getMainLogin();
                infos.put("main_login", main_login);

                String kt_license_account = AccountDBHelper.getInstance().getThdAccountId();
                infos.put("kt_license_account", kt_license_account);

                String kt_userid = AccountDBHelper.getInstance().getKtUserId();
                infos.put("kt_userid", kt_userid);

                String openid = AccountDBHelper.getInstance().getOpenId();
                infos.put("openid", openid);

                String access_token = AccountDBHelper.getInstance().getAccessToken();
                infos.put("access_token", access_token);

                String vuserid = AccountDBHelper.getInstance().getVuserId();
                infos.put("vuserid", vuserid);

                String vusession = AccountDBHelper.getInstance().getVuSession();
                infos.put("vusession", vusession);
            }
            else {
                /** 非KT账号场景，播放信息需要从全局变量里面获取 */
                String appId = CommonShellAPI.getmInstance().getPlayQQAppId();
                infos.put("appid", appId);

                String playKtLogin = CommonShellAPI.getmInstance().getPlayKtLogin();
                infos.put("kt_login", playKtLogin);

                String mainLogin = CommonShellAPI.getmInstance().getPlayMainLogin();
                infos.put("main_login", mainLogin);

                String kt_license_account = "";
                infos.put("kt_license_account", kt_license_account);

                String kt_userid = "";
                infos.put("kt_userid", kt_userid);

                String openId = CommonShellAPI.getmInstance().getPlayOpenId();
                infos.put("openid", openId);

                String access_token = CommonShellAPI.getmInstance().getPlayAccessToken();
                infos.put("access_token", access_token);

                String vuserId = CommonShellAPI.getmInstance().getPlayVuserid();
                infos.put("vuserid", vuserId);

                String vuSession = CommonShellAPI.getmInstance().getPlayVusession();
                infos.put("vusession", vuSession);
            }
            // add licenseUserId
            String licenseUserId = UniSDKShell.getLicenseUserId();
            infos.put("license_user_id", licenseUserId);
        }
        catch (NoClassDefFoundError ex) {
            TVCommonLog.e(TAG, "setPlayerSDKParam, ex: " + ex.toString());
        }
        catch (JSONException e) {
            TVCommonLog.e(TAG, "setPlayerSDKParam JSONException, ex: " + e.toString());
        }

        // The object is sent even after a caught error, with whatever fields were added before the
        // failure.
        String extraInfo = infos.toString();
        TVCommonLog.d(TAG, "setPlayerSDKParam extraInfo ready");
        try
        {
            TencentVideo.setExtraInfo(extraInfo);
        }
        catch (NoClassDefFoundError ex)
        {
            TVCommonLog.e(TAG, "setPlayerSDKParam, ex: " + ex.toString());
        }
    }

    /**
     * 保存GUID信息
     */
    private void saveData(String guid, String guidSecret) {
        // Writes the GUID, secret, current PT and channel to prefs before making the card and
        // settings copies; the card writer reads box_pt, so this order tags the file with the
        // current PT.
        String cpt = TvTencentSdk.getmInstance().getPT();
        String channel = TvTencentSdk.getmInstance().getChannel();
        MtaSdkUtils.setStringForKey(context, "box_guid", guid);
        MtaSdkUtils.setStringForKey(context, "box_guid_secret", guidSecret);
        MtaSdkUtils.setStringForKey(context, "box_pt", cpt);
        MtaSdkUtils.setStringForKey(context, "box_channel", channel);
        saveSDKGuidToSdcard(guid, guidSecret);// 保存一份至SDK的的缓存目录
        saveGuidToSystemSettings(guid, guidSecret);
    }

    /**
     * Stores "guid|secret|PR|PT|channel", encrypted, under the generic key and, if it is still
     * empty, under the PT-specific key; for example "g1|s1|LAUNCHER|pt1|ch1".
     */
    private void saveGuidToSystemSettings(String guid, String guidSecret){
        String type = TvTencentSdk.getmInstance().getPR();
        String channel = TvTencentSdk.getmInstance().getChannel();
        String pt = TvTencentSdk.getmInstance().getPT();
        String unms = guid + "|" + guidSecret + "|" + type+"|"+pt + "|" + channel;
        boolean isCanWrite;
        // On API 23 and later, system settings need the write-settings grant; below that, writing
        // is attempted without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isCanWrite = MtaSdkUtils.isWriteSetting(context);
        } else {
            isCanWrite = true;
        }
        TVCommonLog.i(TAG, "saveGuidToSystemSettings, isCanWrite: " + isCanWrite);
        if (isCanWrite) {
            try {
                String strEncrypt = GUIDDESCoder.encryptData(unms);
                Settings.System.putString(context.getContentResolver(), SETTINGS_GUID_KEY, strEncrypt); // 写系统设置

                String guidKey = pt.toLowerCase() + "_guid";
                String strGuid = Settings.System.getString(context.getContentResolver(), guidKey); // 读sys settings
                // The PT-specific key is written only when it is empty, so the first GUID saved
                // for a PT stays there while the generic key is overwritten every time.
                if (TextUtils.isEmpty(strGuid)) {
                    Settings.System.putString(context.getContentResolver(), guidKey, strEncrypt);
                }
            }
            catch (Exception e)
            {
                TVCommonLog.e(TAG, "saveGuidToSystemSettings, ex: " + e.toString());
            }
        }
        else if (!isShowWriteSetting) {
            isShowWriteSetting = MtaSdkUtils.startWriteSettings(context);
        }
    }
    /**
     * Parses the five-field record written to settings, or the video cache line; it returns an
     * empty map unless guid and secret are non-empty, the fourth field matches configPt and the
     * GUID is valid.
     */
    private HashMap<String, String> getGuidFromSaveData(String saveData, String configPt)
    {
        HashMap<String, String> guidInfo = new HashMap<>();
        if (TextUtils.isEmpty(saveData) || !saveData.contains("|")) {
            return guidInfo;
        }
        String[] guidItems = saveData.split("\\|");
        // Java's split drops trailing empty fields, so a record with an empty channel, such as
        // "g|s|t|p|", gives four items and is rejected.
        if(guidItems.length != 5){
            return guidInfo;
        }
        String guid = guidItems[0];
        String guidSecret = guidItems[1];
        String cpt = guidItems[3];
        if (TextUtils.isEmpty(guid) || TextUtils.isEmpty(guidSecret) || TextUtils.isEmpty(cpt) || !cpt.equalsIgnoreCase(configPt) || INVALID_GUID.equalsIgnoreCase(guid)) {
            return guidInfo;
        }
        guidInfo.put(MAP_KEY_GUID,guid);
        guidInfo.put(MAP_KEY_SECRET,guidSecret);
        return guidInfo;
    }
    /**
     * Overwrites .MtaSdkData/.report.dat on external storage with "guid;secret;pt", for example
     * "g1;s1;pt1"; the PT comes from box_pt and falls back to the current PT when that key is
     * absent.
     */
    private void saveSDKGuidToSdcard(String guid, String guidSecret) {
        String sdCardCacheDir = getSdcardPath(context);
        if (TextUtils.isEmpty(sdCardCacheDir)) {
            return;
        }
        String configPt = TvTencentSdk.getmInstance().getPT();
        String guidPt = MtaSdkUtils.getStringForKey(context, "box_pt", configPt);
        try {
            File file = new File(sdCardCacheDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            File guidFile = new File(sdCardCacheDir + File.separator + ".report.dat");
            if (!guidFile.exists()) {
                guidFile.createNewFile();
            }
            FileWriter fr = new FileWriter(guidFile, false);
            fr.write(guid + ";" + guidSecret + ";" + guidPt);
            fr.flush();
            fr.close();

            TVCommonLog.i(TAG, "saveSDKGuidToSdcard ok");

        } catch (Exception e) {
            TVCommonLog.e(TAG, "Exception: " + e);
        }
    }

    // 取SD卡路径
    private String getSdcardPath(Context context) {
        String sdCardCacheDir = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdCardDir = Environment.getExternalStorageDirectory();// 获取SdCard路径
            sdCardCacheDir = sdCardDir.getAbsolutePath();
        }
        if (!TextUtils.isEmpty(sdCardCacheDir)) {
            sdCardCacheDir += (File.separator + ".MtaSdkData");
        }
        return sdCardCacheDir;
    }
    /**
     * 从SharedPreference中读取一个long值
     */
    private long getSharedPrefValue(String key, long defValue) {
        if (context == null) {
            TVCommonLog.i(TAG, "context is null");
            return defValue;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long tempValue = prefs.getLong(key, defValue);
        return tempValue;
    }

    /**
     * 将一个键值对存放在SharedPreference里面
     */
    private void saveSharedPrefValue(String key, long value) {
        if (context == null) {
            TVCommonLog.i(TAG, "context is null");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong(key, value);
        prefsEditor.commit();
    }

    // 从升级服务的sharedpreference中获取guid
    private boolean getUpgradeServiceGuid(String cpt) {
        String usGuid = "";
        String usGuidSecret = "";
        String usPT = "";
        try {
            String packageName = "com.ktcp.autoupgrade";
            int mode = Context.CONTEXT_IGNORE_SECURITY;
            Context otherContext = context.createPackageContext(packageName, mode);
            String sharedPrefsFile = "autoupgrade_pref";
            // The flag is 0x0001 | 0x0004 = 5, combining the two modes named in the trailing
            // comment.
            int flag = 0x0001 | 0x0004;  //  Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS
            SharedPreferences prefs = CommonShellAPI.getSharedPreferencesCompatibly(otherContext, sharedPrefsFile, flag);
            usGuid = prefs.getString("box_guid", "");
            usGuidSecret = prefs.getString("box_guid_secret", "");
            usPT = prefs.getString("box_pt", "");
        } catch (Exception ex) {
            TVCommonLog.e(TAG, "ex: " + ex);
            return false;
        }
        TVCommonLog.i(TAG, "getUpgradeServiceGuid" + ", usGuid: " + usGuid + ", usPT: " + usPT + ", pt: " + cpt);
        if (!TextUtils.isEmpty(usGuid) && !TextUtils.isEmpty(usGuidSecret) && cpt.equalsIgnoreCase(usPT) && !INVALID_GUID.equalsIgnoreCase(usGuid)) {
            saveData(usGuid, usGuidSecret);
            processGuidResult(usGuid, usGuidSecret, false);
            boxGuid = usGuid;
            return true;
        }
        return false;
    }

    // 从系统设置中获取togic guid
    private boolean getGuidFromAlvilin() {
        // Reads the GUID and secret from two system settings keys; unlike the other fallbacks
        // there is no PT check here, only non-empty and not-invalid checks.
        String guid = "";
        String guidSecret = "";
        guidSecret = Settings.System.getString(context.getContentResolver(), "alvilin_guid_secret");
        guid = Settings.System.getString(context.getContentResolver(), "alvilin_guid");
        TVCommonLog.i(TAG, "getGuidFromAlvilin" + ", guid: " + guid);
        if (!TextUtils.isEmpty(guid) && !INVALID_GUID.equals(guid) && !TextUtils.isEmpty(guidSecret)) {
            saveData(guid, guidSecret);
            boxGuid = guid;
            processGuidResult(guid, guidSecret, false);
            return true;
        }
        return false;
    }

    /**
     * Reads the first line of a fixed JSON file that has the same shape as the server reply, and
     * accepts its GUID when ret is 0 and the GUID is valid.
     */
    private boolean getGuidFromWeiJing() {
        boolean isSuccess = false;
        try {
            File jsonFile = new File("/tvinfo/com.helios.vod/mta.json");
            if (!jsonFile.exists()) {
                return isSuccess;
            }
            FileReader fileReader = new FileReader("/tvinfo/com.helios.vod/mta.json");
            BufferedReader br = new BufferedReader(fileReader);
            String temp = br.readLine();
            br.close();
            fileReader.close();

            if (TextUtils.isEmpty(temp)) {
                return isSuccess;
            }
            TVCommonLog.i(TAG, "getGuidFromWeiJing success");

            JSONObject jsonObj = new JSONObject(temp);
            int ret = jsonObj.getJSONObject("result").getInt("ret");
            if (ret == 0) {
                JSONObject data = jsonObj.getJSONObject("data");
                String guid = data.getString("guid");
                String guidSecret = data.getString("guid_secret");
                TVCommonLog.i(TAG, "parse guid: " + guid);
                if (!TextUtils.isEmpty(guid) && !INVALID_GUID.equals(guid)) {
                    saveData(guid, guidSecret);
                    boxGuid = guid;
                    // The GUID is saved and cached, but processGuidResult gets empty values, so it
                    // posts fetchBoxGuid(true) 60 s later instead of starting the player now.
                    processGuidResult("", "", false);
                    return true;
                }
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "Exception: " + e);
        }
        return false;
    }

    // 从视频应用的缓存目录中获取
    private String getVideoGuidFromSdcard() {
        // Reads the first line of KTCP_GUID_DIR/guid_VIDEO under external storage or the app
        // cache; the line is not decrypted and is parsed by getGuidFromSaveData.
        String fileName = getVideoCacheRootDir(context) + File.separator + "guid_VIDEO";
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        try {
            File guidFile = new File(fileName);
            if (!guidFile.exists()) {
                return "";
            }
            FileReader fileReader = new FileReader(fileName);
            BufferedReader br = new BufferedReader(fileReader);
            String temp = br.readLine();
            br.close();
            fileReader.close();

            if (TextUtils.isEmpty(temp)) {
                return "";
            }
            TVCommonLog.i(TAG, "getVideoGuidFromSdcard, line read");
            return temp;
        } catch (Exception e) {
            TVCommonLog.e(TAG, "Exception: " + e);
        }
        return "";
    }
    /**
     * Uses external storage when mounted and otherwise falls back to the app's internal cache
     * directory, so the result is never empty.
     */
    private String getVideoCacheRootDir(Context context)
    {
        String cacheDir = "";
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            File sdCardDir = Environment.getExternalStorageDirectory();//获取SdCard路径
            cacheDir = sdCardDir.getAbsolutePath();
        }
        else
        {
            cacheDir = context.getCacheDir().getAbsolutePath();
        }
        cacheDir += File.separator + "KTCP_GUID_DIR";
        return cacheDir;
    }
    /**
     * get guid from sdcard
     */
    private HashMap<String, String> getSDKGuidFromSdcard(Context context, String pt) {
        HashMap<String, String> reguid = new HashMap<>();
        String cacheRootPath = getSdcardPath(context);
        if (TextUtils.isEmpty(cacheRootPath)) {
            return reguid;
        }
        try {
            File apkRootCachepath = new File(cacheRootPath);
            if (!apkRootCachepath.exists()) {
                return reguid;
            }
            String fileName = cacheRootPath + File.separator + ".report.dat";
            FileReader fileReader = new FileReader(fileName);
            BufferedReader br = new BufferedReader(fileReader);
            String temp = br.readLine();
            br.close();
            fileReader.close();
            if (TextUtils.isEmpty(temp)) {
                return reguid;
            }
            String[] items = temp.split(";");
            if (items == null || items.length != 3) {
                return reguid;
            }
            String guidPt = items[2];
            // Rejects a line whose PT does not match, whose guid or secret is empty, or whose GUID
            // is invalid, leaving the map empty.
            if (!guidPt.equalsIgnoreCase(pt) || TextUtils.isEmpty(items[0]) || TextUtils.isEmpty(items[1]) || INVALID_GUID.equalsIgnoreCase(items[0])) {
                return reguid;
            }
            reguid.put(MAP_KEY_GUID, items[0]);
            reguid.put(MAP_KEY_SECRET, items[1]);
            TVCommonLog.i(TAG, "getSDKGuidFromSdcard success, guid: " + items[0]);
        } catch (Exception e) {
            TVCommonLog.e(TAG, "Exception: " + e);
        }
        return reguid;
    }

    // 从video apk sharedpreference中获取guid
    private boolean getVideoSPGuid(String cpt) {
        String usGuid = "";
        String usGuidSecret = "";
        String usPT = "";
        try {
            String defGuid = "";
            String defGuidSecret = "";
            String defPT = "";

            String packageName = "com.ktcp.video";
            int mode = Context.CONTEXT_IGNORE_SECURITY;
            Context otherContext = context.createPackageContext(packageName, mode);
            String sharedPrefsFile = "open_preferences";
            int flag = 0x0001; //  Context.MODE_WORLD_READABLE
            SharedPreferences prefs = CommonShellAPI.getSharedPreferencesCompatibly(otherContext, sharedPrefsFile, flag);
            usGuid = prefs.getString("guid", defGuid);
            usGuidSecret = prefs.getString("guid_secret", defGuidSecret);
            usPT = prefs.getString("guid_pt", defPT);
        } catch (Exception ex) {
            TVCommonLog.e(TAG, "ex: " + ex);
        }
        TVCommonLog.i(TAG, "getVideoSPGuid[com.ktcp.video]" + ", usGuid: " + usGuid + ", usPT: " + usPT + ", pt: " + cpt);
        if (!TextUtils.isEmpty(usGuid) && !TextUtils.isEmpty(usGuidSecret) && cpt.equalsIgnoreCase(usPT) && !INVALID_GUID.equalsIgnoreCase(usGuid)) {
            saveData(usGuid, usGuidSecret);
            processGuidResult(usGuid, usGuidSecret, false);
            boxGuid = usGuid;
            return true;
        }

        try {
            String defGuid = "";
            String defGuidSecret = "";
            String defPT = "";

            String packageName = "com.ktcp.tvvideo";
            int mode = Context.CONTEXT_IGNORE_SECURITY;
            Context otherContext = context.createPackageContext(packageName, mode);
            String sharedPrefsFile = "open_preferences";
            int flag = 0x0001; //  Context.MODE_WORLD_READABLE
            SharedPreferences prefs = CommonShellAPI.getSharedPreferencesCompatibly(otherContext, sharedPrefsFile, flag);
            usGuid = prefs.getString("guid", defGuid);
            usGuidSecret = prefs.getString("guid_secret", defGuidSecret);
            usPT = prefs.getString("guid_pt", defPT);
        } catch (Exception ex) {
            TVCommonLog.e(TAG, "ex: " + ex);
        }
        TVCommonLog.i(TAG, "getVideoSPGuid[com.ktcp.tvvideo]" + ", usGuid: " + usGuid + ", usPT: " + usPT + ", pt: " + cpt);
        if (!TextUtils.isEmpty(usGuid) && !TextUtils.isEmpty(usGuidSecret) && cpt.equalsIgnoreCase(usPT) && !INVALID_GUID.equalsIgnoreCase(usGuid)) {
            saveData(usGuid, usGuidSecret);
            processGuidResult(usGuid, usGuidSecret, false);
            boxGuid = usGuid;
            return true;
        }
        return false;
    }


    // 开机初始化上报，10秒钟后上报一次，然后每隔两秒重复上报
    private void initInfoReport() {
        // The count goes up before the report, so triggerInitInfoReport below compares the number
        // of reports already sent with the limit.
        ++mInitInfoReportNum;

        TvTencentSdk.InitReportInfo info = TvTencentSdk.getmInstance().getInitReportInfo();
        TVCommonLog.i(TAG,"### initInfoReport mInitInfoReportNum: "+mInitInfoReportNum+", info:"+info );
        // A null info sends nothing and does not reschedule, which ends the repeating chain.
        if(null != info) {
            HashMap<String, String> reportMap = new HashMap<>();
            reportMap.put("init_rst", ""+info.mInitRst);
            reportMap.put("init_cost", ""+info.mInitCost);
            reportMap.put("dex_load_rst", ""+info.mDexLoadRst);
            reportMap.put("dex_load_cost", ""+info.mDexLoadCost);
            reportMap.put("report_time", ""+info.mReportTime);

            String mtaJsonData = MtaSdkUtils.getMTAJson(3, "unisdk_init_stat", reportMap, TvTencentSdk.getmInstance().getPR());
            MtaReportMng.reportMtaData(mtaJsonData, true);

            triggerInitInfoReport(false);
        }
    }

    // MSG_INIT_INFO_REPORT
    public void triggerInitInfoReport(boolean fstTime) {
        if ( null != guidHandler) {
            guidHandler.removeMessages(MSG_INIT_INFO_REPORT);
            if(mInitInfoReportNum < TvTencentSdk.MAX_INIT_REPORT_BUFF) {
                if(fstTime)
                    guidHandler.sendEmptyMessageDelayed(MSG_INIT_INFO_REPORT, INIT_INFO_REPORT_FIRST_DELAY);
                else
                    guidHandler.sendEmptyMessageDelayed(MSG_INIT_INFO_REPORT, INIT_INFO_REPORT_PEROID);
            }
        }
    }

    // 周期性上报前台app信息
    public void reportForgroundApp() {
        // Posts one foreground-app report after spanTime minutes, for example 5 gives 300,000 ms;
        // repeating depends on this method being called again.
        if (null != guidHandler) {
            guidHandler.removeMessages(MSG_REPORT_FORGROUND_APP);
            int spanTime = ServerTimeHelper.getInstance().getSpanTime(); // 分钟
            int delay = spanTime  * 60 *1000;
            guidHandler.sendEmptyMessageDelayed(MSG_REPORT_FORGROUND_APP, delay);
        }
    }

    // 上报设备mac地址合并信息
    private void reportDeviceMacMergeInfo() {
        // Collects the Wi-Fi MAC, wired MAC, router MAC and Android ID into one report;
        // boxStatisticReport schedules it 10 s after each pass.
        String mac_address = MtaSdkUtils.getWifiMacAddr(context);
        String mac_wire = MtaSdkUtils.getEthMac(context);
        String router_mac = MtaSdkUtils.getRouterWifiMacAddress(context);
        String android_id = MtaSdkUtils.getAndroidID(context);

        HashMap<String, String> reportData = new HashMap<>();
        reportData.put("mac_address", mac_address);
        reportData.put("mac_wire", mac_wire);
        reportData.put("router_mac", router_mac);
        reportData.put("android_id", android_id);
        String mtaJsonData = MtaSdkUtils.getMTAJson(3, "device_mac_merge", reportData, TvTencentSdk.getmInstance().getPR());

        MtaReportMng.reportMtaData(mtaJsonData, false);
    }

    private void sendIRSHmtReportDelayMsg(){
        // Nothing is removed before posting, so each call adds another pending heartbeat to the
        // queue.
        if(guidHandler != null){
            guidHandler.sendEmptyMessageDelayed(MSG_IRS_HMT_LOOP_REPORT, IRS_HMT_LOOP_PEROID);
        }
    }
}
