/*
 * Sends tracking requests for two events: app login and a pause ad being shown. Each event looks
 * up its URL template by key in a JSON online parameter and falls back to a built-in template when
 * that lookup yields nothing. It then fills in the device placeholders and queues an HTTP GET
 * whose listener only logs the response. The two events differ only in their key, default template
 * and request type (1 or 2).
 */
package com.alvilin.tracking;

import android.os.Build;

import org.json.JSONObject;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.Md5Util;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.TimeService;
import com.alvilin.common.api.AccountApi;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

import java.net.URLEncoder;

public final class TordeVelUtils {
    public static void reportAppLogin() {
        OnRequestListener listener = new OnRequestListener() {
            @Override
            public void onResponse(Request request, int type, Response response) {
                LogUtil.t(TAG, "reportAppLogin onResponse url: " + request.getUrl());
                LogUtil.t(TAG, "reportAppLogin onResponse: " + response
                .getState());
            }
        };

        String url = getOnlineParam(TORDEVEL_APP_LOGIN);
        url = StringUtil.isEmpty(url) ? DEFAULT_URL_APP_LOGIN : url;
        // The success flag returned by sendRequest is ignored here.
        sendRequest(listener, 1,
                fillUrlMacros(url));
    }

    public static void reportShowPauseAd() {
        OnRequestListener listener = new OnRequestListener() {
            @Override
            public void onResponse(Request request, int i, Response
                    response) {
                if (request != null && response != null) {
                    LogUtil.t(TAG, "reportShowPauseAd onResponse url: " + request
                    .getUrl());
                    LogUtil.t(TAG, "reportShowPauseAd onResponse state : " +
                            response.getState());
                }
            }
        };

        String url = getOnlineParam(TORDEVEL_SHOW_PAUSE_AD);
        url = StringUtil.isEmpty(url) ? DEFAULT_URL_PAUSE_AD : url;
        sendRequest(listener, 2,
                fillUrlMacros(url));
    }

    private static String getOnlineParam(String key) {
        // The online parameter is one JSON object that maps each event key to its URL template.
        String tordevelApis = OnlineParamsLoader.getString("tordevel_apis");
        if (StringUtil.isNotEmpty(tordevelApis)) {
            try {
                // optString gives an empty string for a missing key, and bad JSON is caught below.
                // Every failure therefore ends as an empty string, which makes the caller use its
                // default.
                return new JSONObject(tordevelApis).optString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    private static String fillUrlMacros(String url) {
        // Takes the Ethernet MAC first, then the Wi-Fi MAC, then a placeholder of zeros.
        String macStr = AccountApi.getEthernetMacAddress();
        if (StringUtil.isEmpty(macStr)) {
            macStr = AccountApi.getWifiMacAddress();
        }
        if (!StringUtil.isNotEmpty(macStr)) {
            macStr = "00:00:00:00:00:00";
        }
        // The hash is taken over the MAC with colons removed, trimmed and uppercased, so colon and
        // case variants of the same address give the same value.
        String mac = Md5Util.getMD5ofStr(macStr.replaceAll(":", "").trim().toUpperCase());
        // Only one of the two MAC placeholders is filled. The uppercased hash goes into __MAC__,
        // or, if hashing gave nothing, the URL-encoded raw MAC goes into __MACR__.
        if (StringUtil.isNotEmpty(mac)) {
            // The placeholders hold only letters, digits and underscores, so replaceAll matches
            // them literally. None is a substring of another, so replacing __MAC__ leaves __MAC1__
            // and __MACR__ untouched.
            url = url.replaceAll(MACRO_MAC, mac.toUpperCase());
        } else {
            url = url.replaceAll(MACRO_MACR, URLEncoder.encode(macStr));
        }
        // __LAB__ is always set to 1. The report time that follows comes from
        // TimeService.getServerTime, so it uses the server-corrected clock when one is available.
        url = url.replaceAll(MACRO_LAB, "1");
        // report time
        url = url.replaceAll(MACRO_TIME, String.valueOf(TimeService.getServerTime()));
        // device type
        String tdt = Build.MODEL;
        // The model name is URL-encoded because it may contain spaces or other characters not
        // allowed in a query.
        url = url.replaceAll(MACRO_TDT, URLEncoder.encode(tdt));
        return url;
    }

    private static boolean sendRequest(OnRequestListener listener, int request, String url) {
        // Returns false if building or queuing the request throws; otherwise returns the result of
        // doGet.
        boolean result = false;
        try {
            Request req = new Request();
            req.setUrl(url);
            req.setRequestType(request);
            req.setOnRequestListener(listener);
            // 是否使用缓存
            req.setHasCacheControl(false);
            // 失败时的重试次数
            req.setRetryCount(1);
            req.setHttpHead(HttpUtil.getBaseHttpHeader());
            result = HttpConnectManager.getInstance().doGet(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static final String TAG = "TordeVelUtils";

    // 在线参数中的名称
    private static final String TORDEVEL_APP_LOGIN = "app_login";
    private static final String TORDEVEL_SHOW_PAUSE_AD = "pause_ad";

    /**
     * These are the placeholder tokens in the URL templates. fillUrlMacros fills only __MAC__,
     * __MACR__, __LAB__, __TIME__ and __TDT__; the rest stay as written.
     */
    private static final String MACRO_MAC = "__MAC__";
    private static final String MACRO_MACR = "__MACR__";
    private static final String MACRO_LAB = "__LAB__";

    // MAC
    private static final String MACRO_MAC1 = "__MAC1__";
    // ip
    private static final String MACRO_IP = "__IP__";
    // sn序列号
    private static final String MACRO_SN = "__SN__";
    private static final String MACRO_IESID = "__IESID__";
    // android_id1
    private static final String MACRO_ANDROIDID1 = "__ANDROIDID1__";
    // android_id
    private static final String MACRO_ANDROIDID = "__ANDROIDID__";
    // aaid
    private static final String MACRO_AAID = "__AAID__";
    private static final String MACRO_DRA = "__DRA__";
    private static final String MACRO_APP = "__APP__";
    private static final String MACRO_CTREF = "__CTREF__";
    private static final String MACRO_VID = "__VID__";
    // 上报时间，精确到毫秒
    private static final String MACRO_TIME = "__TIME__";
    private static final String MACRO_RFM = "__RFM__";
    // 设备类型
    private static final String MACRO_TDT = "__TDT__";
    private static final String MACRO_TDR = "__TDR__";
    private static final String MACRO_TRANSID = "__TRANSID__";

    /**
     * The two default templates are identical apart from the value of the p parameter.
     */
    private static final String DEFAULT_URL_APP_LOGIN = "http://g.dtv.cn.tordevel.com" +
            "/x/k=TORDEVEL_CLIENT_KEY&p=2hvjx&ns=" + MACRO_IP + "&nx=" + MACRO_LAB
            + "&sn=" + MACRO_SN + "&ni=" + MACRO_IESID
            + "&m1=" + MACRO_ANDROIDID1 + "&m1a=" + MACRO_ANDROIDID
            + "&m4=" + MACRO_AAID + "&m6=" + MACRO_MAC1 + "&m6a=" + MACRO_MAC
            + "&macr=" + MACRO_MACR + "&rt=2&nd=" + MACRO_DRA + "&nn=" + MACRO_APP
            + "&ng=" + MACRO_CTREF + "&nc=" + MACRO_VID + "&nt=" + MACRO_TIME
            + "&rfm=" + MACRO_RFM + "&tdt=" + MACRO_TDT + "&tdr=" + MACRO_TDR
            + "&pro=n&vv=1&tvrm=" + MACRO_TRANSID + "&o=";

    // 暂停播放广告的URL
    private static final String DEFAULT_URL_PAUSE_AD = "http://g.dtv.cn.tordevel.com" +
            "/x/k=TORDEVEL_CLIENT_KEY&p=2hvjy&ns=" + MACRO_IP + "&nx=" + MACRO_LAB
            + "&sn=" + MACRO_SN + "&ni=" + MACRO_IESID
            + "&m1=" + MACRO_ANDROIDID1 + "&m1a=" + MACRO_ANDROIDID
            + "&m4=" + MACRO_AAID + "&m6=" + MACRO_MAC1 + "&m6a=" + MACRO_MAC
            + "&macr=" + MACRO_MACR + "&rt=2&nd=" + MACRO_DRA + "&nn=" + MACRO_APP
            + "&ng=" + MACRO_CTREF + "&nc=" + MACRO_VID + "&nt=" + MACRO_TIME
            + "&rfm=" + MACRO_RFM + "&tdt=" + MACRO_TDT + "&tdr=" + MACRO_TDR
            + "&pro=n&vv=1&tvrm=" + MACRO_TRANSID + "&o=";
}
