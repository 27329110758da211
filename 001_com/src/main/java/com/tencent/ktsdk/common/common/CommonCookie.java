/*
 * Builds the login cookie string from the account values stored in AccountDBHelper, the QQ and
 * WeChat app ids, an optional persisted kt_extend value and an optional extension taken from local
 * config. The kt_extend value is kept in the key/value store behind CommonShellAPI, so a value
 * written by setKtExtend appears in every later cookie until clearKtExtend empties it.
 */
package com.tencent.ktsdk.common.common;

import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.AllLocalConfigMng;

import org.json.JSONObject;

/**
 * 获取登录的cookie
 */
public class CommonCookie {
    private static final String TAG = "CommonCookie";
    public static final String KT_EXTEND = "kt_extend";

    public static String getCommonCookie() {
        String ktLogin = AccountDBHelper.getInstance().getKtLogin();
        //1.cookie的格式为 kt_login=qq;vuserid=111;vusession=222;appid=123;wxappid=213;openid=113;access_token=333;
        StringBuilder cookie = new StringBuilder();
        cookie.append("kt_login=").append(ktLogin).append(";vuserid=")
                .append(AccountDBHelper.getInstance().getVuserId())
                .append(";vusession=")
                .append(AccountDBHelper.getInstance().getVuSession());

        String appId;
        String wxAppId = CommonShellAPI.getmInstance().getWXAppid();
        String qqAppId = TvTencentSdk.getmInstance().getAppid();
        // The app id follows the login type, compared case-insensitively: with kt_login "WX" both
        // appid and oauth_consumer_key carry the WeChat app id, and any other value, including
        // empty, uses the QQ app id.
        appId = qqAppId;
        if ("wx".equalsIgnoreCase(ktLogin)) {
            appId = wxAppId;
        }
        cookie.append(";appid=").append(appId).
                append(";wxappid=").append(wxAppId).
                append(";qqappid=").append(qqAppId).
                append(";oauth_consumer_key=").append(appId).
                append(";openid=").append(AccountDBHelper.getInstance().getOpenId()).
                append(";access_token=").append(AccountDBHelper.getInstance().getAccessToken()).
                append(";kt_userid=").append(AccountDBHelper.getInstance().getKtUserId()).
                append(";main_login=").append(AccountDBHelper.getInstance().getMainLogin()).
                append(";kt_license_account=").append(AccountDBHelper.getInstance().getThdAccountId());

        String ktExtend = getKtExtend();
        // An empty kt_extend adds no field at all rather than an empty "kt_extend=" pair.
        if (!TextUtils.isEmpty(ktExtend)) {
            cookie.append(";kt_extend=").append(ktExtend);
        }
        //拓展的cookie请配置在AllLocalConfig中
        String extendCookieCfg = AllLocalConfigMng.getCommonCfg("extend_cookie");
        // With no extend_cookie config the fixed defaults are appended. With a config, the
        // defaults are left out and only its inner extend_cookie string is appended.
        if (TextUtils.isEmpty(extendCookieCfg)) {
            cookie.append(";kt_login_support=qq;kt_boss_channel=tx");
        } else {
            String extendCookie = null;
            try {
                // optString yields an empty string when the key is missing, so nothing is
                // appended. Malformed JSON is logged and leaves extendCookie null, which also
                // appends nothing.
                extendCookie = new JSONObject(extendCookieCfg).optString("extend_cookie");
            } catch (Exception e) {
                TVCommonLog.e(TAG, "JSONException:" + e.toString());
            }
            if (!TextUtils.isEmpty(extendCookie)) {
                cookie.append(";").append(extendCookie);
            }
        }

        return cookie.toString();
    }

    public static void setKtExtend(final String extendCookie){
        // An empty argument is ignored, so this cannot remove a stored value; clearKtExtend does
        // that.
        if (!TextUtils.isEmpty(extendCookie)){
            CommonShellAPI.setStringForKey(KT_EXTEND,extendCookie);
        }

    }


    public static String getKtExtend(){
       return CommonShellAPI.getStringForKey(KT_EXTEND,"");
    }

    public static void clearKtExtend(){
        CommonShellAPI.setStringForKey(KT_EXTEND,"");
    }
}
