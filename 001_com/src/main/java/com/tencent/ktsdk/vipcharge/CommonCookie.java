/*
 * Builds the cookie string of account and app parameters as "key=value" pairs joined by ";".
 * Account fields come from AccountDBHelper, and app ids come from UniSDKShell, CommonShellAPI and
 * TvTencentSdk. An optional kt_extend pair, stored through CommonShellAPI and managed by the three
 * helpers at the end, is appended. The string then ends with either default login-support pairs or
 * an extend_cookie taken from local config. Values are appended as they are, without escaping, and
 * a null value appears as the text "null".
 */
package com.tencent.ktsdk.vipcharge;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.report.AllLocalConfigMng;

import org.json.JSONObject;

public class CommonCookie {
    private static final String TAG = "CommonCookie";
    public static final String KT_EXTEND = "kt_extend";

    /**
     * 获取公共参数。
     *
     * @return common cookie.
     */
    public static String getCommonCookie() {
        Context context = TvTencentSdk.getmInstance().getContext();
        if (context == null) {
            TVCommonLog.e(TAG, "getCommonCookie context null.");
            // Callers get an empty string, not null, when the SDK has no context.
            return "";
        }

        String ktLogin = AccountDBHelper.getInstance(context).getKtLogin();
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("kt_login=");
        stringBuilder.append(ktLogin);
        stringBuilder.append(";vuserid=");
        stringBuilder.append(AccountDBHelper.getInstance(context).getVuserId());
        stringBuilder.append(";vusession=");
        stringBuilder.append(AccountDBHelper.getInstance(context).getVuSession());

        String wxappid = UniSDKShell.getWxAppId();
        // The WeChat app id is taken from UniSDKShell first, then from the stored "wxappid" key,
        // and finally from the UrlConstants default.
        if (TextUtils.isEmpty(wxappid)) {
            wxappid = CommonShellAPI.getStringForKey("wxappid", UrlConstants.OPEN_WX_APP_ID);
        }
        String qqappid = TvTencentSdk.getmInstance().getAppid();
        // The comparison ignores case, so a kt_login of "WX" selects the WeChat id for both appid
        // and oauth_consumer_key; any other value, including null, selects the QQ id.
        String appidParam = "wx".equalsIgnoreCase(ktLogin) ? wxappid : qqappid;
        stringBuilder.append(";appid=");
        stringBuilder.append(appidParam);
        stringBuilder.append(";wxappid=");
        stringBuilder.append(wxappid);
        stringBuilder.append(";qqappid=");
        stringBuilder.append(qqappid);
        stringBuilder.append(";oauth_consumer_key=");
        stringBuilder.append(appidParam);
        stringBuilder.append(";openid=");
        stringBuilder.append(AccountDBHelper.getInstance(context).getOpenId());
        stringBuilder.append(";access_token=");
        stringBuilder.append(AccountDBHelper.getInstance(context).getAccessToken());
        stringBuilder.append(";kt_userid=");
        stringBuilder.append(AccountDBHelper.getInstance(context).getKtUserId());
        stringBuilder.append(";main_login=");
        stringBuilder.append(AccountDBHelper.getInstance(context).getMainLogin());
        stringBuilder.append(";kt_license_account=");
        stringBuilder.append(AccountDBHelper.getInstance(context).getThdAccountId());

        String ktExtend = getKtExtend();
        // The pair is added only when a non-empty value is stored.
        if (!TextUtils.isEmpty(ktExtend)) {
            stringBuilder.append(";kt_extend=");
            stringBuilder.append(ktExtend);
        }

        String commonCfg = AllLocalConfigMng.getCommonCfg("extend_cookie");
        if (TextUtils.isEmpty(commonCfg)) {
            // Only bit 0 of mSupportLoginType is tested. For example, a value of 3 gives "qq,wx",
            // while 2 gives "qq" alone.
            if ((VipchargeInstance.mSupportLoginType & 1) == 1) {
                stringBuilder.append(";kt_login_support=qq,wx;kt_boss_channel=tx");
            } else {
                stringBuilder.append(";kt_login_support=qq;kt_boss_channel=tx");
            }
        } else {
            // When config is present, the default login-support pairs are never added. If parsing
            // fails or the JSON has no extend_cookie field, nothing is appended here at all.
            String extendCookie = null;
            try {
                JSONObject jsonObject = new JSONObject(commonCfg);
                extendCookie = jsonObject.optString("extend_cookie");
            } catch (Exception e) {
                TVCommonLog.e(TAG, "JSONException:" + e.getMessage());
            }
            if (!TextUtils.isEmpty(extendCookie)) {
                stringBuilder.append(";").append(extendCookie);
            }
        }

        String cookie = stringBuilder.toString();
        return cookie;
    }

    public static String getKtExtend() {
        return CommonShellAPI.getStringForKey(KT_EXTEND, "");
    }

    public static void setKtExtend(String ktExtend) {
        // Empty values are ignored, so the stored value can only be blanked through clearKtExtend.
        if (!TextUtils.isEmpty(ktExtend)) {
            CommonShellAPI.setStringForKey(KT_EXTEND, ktExtend);
        }
    }

    public static void clearKtExtend() {
        // Stores an empty string rather than removing the key; getKtExtend then returns "" and
        // getCommonCookie omits the pair.
        CommonShellAPI.setStringForKey(KT_EXTEND, "");
    }
}
