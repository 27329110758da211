/*
 * Fetches a fixed set of named configuration blocks from a remote config endpoint, caches them in
 * a static map and in the "commoncfgmanager" shared preferences, and serves lookups from both.
 * loadingCommonCfg runs the fetch on the SDK's shared executor. A successful response goes through
 * save2SharedPre, which rewrites the preferences, refills the map and derives several integer
 * settings stored through MtaSdkUtils. A failed fetch only fills the map from the preferences, and
 * only when the map is still empty. getCommonCfg reads the map first and falls back to the
 * preferences, and getIntCommonCfgWithFlag parses a block as JSON to read one integer field from
 * it.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.apache.http.impl.client.DefaultHttpClient;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

public class AllLocalConfigMng {
    private static final String TAG = "AllLocalConfigMng";
    public static final String HTTPDNS_SUPPORT_IP = "httpdns_support";

    public static final String LOGIN_CHECK_PERIOD = "login_check_period";
    public static final String P2P_MAX_MEMORY = "p2p_max_memory";
    public static final String REPORT_SPAN_TIME = "msg_report_span_cfg";
    public static final String LOGIN_CHECK_FLAG = "login_check_flag";
    public static final String EXTEND_COOKIE = "extend_cookie";

    public static final String CHARGE_INF_FLG = "charge_inf_flg";
    public static final String VIP_PAY_URL_CONFIG_KEY = "vip_pay_config";

    public static final String PLAYER_SDK_CONFIG = "player_sdk_config";

    public static final String PROJECTION_BIND_CONFIG = "multi_screen_config";

    public static final String DEF_PAY_CONFIG = "def_pay_cfg";

    public static final String IRS_REPORT_CONFIG = "irs_report_cfg";

    public static final String TOKEN_REFRESH_CFG = "token_refresh_cfg";

    /**
     * Field read inside the login_check_period block to get the period value.
     */
    public static final String LOGIN_CHECK_PERIOD_VALUE = "check_period";
    /**
     * COMMON_OPEN_FLG and DEF_PAY_CFG_OPEN_FLG name the same JSON field, "open_flg"; the int
     * constants below are its 0 and 1 values.
     */
    public static final String COMMON_OPEN_FLG = "open_flg";
    public static final String DEF_PAY_CFG_OPEN_FLG = "open_flg";

    public static final int COMMON_OPEN_FLG_NOT_SUPPORT = 0x00;
    public static final int COMMON_OPEN_FLG_SUPPORT = 0x01;

    public static final int DEF_PAY_CFG_OPEN_FLG_NOT_SUPPORT = 0x00;
    public static final int DEF_PAY_CFG_OPEN_FLG_SUPPORT = 0x01;

    public static int LOGIN_COOKIE_SETTING = 0x00;
    public static final int LOGIN_COOKIE_ENCLOSED = 0x01;

    /**
     * In-memory copy of the config blocks, keyed by the names in mCommonKeys. Being static, it is
     * shared by every caller in the process; a successful fetch or the preference fallback clears
     * it before refilling it.
     */
    private static HashMap<String, String> mCommonCfgInfoMap = new HashMap<String, String>();

    /**
     * Names requested from the server and the only keys written to the map and the preferences, so
     * a new block must be added here to be fetched or stored.
     */
    private static String[] mCommonKeys = new String[]{LOGIN_CHECK_PERIOD,
            P2P_MAX_MEMORY,
            REPORT_SPAN_TIME,
            VIP_PAY_URL_CONFIG_KEY,
            LOGIN_CHECK_FLAG,
            TOKEN_REFRESH_CFG,
            EXTEND_COOKIE,
            CHARGE_INF_FLG,
            PLAYER_SDK_CONFIG,
            PROJECTION_BIND_CONFIG,
            DEF_PAY_CONFIG,
            IRS_REPORT_CONFIG
    };

    /**
     * All work runs asynchronously, so the caller returns at once and the map may still be empty
     * right after this call; getCommonCfg covers that gap by reading the preferences. The report
     * trigger, memory and CPU queries and the server-time request that follow run whether or not
     * the fetch succeeded.
     */
    public static void loadingCommonCfg(final Context context) {
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    TVCommonLog.e(TAG, "context is null.");
                    return;
                }

                JSONObject obj = getCommonCfgFromNet(mCommonKeys, context);
                if (obj != null) {
                    save2SharedPre(obj, context);
                } else {
                    TVCommonLog.e(TAG, "loadingCommonCfg fail,close httpdns");
                    // A failed fetch keeps whatever the map already holds; only an empty map is
                    // refilled from the preferences, with a missing key stored as an empty string.
                    if (mCommonCfgInfoMap.size() == 0) {
                        SharedPreferences sp = context.getSharedPreferences("commoncfgmanager",
                                Context.MODE_PRIVATE);
                        mCommonCfgInfoMap.clear();
                        for (String key : mCommonKeys) {
                            mCommonCfgInfoMap.put(key, sp.getString(key, ""));
                        }
                    }
                }

                IRSIVTDataReport.getInstance().triggerReport();

                MtaSdkUtils.getTotalMemory();
                MtaSdkUtils.getCPUNumCores();
                ServerTimeHelper.getInstance().getServerTimeInfo();
            }
        });
    }

    private static String getHost() {
        StringBuilder host = new StringBuilder();
        try {
            host.append("http://");
            host.append(TvTencentSdk.getmInstance().getLicenseDomain())
                    .append("/i-tvbin/cfg/get_cfg?");
        } catch (NoClassDefFoundError ex) {
            TVCommonLog.e(TAG, "init, ex: " + ex.toString());
            host.setLength(0);
            host.append("http://config.example/i-tvbin/cfg/get_cfg?");
        }
        return host.toString();
    }

    /**
     * 获取通用配置
     */
    private static JSONObject getCommonCfgFromNet(String[] cfgNames, Context context) {
        String httpResult = null;
        String cfgNamesIn = "";
        // Joins the names with '+', for example {"a","b","c"} gives "a+b+c"; a null or empty array
        // leaves an empty list. The whole string is URL-encoded below, so each '+' is sent as %2B.
        if (cfgNames != null && cfgNames.length > 0) {
            for (int i = 0; i < cfgNames.length; i++) {
                if (i == cfgNames.length - 1) {
                    cfgNamesIn += cfgNames[i];
                } else {
                    cfgNamesIn += cfgNames[i] + "+";
                }
            }
        }
        String qua = MtaSdkUtils.getPluginQUA(context);
        String boxGuid = GuidDataMng.getBoxGuid();
        try {
            StringBuilder requestUrl = new StringBuilder();
            requestUrl.append(getHost());
            requestUrl.append("protocol_version=1");
            // user_info is always an empty JSON object, encoded with the platform default charset
            // by the one-argument URLEncoder.encode.
            requestUrl.append("&user_info=").append(URLEncoder.encode("{}"));
            requestUrl.append("&format=json");
            requestUrl.append("&version=0");
            requestUrl.append("&need_client_ip=1");
            requestUrl.append("&need_server_time=1");
            requestUrl.append("&cfg_names=").append(URLEncoder.encode(cfgNamesIn));
            requestUrl.append("&guid=").append(boxGuid);
            requestUrl.append("&Q-UA=").append(qua);
            TVCommonLog.i(TAG, "### getCommonCfg requestUrl:" + requestUrl);

            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(requestUrl.toString());

            // Five-second limits on connecting and on each socket read make a stalled server end
            // in an exception, which returns null instead of holding the executor thread without
            // limit.
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);

            HttpResponse httpResponse = client.execute(get);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] sBuffer = new byte[1024];
                InputStream inputStream = entity.getContent();
                int readBytes = 0;
                // Drains the body in 1024-byte chunks; content.toString() then decodes it with the
                // platform default charset.
                while ((readBytes = inputStream.read(sBuffer)) != -1) {
                    content.write(sBuffer, 0, readBytes);
                }
                httpResult = new String(content.toString());
                content.close();
                inputStream.close();
                TVCommonLog.i(TAG, "jsonResult:" + httpResult);
                JSONObject json = new JSONObject(httpResult);
                JSONObject result = json.getJSONObject("result");
                // Only ret == 0 yields the data object. A non-zero ret or a non-200 status returns
                // null, and so do malformed JSON, a missing result or data field, or an I/O
                // failure, which reach the catch.
                if (result.getInt("ret") == 0) {
                    return json.getJSONObject("data");
                } else {
                    TVCommonLog.e(TAG, "ret != 0," + cfgNamesIn + " msg:" + result.getString("msg"));
                }
            } else {
                TVCommonLog.e(TAG, "getCommonCfg " + cfgNamesIn + " statusCode:" + statusCode);
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "getCommonCfg " + cfgNamesIn + " Exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * 保存通用配置到本地
     */
    private static void save2SharedPre(JSONObject data, Context context) {
        SharedPreferences sp = context.getSharedPreferences("commoncfgmanager",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Every stored key is cleared before writing, so a block absent from this response is also
        // dropped from the preferences instead of keeping an older value.
        edit.clear();

        mCommonCfgInfoMap.clear();
        for (String key : mCommonKeys) {
            String value = data.optString(key);
            // Empty values are skipped, so they disappear from both stores. player_sdk_config goes
            // only into the map and is never persisted, so after a restart getCommonCfg returns ""
            // for it until the next successful fetch.
            if (!TextUtils.isEmpty(value)) {
                TVCommonLog.i(TAG, "save " + key + " = " + value);
                if (!"player_sdk_config".equalsIgnoreCase(key)) {
                    edit.putString(key, value);
                }
                mCommonCfgInfoMap.put(key, value);
            }
        }
        // commit() writes synchronously; that is acceptable here because this method runs on the
        // executor thread.
        edit.commit();

        // Second pass derives typed settings from three blocks. A JSONException in any of them
        // ends the loop, so later keys in mCommonKeys get no derived setting on that call,
        // although they were already saved above.
        try {
            for (String key : mCommonKeys) {
                String value = data.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    if (TextUtils.equals(key, P2P_MAX_MEMORY)) {
                        int max_memory;
                        int memory = MtaSdkUtils.getTotalMemory();
                        // Picks a tier from getTotalMemory(): below 512000 uses device_512M, below
                        // 716800 (700*1024) uses device_768M, 1048576 (1024*1024) or more uses
                        // device_above_1G, and anything in between uses device_1G. For example,
                        // 800000 falls through to device_1G. A missing tier field throws
                        // JSONException.
                        if (memory < 512000) {
                            max_memory = new JSONObject(value).getInt("device_512M");
                        } else if (memory < 700 * 1024) {
                            max_memory = new JSONObject(value).getInt("device_768M");
                        } else if (memory >= 1024 * 1024) {
                            max_memory = new JSONObject(value).getInt("device_above_1G");
                        } else {
                            max_memory = new JSONObject(value).getInt("device_1G");
                        }
                        MtaSdkUtils.setIntForKey(TvTencentSdk.getmInstance().getContext(),
                                P2P_MAX_MEMORY, max_memory);
                    } else if (TextUtils.equals(key, LOGIN_CHECK_PERIOD)) {
                        // optInt gives 0 when check_period is absent, so a block without that
                        // field stores a period of 0.
                        int periodHour = new JSONObject(value).optInt(LOGIN_CHECK_PERIOD_VALUE);
                        MtaSdkUtils.setIntForKey(TvTencentSdk.getmInstance().getContext(),
                                LOGIN_CHECK_PERIOD, periodHour);
                    } else if (TextUtils.equals(key, REPORT_SPAN_TIME)) {
                        // A missing time_span_min stores 5, and a missing is_can_report leaves
                        // reporting enabled. ServerTimeHelper.getSpanTime later clamps the stored
                        // span.
                        int timeSpan = new JSONObject(value).optInt("time_span_min", 5);
                        MtaSdkUtils.setIntForKey(TvTencentSdk.getmInstance().getContext(),
                                REPORT_SPAN_TIME, timeSpan);

                        boolean isCanReport = new JSONObject(value).optBoolean("is_can_report", true);
                        ServerTimeHelper.getInstance().setIsCanReport(isCanReport);
                        TVCommonLog.i(TAG, "spanTime " + timeSpan + ", isCanReport:" + isCanReport);
                    }
                }
            }
        } catch (JSONException e) {
            TVCommonLog.e(TAG, "save JSONException:" + e.toString());
        }
    }

    /**
     * Returns "" for an empty key, a missing SDK context, or a key found in neither store. An
     * empty cached value also triggers the preference lookup.
     */
    public static String getCommonCfg(String key) {

        if (TextUtils.isEmpty(key)) {
            TVCommonLog.i(TAG, "### getCommonCfg key empty");
            return "";
        }

        String cfg = mCommonCfgInfoMap.get(key);
        if (TextUtils.isEmpty(cfg)) {
            TVCommonLog.i(TAG, "### getCommonCfg from sharePrefernce");
            if (TvTencentSdk.getmInstance().getContext() == null) {
                TVCommonLog.i(TAG, "### getCommonCfg context null");
                return "";
            }
            SharedPreferences sp = TvTencentSdk.getmInstance().getContext()
                    .getSharedPreferences("commoncfgmanager",
                            Context.MODE_PRIVATE);
            if (sp != null) {
                cfg = sp.getString(key, "");
            }
        }
        TVCommonLog.i(TAG, "### getCommonCfg " + key + " = " + cfg);
        return cfg;
    }

    /**
     * Reads the integer field sub of block main. For example, a block {"open_flg":1} with sub
     * "open_flg" returns 1. An empty block, a missing field or invalid JSON returns defaultValue,
     * and org.json's getInt also accepts a numeric string such as "1".
     */
    public static int getIntCommonCfgWithFlag(String main, String sub, int defaultValue) {
        String ret = getCommonCfg(main);
        int flg = defaultValue;
        if (!TextUtils.isEmpty(ret)) {
            try {
                JSONObject json = new JSONObject(ret);
                if (json.has(sub)) {
                    flg = json.getInt(sub);
                }
            } catch (JSONException e) {
                TVCommonLog.e(TAG, "get " + main + " JSONException: " + e.getMessage());
            }
        }
        return flg;
    }
}
