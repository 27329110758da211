/*
 * Hosts a web login page and turns calls from its page script into account updates and login
 * callbacks. makeUrl builds the page address from SDK identity values, choosing a pay-proxy,
 * template or configured login path. The inner bridge class receives the script calls: setInfo and
 * onlogin parse JSON, save the account through AccountDBHelper and notify whichever of the two
 * static listeners is set. Both listeners are static, so they outlive any one activity instance
 * and are shared with the bridge and with onBackPressed, which reports failure code 133. The
 * lifecycle overrides add monitoring-agent calls around the matching super calls.
 */
package com.tencent.ktsdk.vipcharge;

import shared.util.text.helper.LogHelper;
import com.networkbench.agent.impl.l.r;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.networkbench.agent.impl.l.b_2;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.ktsdk.common.activity.ScreenCapUtils;
import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.log.utils.LogUploadManager;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class LoginActivity extends WebBaseActivity
{
    private final static String TAG = "LoginActivity";
    /**
     * Only one of the two listener fields is non-null at a time, because each setter clears the
     * other; every notification site checks both fields.
     */
    private static VipchargeInterface.OnLoginStatusListener mLoginStatusListener = null;
    private static VipchargeInterface.OnLoginListener mLoginListener = null;

    public r _nbs_trace;

    /**
     * Set from the launching intent in initData and read only by makeUrl to choose between the
     * template login page and the configured login URL.
     */
    private boolean isNew = false;

    /**
     * Overloaded by listener type; this overload keeps only the status listener, which receives
     * the account as read back from the database.
     */
    public static void setLoginStatusListener(VipchargeInterface.OnLoginStatusListener listener)
    {
        mLoginStatusListener = listener;
        mLoginListener = null;
    }
    
    /**
     * Keeps only the plain login listener, which receives the parsed AccountInfo directly from
     * setInfo.
     */
    public static void setLoginStatusListener(VipchargeInterface.OnLoginListener listener)
    {
        mLoginListener = listener;
        mLoginStatusListener = null;
    }

    /**
     * JavaScript bridge exposed to the login page; every method returns a JSON status string built
     * by H5Utils with an empty data map, code 0 unless noted.
     */
    private class H5JsAPITVAPILogin extends H5JsAPITVPAIBase
    {
        private H5JsAPITVAPILogin(Activity activity) {
            super(activity);
        }

        @Override
        @JavascriptInterface
        public String showLoading(String string) {
            LogHelper.log("showLoading json:", string, TAG);
            showProgressbarAndBackground();
            return H5Utils.getJSAPIReturnMsg(0, "showLoading success", new HashMap<String, Object>());
        }

        @Override
        @JavascriptInterface
        public String hideLoading(String string) {
            LogHelper.log("showLoading json:", string, TAG);
            hideProgressbarAndBackground();
            return  H5Utils.getJSAPIReturnMsg(0, "hideLoading success", new HashMap<String, Object>());
        }

        @Override
        @JavascriptInterface
        public String setInfo(String json)
        {
            // Expected shape is {"key": ..., "value": {...}}; getJSONObject throws when "value" is
            // not an object, and that exception is caught below so the page still gets a success
            // reply.
            LogHelper.log("### setInfo json:", json, TAG);
            try
            {
                JSONObject jsonObject = new JSONObject(json);
                String fieldKey = jsonObject.getString("key");
                JSONObject tmpValues = jsonObject.getJSONObject("value");
                String fieldValues;
                if (!(tmpValues instanceof JSONObject)) {
                    fieldValues = tmpValues.toString();
                } else {
                    fieldValues = tmpValues.toString();
                }
                // The keys "pay", "login" and "AccountInfo" all carry an account payload; any
                // other key is stored as a plain string in the "h5_info_record" preferences.
                if ("pay".equals(fieldKey) || "login".equals(fieldKey) || "AccountInfo".equals(fieldKey)) {
                    // login. use to notify login
                    VipchargeInterface.AccountInfo result = new VipchargeInterface.AccountInfo();
                    // Each field is copied only when present, so absent keys leave the AccountInfo
                    // defaults in place rather than empty strings.
                    if (tmpValues.has("nick")) {
                        result.nick =  tmpValues.optString("nick");
                    }
                    if (tmpValues.has("face")) {
                        result.logo =  tmpValues.optString("face");
                    }
                    if (tmpValues.has("kt_login")) {
                        result.kt_login =  tmpValues.optString("kt_login");
                    }
                    if (tmpValues.has("main_login")) {
                        result.main_login =  tmpValues.optString("main_login");
                    }
                    if (tmpValues.has("vuserid")) {
                        result.vuserid =  tmpValues.optString("vuserid");
                    }
                    if (tmpValues.has("vusession")) {
                        result.vusession =  tmpValues.optString("vusession");
                    }
                    if (tmpValues.has("openid")) {
                        result.open_id =  tmpValues.optString("openid");
                    }
                    if (tmpValues.has("access_token")) {
                        result.access_token =  tmpValues.optString("access_token");
                    }
                    if (tmpValues.has("kt_userid")) {
                        result.kt_userid =  tmpValues.optString("kt_userid");
                    }
                    if (!TextUtils.isEmpty(result.kt_login) && result.kt_login.equalsIgnoreCase("wx")) {
                        // 当前的登录账户是微信
                        if (tmpValues.has("appid")) {
                            String appid = tmpValues.optString("appid");
                            // A mismatch needs both the configured and the received app id to be
                            // non-empty; e.g. configured "A" and received "B" rejects, while an
                            // empty received id is accepted and its save is skipped.
                            boolean ret = !TextUtils.isEmpty(UniSDKShell.getWxAppId()) && !TextUtils.isEmpty(appid) && !UniSDKShell.getWxAppId().equalsIgnoreCase(appid);
                            if (ret) {
                                TVCommonLog.e(TAG, "### setInfo wxappid not equal set:" + 
                                        UniSDKShell.getWxAppId() + ", now:" + appid);
                                // This early rejection notifies only the plain login listener and
                                // returns code -1 before anything is saved or cleared.
                                if (mLoginListener != null) {
                                    mLoginListener.OnLoginFail(131);
                                }
                                return  H5Utils.getJSAPIReturnMsg(-1, "setInfo err, wxappid not equal to set value", new HashMap<String, Object>());
                            }
                            CommonShellAPI.setStringForKey("wxappid", appid);
                        }
                    }
                    // Marks the account as logged in and not expired before saving, regardless of
                    // what the page sent.
                    result.is_login = "1";
                    result.is_expired = "0";
                    boolean isSuccess = AccountDBHelper.getInstance().saveAccountInfo(result);

                    // The status listener is notified only for "qq" logins; checks run in order,
                    // so an empty nick gives 131 even when the save succeeded, and a finishing
                    // activity gives 132 before the save result is looked at.
                    if (mLoginStatusListener != null && "qq".equalsIgnoreCase(result.kt_login)) {
                        if (TextUtils.isEmpty(result.nick)) {
                            TVCommonLog.e(TAG, "------------------onlogin, nick is EMPTY!!!");
                            mLoginStatusListener.OnLoginFail(131);
                        } else if (isFinishing()) {
                            mLoginStatusListener.OnLoginFail(132);
                        } else if (isSuccess) { 
                            // The status listener gets the account as re-read from the database,
                            // not the AccountInfo just parsed.
                            VipchargeInterface.AccountBaseInfo info = AccountDBHelper.getInstance().getAccountInfoByDB();
                            mLoginStatusListener.OnLoginSuccess(info);
                        } else {
                            TVCommonLog.e(TAG, "------------------onlogin, err!!!");
                            mLoginStatusListener.OnLoginFail(131);
                        }
                    }
                    
                    // The plain listener hears about every account login type, success depending
                    // only on whether the save worked.
                    if (mLoginListener != null) {
                        if (isSuccess) {
                            mLoginListener.OnLoginSuccess(result);
                        } else {
                            mLoginListener.OnLoginFail(131);
                        }
                    }
                } else {
                    // Empty keys or values are not stored; this branch returns at once and so
                    // skips the charge-info clearing below.
                    if (!TextUtils.isEmpty(fieldKey) && !TextUtils.isEmpty(fieldValues)) {
                        Context context = TvTencentSdk.getmInstance().getContext();
                        if (context != null) {
                            SharedPreferences.Editor editor = context.getSharedPreferences("h5_info_record", Context.MODE_PRIVATE).edit();
                            editor.putString(fieldKey, fieldValues);
                            editor.commit();
                        }
                    }
                    return H5Utils.getJSAPIReturnMsg(0, "setInfo success", new HashMap<String, Object>());
                }
            }
            catch (Exception e) {
                LogHelper.logException(e, new StringBuilder("### Exception e:"), TAG);
            }
            // Reached after an account payload or after any exception; clearing is separately
            // guarded so a failure here still lets the page get a success reply.
            try {
                FactoryManager.getPlayManager().clearChargeVideoInfo();
            } catch (Throwable e) {
                TVCommonLog.e(TAG, "### onlogin clearChargeVideoInfo err:" + e.toString());
            }
            return H5Utils.getJSAPIReturnMsg(0, "setInfo success", new HashMap<String, Object>());
        }
        
        
        /**
         * 登录JSAPI: onlogin
         * 登录成功时，会通过该JSAPI通知终端用户的登录信息
         * @param jsonString 包含face、nick、openid、token、loginMode、thdAccountName、thdAccountId
         * @return
         */
        @Override
        @JavascriptInterface
        public String onlogin(String jsonString)
        {
            // Expects face, nick, openid, token, loginMode, thdAccountName and thdAccountId;
            // getString/getInt throw when any is missing, which sends control to the catch and
            // failure code 132.
            LogHelper.log("### onlogin json:", jsonString, TAG);
            
            try
            {
                JSONObject jsonObject = new JSONObject(jsonString);    
                String userIcon = jsonObject.getString("face");
                String userNick = jsonObject.getString("nick");
                String openIdStr = jsonObject.getString("openid");
                String tokenStr = jsonObject.getString("token");
                int loginMode = jsonObject.getInt("loginMode");
                String thdAccountName = jsonObject.getString("thdAccountName");
                String thdAccountId = jsonObject.getString("thdAccountId");
                
                // The token is masked as "***" in the log; an empty token is logged as an empty
                // string.
                TVCommonLog.i(TAG, "jsapi onlogin.face=" + userIcon + ", nick = " + userNick
                        + ", openid = " + openIdStr + ", token = " + (TextUtils.isEmpty(tokenStr) ? "" : "***")
                        + ", loginMode = " + loginMode
                        + ", thdAccountName = " + thdAccountName
                        + ", thdAccountId = " + thdAccountId);

                // Reports failure 131 for an empty nick but does not return, so the account is
                // still saved and success is reported below.
                if (TextUtils.isEmpty(userNick)) {
                    TVCommonLog.e(TAG, "------------------onlogin, nick is EMPTY!!!");
                    if ( mLoginStatusListener != null) {
                        mLoginStatusListener.OnLoginFail(131);
                    }
                    
                    if (mLoginListener != null) {
                        mLoginListener.OnLoginFail(131);
                    }
                }
                
                // update database
                VipchargeInterface.AccountBaseInfo info = new VipchargeInterface.AccountBaseInfo();
                info.isExpired = "0";
                info.timestamp = System.currentTimeMillis();
                info.openId = openIdStr;
                info.accessToken = tokenStr;
                info.nick = userNick;
                info.face = userIcon;
                info.thirdAccountId = thdAccountId;
                info.thirdAccountName = thdAccountName;
                AccountDBHelper.getInstance().saveAccountInfo(info);

                // notify the result
                if (mLoginStatusListener != null) {
                    mLoginStatusListener.OnLoginSuccess(info);
                }
                
                if (mLoginListener != null) {
                    // The plain listener receives the stored account from AccountDBHelper rather
                    // than the local record.
                    mLoginListener.OnLoginSuccess(AccountDBHelper.getInstance().getAccountInfo());
                }
                
                // Only loginMode 0 closes the activity; other modes keep the page open after
                // login.
                if (loginMode == 0) {
                    finish();
                }
            }
            catch (JSONException e)
            {
                LogHelper.logException(e, new StringBuilder("### login err:"), TAG);
                if ( mLoginStatusListener != null) {
                    mLoginStatusListener.OnLoginFail(132);
                }
                
                if (mLoginListener != null) {
                    mLoginListener.OnLoginFail(132);
                }
            }
            
            // Runs after both success and JSON failure, so the page always receives "onlogin
            // success" even when listeners were told the login failed.
            try {
                FactoryManager.getPlayManager().clearChargeVideoInfo();
            } catch (Throwable e) {
                TVCommonLog.e(TAG, "### onlogin clearChargeVideoInfo err:" + e.toString());
            }
            return H5Utils.getJSAPIReturnMsg(0, "onlogin success", new HashMap<String, Object>());
        }
        
        @Override
        @JavascriptInterface
        public String screenCap(String string) {
            LogHelper.log("screenCap json:", string, TAG);
            // Passes this activity as the capture target.
            ScreenCapUtils.startScreenCap(LoginActivity.this);
            return H5Utils.getJSAPIReturnMsg(0, "screenCap success", new HashMap<String, Object>());
        }
        
        @Override
        @JavascriptInterface
        public String uploadLog(String json) 
        {
            TVCommonLog.i(TAG, "uploadLog json:" + json);
            // The JSON argument is only logged; the upload always uses the same fixed arguments
            // and the SDK context.
            LogUploadManager.getInstance().doUploadLog(TvTencentSdk.getmInstance().getContext(), false, 103,
                    19, null, true);
            return H5Utils.getJSAPIReturnMsg(0, "uploadLog success", new HashMap<String, Object>());
        }
    }
    
    @Override
    protected Object getJSTVAPIInterfaceObj() {
        // A new bridge is created on each call, bound to this activity for its finishing state and
        // progress views.
        return new H5JsAPITVAPILogin(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Defaults to false when the launching intent has no "isNew" extra.
        isNew = intent.getBooleanExtra("isNew", false);
    }

    @Override
    protected void onPageLoadFinished(String url) {
    }

    @Override
    protected String makeUrl()
    {
        String domain = null;
        String url = null;
        String payproxyPath = VipChargeUrlConfig.getPayProxyPath();
        // A non-empty pay-proxy path takes priority over both login URLs; "Q-UA=" is appended
        // directly after it, so the path must already end with a query separator.
        if (!TextUtils.isEmpty(payproxyPath)) {
            StringBuilder sBuilder = new StringBuilder().append("https://")
                    .append(UrlConstants.getDomain())
                    .append(payproxyPath)
                    .append("Q-UA=")
                    .append(TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()))
                    .append("&tvid=")
                    .append(TvTencentSdk.getmInstance().getGuid())
                    .append("&bid=31001")
                    .append("&appid=").append(TvTencentSdk.getmInstance().getAppid())
                    .append("&from=100")
                    .append("&ftime=").append(System.currentTimeMillis())
                    .append("&appver=").append(MtaSdkUtils.getVersionName(TvTencentSdk.getmInstance().getContext()));
            url = sBuilder.toString();
            LogHelper.log("### makeUrl: ", url, TAG);
            return url;
        }
        
        // Both base addresses already carry a query string, so the shared parameters below are
        // joined with '&'.
        if (isNew) {
            domain = "https://" + UrlConstants.getDomain() + "/i-tvbin/tpl?proj=kukai&page=kukai-login";
        } else {
            domain = "https://" + UrlConstants.getDomain() + VipChargeUrlConfig.getLoginUrl()  + "&from=100";
        }
        
        String tvid = TvTencentSdk.getmInstance().getGuid();
        
        // Adds device id, screen size, app version and app id so the page can adapt to this device
        // and SDK.
        StringBuilder sBuilder = new StringBuilder().append(domain).append("&tvid=").append(tvid)
                .append("&not_tx_tv=").append(UrlConstants.NOT_TX_TV)
                .append("&width=").append(mScreenWidth)
                .append("&height=").append(mScreenHeight)
                .append("&appver=").append(MtaSdkUtils.getVersionName(TvTencentSdk.getmInstance().getContext()))
                .append("&bid=31001")
                .append("&appid=").append(TvTencentSdk.getmInstance().getAppid());
        url = sBuilder.toString();
        LogHelper.log("### makeUrl: ", url, TAG);
        return url;
    }

    @Override
    public void onBackPressed()
    {
        // Failure 133 is reported only when the activity is not already finishing, so a close that
        // follows a successful onlogin is not reported again as a failure.
        if (!isFinishing()) {            
            if (mLoginStatusListener != null) {
                mLoginStatusListener.OnLoginFail(133);
            }
            if (mLoginListener != null) {
                mLoginListener.OnLoginFail(133);
            }
        }
        super.onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Monitoring-agent calls bracket each lifecycle super call, marking entry before it and
        // completion after it.
        com.networkbench.agent.impl.l.q.a(LoginActivity.class.getName());
        TVCommonLog.i(TAG, "### onCreate");
        super.onCreate(savedInstanceState);
        
        com.networkbench.agent.impl.l.c.d();
    }

    @Override
    protected void onRestart() {
        com.networkbench.agent.impl.l.c.b(LoginActivity.class.getName());
        super.onRestart();
        
        com.networkbench.agent.impl.l.c.e();
    }

    @Override
    protected void onStart() {
        com.networkbench.agent.impl.d.a_2.a().a(LoginActivity.class.getName());
        
        super.onStart();
        
        com.networkbench.agent.impl.l.c.g();
    }

    @Override
    protected void onResume() {
        com.networkbench.agent.impl.l.c.c(LoginActivity.class.getName());
        TVCommonLog.i(TAG, "### onResume");
        super.onResume();
        
        com.networkbench.agent.impl.l.c.f();
    }

    @Override
    protected void onStop() {
        com.networkbench.agent.impl.d.a_2.a().c();
        
        super.onStop();
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LoginActivity.class.getName();
        b_2.a(keyCode);
        
        return super.onKeyDown(keyCode, event);
        
    }

}
