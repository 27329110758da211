/*
 * Hosts a web page inside the base web activity and exposes a JavaScript bridge to that page.
 * initData sets the page address from the configured host, and makeUrl then appends identity query
 * parameters to whatever mUrl holds, so it relies on initData having run first. The page calls
 * UniSDKImpl methods to read user, app and device details, toggle the loading indicator, show
 * toasts, start a screen capture or request a log upload. Most bridge methods answer with a JSON
 * string holding ret, msg and data, and token values are masked before anything is logged. The
 * lifecycle and key callbacks forward to the base class, with extra calls placed before and after.
 */
package com.tencent.ktsdk.common.activity;

import com.networkbench.agent.impl.l.r;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.networkbench.agent.impl.l.b_2;
import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.common.log.IpUtils;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.log.utils.LogUploadManager;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.ktsdk.report.KtcpMtaSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;
import com.tencent.p2pproxy.DownloadFacade;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网速测试界面,webview
 */
public class NetworkSpeedActivity extends WebBaseActivity {

    public static final String INTENT_KEY_URL = "h5page_url";

    private static final String TAG = "NetworkSpeedActivity";

    public r _nbs_trace;

    /**
     * Assigned in onCreate, after super.onCreate returns. makeUrl and the bridge methods pass it
     * to the helper utilities, so they expect onCreate to have stored it.
     */
    private Context context;

    @Override
    protected int getChannelID() {
        TVCommonLog.i(TAG, "getChannelID");
        // Integer.parseInt throws NumberFormatException if the channel string is not a decimal
        // integer. getAppInfo calls this inside a try that catches only JSONException, so such an
        // exception would leave getAppInfo.
        return Integer.parseInt(TvTencentSdk.getmInstance().getChannel());
    }

    @Override
    protected String getPT() {
        TVCommonLog.i(TAG, "getPT");
        return TvTencentSdk.getmInstance().getPT();
    }

    @Override
    protected Object getJSInterfaceObj() {
        return new UniSDKImpl();
    }

    @Override
    protected int getLayoutResId() {
        return ResHelper.getLayoutResIDByName(this, "kttv_vipcharge_layout_charge_activity");
    }

    @Override
    protected void initData() {
        // Replaces any earlier mUrl each time it runs; makeUrl later extends this value in place.
        mUrl = "https://" + ConfigDataMng.getInstance().getHost() + "/i-tvbin/pay/tpl?proj=pay&page=autodata";
        TVCommonLog.i(TAG, "initData, mUrl: " + mUrl);
    }

    @Override
    protected String getQuaInfo() {
        return super.getQuaInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.networkbench.agent.impl.l.q.a(NetworkSpeedActivity.class.getName());
        // Set before super.onCreate, so the value is already in place for anything the base class
        // does during its own onCreate.
        mClassName = TAG;

        TVCommonLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        context = this;
        com.networkbench.agent.impl.l.c.d();
    }

    @Override
    protected void onResume() {
        com.networkbench.agent.impl.l.c.c(NetworkSpeedActivity.class.getName());
        super.onResume();
        com.networkbench.agent.impl.l.c.f();
    }

    @Override
    protected void onRestart() {
        com.networkbench.agent.impl.l.c.b(NetworkSpeedActivity.class.getName());
        super.onRestart();
        com.networkbench.agent.impl.l.c.e();
    }

    @Override
    protected void onStart() {
        com.networkbench.agent.impl.d.a_2.a().a(NetworkSpeedActivity.class.getName());
        super.onStart();
        com.networkbench.agent.impl.l.c.g();
    }

    @Override
    protected void onStop() {
        com.networkbench.agent.impl.d.a_2.a().c();
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NetworkSpeedActivity.class.getName();
        b_2.a(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each parameter is appended only when its name is not already in mUrl. This is a plain
     * substring test, so the text appearing anywhere in the URL counts as present. The result is
     * written back into mUrl, so the parameters become part of mUrl itself.
     */
    @Override
    protected String makeUrl() {
        if (TextUtils.isEmpty(mUrl)) {
            TVCommonLog.i(TAG, "no url from server,use the default url");
        } else {
            StringBuilder params = new StringBuilder();
            String qua = MtaSdkUtils.genSelfMtaQUA(context, true, "");

            String openidClass = TvTencentSdk.getmInstance().getOpenId();
            String accesstokenClass = TvTencentSdk.getmInstance().getAccessToken();
            // Empty defaults make a missing openid or token produce "&openid=" with an empty value
            // rather than the text "null".
            String openid = "";
            String accesstoken = "";
            if (!TextUtils.isEmpty(openidClass)) {
                openid = openidClass;
            }
            if (!TextUtils.isEmpty(accesstokenClass)) {
                accesstoken = accesstokenClass;
            }

            if (!mUrl.contains("guid=")) {
                params.append("&guid=");
                params.append(mGuid);
            }
            if (!mUrl.contains("Q-UA=")) {
                params.append("&Q-UA=");
                params.append(qua);
            }
            if (!mUrl.contains("skey=")) {
                params.append("&skey=");
                params.append(TvTencentSdk.getmInstance().getGuidToken());
            }
            if (!mUrl.contains("openid=")) {
                params.append("&openid=");
                params.append(openid);
            }
            if (!mUrl.contains("accesstoken=")) {
                params.append("&accesstoken=");
                params.append(accesstoken);
            }

            if (params.length() > 0) {
                if (!mUrl.contains("?")) {
                    params.replace(0, 1, "?");
                }
                mUrl += params.toString();
            }
        }
        // Logged through maskSecrets, so skey and accesstoken values show as ***.
        TVCommonLog.d(TAG, "makeUrl: " + maskSecrets(mUrl));
        return mUrl;
    }

    @Override
    protected void onPageLoadStarted(String url) {
        TVCommonLog.i(TAG, "onPageLoadStarted");
    }

    @Override
    protected void onPageLoadFinished(String url) {
        TVCommonLog.i(TAG, "onPageLoadFinished");
    }

    /**
     * Non-static inner class, so each bridge method can reach the activity's context and its
     * private helpers. Methods returning String hand the page JSON text.
     */
    public class UniSDKImpl {
        @JavascriptInterface
        public String openTarget(int style, String url, String actionParam) {
            TVCommonLog.d(TAG, "JSAPI:openTarget");
            return getReturnValue(0, "", null);
        }

        /**
         * 打印日志
         */
        @JavascriptInterface
        public void log(String msg) {
            TVCommonLog.d(TAG, "[JS msg]: " + msg);
        }

        /**
         * 获取用户信息和设备信息
         */
        @JavascriptInterface
        public String getUserInfo() {
            JSONObject jsonObject = new JSONObject();
            // Built with genMTAQUA, a different generator from the genSelfMtaQUA used in makeUrl.
            String qua = MtaSdkUtils.genMTAQUA(context, false, "", true);

            String openidClass = TvTencentSdk.getmInstance().getOpenId();
            String accesstokenClass = TvTencentSdk.getmInstance().getAccessToken();
            String openid = "";
            String accesstoken = "";
            if (!TextUtils.isEmpty(openidClass)) {
                openid = openidClass;
            }
            if (!TextUtils.isEmpty(accesstokenClass)) {
                accesstoken = accesstokenClass;
            }

            try {
                jsonObject.put("openid", openid);
                jsonObject.put("access_token", accesstoken);
                jsonObject.put("guid", TvTencentSdk.getmInstance().getGuid());
                jsonObject.put("qua", qua);
                jsonObject.put("appver", PluginUtils.getShellVersName());
            } catch (JSONException e) {
                TVCommonLog.e(TAG, "json exception: " + e);
            }
            String jsonString = jsonObject.toString();
            // The second pattern in maskSecrets covers the "access_token":"..." form used here.
            TVCommonLog.d(TAG, "getUserInfo: " + maskSecrets(jsonString));
            return jsonString;
        }

        /**
         * 获取App信息
         */
        @JavascriptInterface
        public String getAppInfo() {
            // Same partial-result behaviour as getUserInfo on JSONException. This output is logged
            // without masking.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appversion", PluginUtils.getShellVersName());
                jsonObject.put("macaddress", MtaSdkUtils.getEthMac(context));
                jsonObject.put("channelid", getChannelID());
                jsonObject.put("androidid", getAndroidID());
                jsonObject.put("qua", MtaSdkUtils.genMTAQUA(context, false, "", true));
                jsonObject.put("appid", TvTencentSdk.getmInstance().getAppid());

            } catch (JSONException e) {
                TVCommonLog.e(TAG, "json exception: " + e);
            }

            String appInfo = jsonObject.toString();
            TVCommonLog.d(TAG, "getAppInfo: " + appInfo);
            return appInfo;
        }

        @JavascriptInterface
        public void showLoading() {
            TVCommonLog.i(TAG, "showLoading");
            showProgressbarAndBackground();
        }

        @JavascriptInterface
        public void hideLoading() {
            TVCommonLog.i(TAG, "hideLoading");
            hideProgressbarAndBackground();
        }

        @JavascriptInterface
        public void showToast(String str) {
            showToastTipsTop(str);
        }

        /**
         * 网速测试里面的截图功能
         */
        @JavascriptInterface
        public String screenCap() {
            TVCommonLog.d(TAG, "JSAPI:screenCap");
            // Returns ret 0 right after starting the capture, so the answer says nothing about
            // whether the capture worked.
            ScreenCapUtils.startScreenCap(NetworkSpeedActivity.this);
            return getReturnValue(0, "", null);
        }

        /**
         * 获取设备信息
         */
        @JavascriptInterface
        public String getDeviceInfo(String style, String param) {
            TVCommonLog.d(TAG, "JSAPI:getDeviceInfo");

            List<String> values = new ArrayList<>();

            try {
                //设备信息
                values.add(generateValue("devInfo", "设备信息", getDevice()));
                //网卡mac地址
                values.add(generateValue("ethMac", "有线MAC地址", MtaSdkUtils.getEthMac(context)));
                //IP地址
                values.add(generateValue("IpAddr", "IP地址", IpUtils.getIP(context, false)));
                //无线mac地址
                values.add(generateValue("wifiMac", "无线MAC地址", MtaSdkUtils.getWifiMacAddr(context)));
                //guid
                values.add(generateValue("guid", "GUID", KtcpMtaSdk.getBoxGuid(context)));
                //版本信息
                values.add(generateValue("appInfo", "版本信息", getVersionInfo()));
                //分辨率
                values.add(generateValue("resolution", "分辨率", MtaSdkUtils.getScreenResolution(context)));
                //启动时间
                values.add(generateValue("appStartTm", "启动时间", getAppStartTime()));
                //平台
                values.add(generateValue("platform", "平台号", TvTencentSdk.getmInstance().getPlatformId()));
                //播放器版本
                values.add(generateValue("playerSdkVr", "播放器SDK", TVK_SDKMgr.getSdkVersion()));
                //下载组件版本
                values.add(generateValue("p2pSdkVr", "下载组件SDK", getP2PVs()));
                //统一SDK版本
                values.add(generateValue("uniSdkVr", "统一SDK版本", getUniSdkVr()));
                //PlayerCore版本
                values.add(generateValue("playerCoreVr", "PlayerCore版本", getPlayerCoreVs()));
                //cpu核数
                values.add(generateValue("cpuInfo", "CPU核数", "" + MtaSdkUtils.getCPUNumCores()));
                //内存大小
                values.add(generateValue("memoryInfo", "内存大小(M)", "" + MtaSdkUtils.getTotalMemory() / 1024));
            } catch (Exception e) {
                TVCommonLog.d(TAG, "getDeviceInfo, ex: " + e.toString());
            }

            // ret is always 0, even when the try block stopped early.
            StringBuilder sb = new StringBuilder("{\"ret\":0,\"msg\":\"\",\"data\":");
            sb.append(values.toString().replace("[", "{").replace("]", "}"));
            return sb.append("}").toString();
        }

        /**
         * 统一sdk版本
         */
        private String getUniSdkVr() {
            // Builds a fixed string from constants; nothing is read at runtime.
            StringBuilder versionBuilder = new StringBuilder();
            versionBuilder.append("3.3.0.2");
            versionBuilder.append("(").append(1302).append(", SDK_VC: ").append(1302).append(")");
            return versionBuilder.toString();
        }

        /**
         * 上传日志
         */
        @JavascriptInterface
        public String uploadLog(String feedback, String time) {
            TVCommonLog.d(TAG, "JSAPI:uploadLog");
            boolean needToBackend = true;
            // Uses the SDK-held context rather than this activity. The success envelope is
            // returned once doUploadLog returns, so it carries no upload outcome.
            LogUploadManager.getInstance().doUploadLog(TvTencentSdk.getmInstance().getContext(), false,
                    103,
                    19, null,
                    needToBackend);
            return getReturnValue(0, "", null);
        }
    }

    /**
     * Produces one JSON member as text. Example: ("guid", "GUID", "abc") gives
     * "guid":{"tit":"GUID","val":"abc"}.
     */
    private String generateValue(String key, String key1, String key2) {
        StringBuilder sb = new StringBuilder();
        sb.append("\"").append(key).append("\":{\"tit\":\"")
                .append(key1).append("\",\"val\":\"").append(key2).append("\"}");
        return sb.toString();
    }

    /**
     * 设备机型信息：主板_型号_设备
     */
    private String getDevice() {
        // Joins three fields with underscores. Example: board "B", model "M", device "D" give
        // "B_M_D".
        return MtaSdkUtils.getBoard(context) + "_" + MtaSdkUtils.getModel(context) + "_" + MtaSdkUtils.getDevice();
    }

    /**
     * 版本信息：版本名(版本号, PT, 渠道)
     */
    private String getVersionInfo() {
        // Example: name "1.0", code 10, PT "p", channel "5" give "1.0(10, p, 5)".
        return MtaSdkUtils.getVersionName(context) + "(" + MtaSdkUtils.getVersionCode(context) + ", "
                + TvTencentSdk.getmInstance().getPT() + ", " + TvTencentSdk.getmInstance().getChannel() + ")";
    }

    /**
     * 应用启动时间
     */
    private String getAppStartTime() {
        // A new formatter per call, using the default locale and time zone. new Date(long) treats
        // startTime as milliseconds since the epoch.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
        return dateFormat.format(new Date(KtcpMtaSdk.startTime));
    }

    private String getP2PVs() {
        // A null or empty version falls back to the placeholder below.
        String p2pVs = DownloadFacade.instance().getVersion();
        if (!TextUtils.isEmpty(p2pVs)) {
            return p2pVs;
        }
        return "V0.0.0.0";
    }

    private String getPlayerCoreVs() {
        String playerCoreVs = "V0.0.0.0";
        // Only Exception is caught. An Error thrown by the native call, such as
        // UnsatisfiedLinkError, is not caught here.
        try {
            String lPlayerCoreVs = PlayerNative.getPlayerVersion();
            if (!TextUtils.isEmpty(lPlayerCoreVs)) {
                return lPlayerCoreVs;
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "getPlayerCoreVs, ex: " + e);
        }
        return playerCoreVs;
    }

    /**
     * 日志输出前隐藏token类参数的值
     */
    private static String maskSecrets(String text) {
        if (text == null) {
            return null;
        }
        // Cuts each value up to the next '&' or quote. Example: "?skey=k1&accesstoken=t2&x=1"
        // becomes "?skey=***&accesstoken=***&x=1", and "access_token":"tok" becomes
        // "access_token":"***". A null input returns null.
        return text.replaceAll("(accesstoken=|skey=)[^&]*", "$1***")
                .replaceAll("(\"access_token\":\")[^\"]*", "$1***");
    }

    /**
     * 统一返回值
     */
    public static String getReturnValue(int ret, String msg, Map<String, String> valueMap) {
        // Builds {"ret":ret,"msg":msg,"data":[...]} where each map entry becomes one "key:value"
        // string. Entries with null values are skipped, and the order follows the map's key
        // iteration. Example: {a=1} gives data ["a:1"], while a null or empty map gives data [].
        // If building fails, the object is returned with whatever fields were set before the
        // exception.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ret", ret);
            jsonObject.put("msg", msg);
            JSONArray jsonArray = new JSONArray();
            if (valueMap != null && valueMap.size() > 0) {
                for (String key : valueMap.keySet()) {
                    String value = valueMap.get(key);
                    if (value != null) {
                        JSONObject data = new JSONObject();
                        data.put(key, value);
                        jsonArray.put(key + ":" + value);
                    }
                }
            }
            jsonObject.put("data", jsonArray);
        } catch (Exception e) {
            TVCommonLog.d(TAG, "getReturnValue, ex: " + e.toString());
        }
        TVCommonLog.d(TAG, "getReturnValue, json: " + jsonObject.toString());
        return jsonObject.toString();
    }
}
