/*
 * Sends two ad-monitoring GET reports, one at app login and one when a pause-position ad is shown.
 * Each report reads its URL template by key from the "tordevel_apis" online parameter and falls
 * back to a built-in template when none is set. buildReportUrl fills placeholders with device
 * values, and sendRequest hands the URL to HttpConnectManager with a listener that only logs the
 * reply.
 */
package app.tordevel;

import app.time.TimeService;
import app.account.AccountApi;

import android.os.Build;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.Md5Util;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 秒针广告监测，包括应用开机、暂停位广告
 */
public final class TordeVelReporter {

    /**
     * Fallback templates. buildReportUrl replaces only the placeholders named below; every other
     * placeholder in them is sent unchanged.
     */
    private static final String APP_LOGIN_REPORT_URL_DEFAULT =
            "http://g.dtv.cn.tordevel.com/x/k=4006123&p=2hvjx&ns=__IP__&nx=__LAB__&sn=__SN__&ni=__IESID__&m1=__ANDROIDID1__&m1a=__ANDROIDID__&m4=__AAID__&m6=__MAC1__&m6a=__MAC__&macr=__MACR__&rt=2&nd=__DRA__&nn=__APP__&ng=__CTREF__&nc=__VID__&nt=__TIME__&rfm=__RFM__&tdt=__TDT__&tdr=__TDR__&pro=n&vv=1&tvrm=__TRANSID__&o=";
    private static final String PAUSE_AD_REPORT_URL_DEFAULT =
            "http://g.dtv.cn.tordevel.com/x/k=4006123&p=2hvjy&ns=__IP__&nx=__LAB__&sn=__SN__&ni=__IESID__&m1=__ANDROIDID1__&m1a=__ANDROIDID__&m4=__AAID__&m6=__MAC1__&m6a=__MAC__&macr=__MACR__&rt=2&nd=__DRA__&nn=__APP__&ng=__CTREF__&nc=__VID__&nt=__TIME__&rfm=__RFM__&tdt=__TDT__&tdr=__TDR__&pro=n&vv=1&tvrm=__TRANSID__&o=";

    private static final String MACUID = "__MAC__";
    private static final String MACR = "__MACR__";
    private static final String LAB = "__LAB__";
    private static final String TIME = "__TIME__";
    private static final String TDT = "__TDT__";

    public static void reportAppLogin() {

        OnRequestListener listener = new AppLoginReportListener();

        // Reads key "app_login"; an empty or missing entry selects the default template.
        String url = getApiUrl("app_login");

        if (StringUtil.isEmpty(url)) {
            url = APP_LOGIN_REPORT_URL_DEFAULT;
        }

        url = buildReportUrl(url);

        // Request type 1 marks the login report; the pause-ad report passes 2.
        sendRequest(listener, 1, url);
    }

    public static void reportPauseAd() {

        OnRequestListener listener = new PauseAdReportListener();

        String url = getApiUrl("pause_ad");

        if (StringUtil.isEmpty(url)) {
            url = PAUSE_AD_REPORT_URL_DEFAULT;
        }

        url = buildReportUrl(url);

        sendRequest(listener, 2, url);
    }

    private static String buildReportUrl(String url) {

        // 填充MAC地址
        String mac = AccountApi.getEthMac();
        // The Ethernet MAC is preferred, then Wi-Fi, then a fixed all-zero address, so the hash
        // always has input.
        if (StringUtil.isEmpty(mac)) {
            mac = AccountApi.getWifiMac();
        }
        if (!StringUtil.isNotEmpty(mac)) {
            mac = "00:00:00:00:00:00";
        }
        // 设备唯一号（MAC地址）MD5，大写英文字母。
        String macMD5 = Md5Util.getMD5ofStr(mac.replaceAll(":", "").trim().toUpperCase());

        // Example: "aa:bb:cc:dd:ee:ff" is hashed as "AABBCCDDEEFF", and the uppercased digest
        // replaces __MAC__. Only when the digest comes back empty is the raw MAC URL-encoded into
        // __MACR__ instead.
        if (StringUtil.isNotEmpty(macMD5)) {
            url = url.replaceAll(MACUID, macMD5.toUpperCase());
        } else {
            url = url.replaceAll(MACR, URLEncoder.encode(mac));
        }

        // __LAB__ is always filled with "1".
        url = url.replaceAll(LAB, "1");

        // __TIME__ gets TimeService.getTime() as a decimal string, and __TDT__ gets the
        // URL-encoded device model.
        String time = String.valueOf(TimeService.getTime());
        url = url.replaceAll(TIME, time);

        url = url.replaceAll(TDT, URLEncoder.encode(Build.MODEL));

        return url;
    }

    /**
     * Returns the string stored under key in the "tordevel_apis" JSON object, or "" when the
     * parameter is empty or cannot be parsed, or when the key is absent (optString yields "" for a
     * missing key).
     */
    private static String getApiUrl(String key) {

        String url = "";

        String apisStr = OnlineParamsLoader.getString("tordevel_apis");
        if (StringUtil.isNotEmpty(apisStr)) {
            try {
                JSONObject apisJson = new JSONObject(apisStr);
                url = apisJson.optString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return url;
    }

    /**
     * Builds a GET with cache control off, one retry and the base headers. Returns what doGet
     * reports, or false if building or sending threw; the reply itself is handled by the listener.
     */
    private static boolean sendRequest(OnRequestListener listener, int port, String url) {

        boolean result = false;

        try {
            Request request = new Request();
            request.setUrl(url);
            request.setRequestType(port);
            request.setOnRequestListener(listener);
            request.setHasCacheControl(false);
            request.setRetryCount(1);

            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            result = HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
