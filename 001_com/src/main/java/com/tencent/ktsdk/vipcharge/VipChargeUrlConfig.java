/*
 * Looks up pay and login page paths in the "vip_pay_config" local config entry, one JSON key per
 * getter. Each getter supplies a built-in relative path when the entry, the key or its value is
 * absent. Every call reparses the stored config, so a change to it shows up at the next call. A
 * configured value is returned exactly as stored.
 */
package com.tencent.ktsdk.vipcharge;

import shared.util.text.helper.LogHelper;

import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.report.AllLocalConfigMng;

import org.json.JSONException;
import org.json.JSONObject;

public class VipChargeUrlConfig {
    private static final String TAG = "VipChargeUrlConfig";

    /**
     * Reads "loginview_url". For example, the config {"login_url":"x"} has no such key, so the
     * default tpl path is returned.
     */
    public static String getLoginViewUrl() {
        String result = AllLocalConfigMng.getCommonCfg("vip_pay_config");
        String loginviewUrl = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                // has() only checks that the key exists, so a key present with an empty string
                // still reaches the default below.
                if (obj.has("loginview_url")) {
                    loginviewUrl = obj.getString("loginview_url");
                }
            } catch (JSONException e) {
                LogHelper.logError(e, LogHelper.newBuilder("JSONException:"), TAG);
            }
        }

        TVCommonLog.i(TAG, "### get loginviewUrl: " + loginviewUrl);
        if (TextUtils.isEmpty(loginviewUrl)) {
            loginviewUrl = "/i-tvbin/pay/tpl?proj=pay&page=skyworth_tvlogin";
        }

        LogHelper.logInfo("### get loginviewUrl return:", loginviewUrl, TAG);
        return loginviewUrl;
    }

    /**
     * Same lookup for "login_url", with a different default page.
     */
    public static String getLoginUrl() {
        String result = AllLocalConfigMng.getCommonCfg("vip_pay_config");
        String loginUrl = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.has("login_url")) {
                    loginUrl = obj.getString("login_url");
                }
            } catch (JSONException e) {
                LogHelper.logError(e, LogHelper.newBuilder("JSONException:"), TAG);
            }
        }

        TVCommonLog.i(TAG, "### get loginUrl: " + loginUrl);
        if (TextUtils.isEmpty(loginUrl)) {
            loginUrl = "/i-tvbin/pay/tpl?proj=pay&page=tvlogin";
        }

        LogHelper.logInfo("### get loginUrl return:", loginUrl, TAG);
        return loginUrl;
    }

    /**
     * Reads "vip_pay_url"; a parse failure is logged and the default pay_v2 path is used instead.
     */
    public static String getChargeUrl() {
        String result = AllLocalConfigMng.getCommonCfg("vip_pay_config");
        String chargeUrl = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.has("vip_pay_url")) {
                    chargeUrl = obj.getString("vip_pay_url");
                }
            } catch (JSONException e) {
                LogHelper.logError(e, LogHelper.newBuilder("JSONException:"), TAG);
            }
        }

        TVCommonLog.i(TAG, "### get chargeUrl: " + chargeUrl);
        if (TextUtils.isEmpty(chargeUrl)) {
            chargeUrl = "/i-tvbin/pay/tpl?proj=pay_v2&page=pay";
        }

        LogHelper.logInfo("### get chargeUrl return:", chargeUrl, TAG);
        return chargeUrl;
    }

    /**
     * Uses optString, which yields an empty string for a missing key, so no has() check is needed.
     * The default path already ends with "?".
     */
    public static String getPayProxyPath() {
        String payProxyPath = "";
        String jsonRes = AllLocalConfigMng.getCommonCfg("vip_pay_config");
        if (!TextUtils.isEmpty(jsonRes)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonRes);
                payProxyPath = jsonObject.optString("pay_proxy_path");
            } catch (JSONException e) {
                LogHelper.logErrorMessage(e, LogHelper.newBuilder("getPayProxyPath error, err msg= "), TAG);
            }
        }

        if (TextUtils.isEmpty(payProxyPath)) {
            payProxyPath = "/ktweb/pay/proxy/proxy_tvpay?";
        }

        LogHelper.logInfo("### get getPayProxyPath return:", payProxyPath, TAG);
        return payProxyPath;
    }

}
