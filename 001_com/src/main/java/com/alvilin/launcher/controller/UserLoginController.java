/*
 * Drives a web view through account pages. Each public entry point sets the request type, takes a
 * URL from a configured parameter or a fixed fallback, appends query pairs, then shows the view
 * and loads the page. The page reports back through a JavaScript bridge object that the
 * constructor registers. The bridge's login and pay callbacks parse the user JSON, save it through
 * AccountManager and notify the stored listener. The request type and listener are state shared
 * between the entry points and the bridge, so each callback is handled according to whichever
 * request ran last.
 */
package com.alvilin.launcher.controller;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.alvilin.account.Account;
import com.alvilin.account.AccountManager;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.Environment;
import com.alvilin.common.api.DeviceUtil;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.launcher.widget.UserLoginView;
import com.alvilin.media.tencent.TencentMedia;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserLoginController {
    private final UserLoginView loginView;
    /**
     * Set by login, payVip and payProgram. renewVip leaves it unchanged, so callbacks during a
     * renewal go to the listener from the previous login or pay call, or are only logged if none
     * was ever set.
     */
    private Account.LoginListener loginListener;
    // 0 login, 1 VIP pay, 2 program pay, 3 VIP renew
    private int requestType;
    /**
     * Fixed at construction. It is true only when the device is a mobile phone and the caller
     * passes forceMobile, and it chooses the mobile page in login.
     */
    private boolean mobileLogin;

    public UserLoginController(Context context, final UserLoginView loginView, final boolean forceMobile) {
        this.loginView = loginView;
        // The bridge is attached before any page loads, so its methods are available to every page
        // this controller opens.
        this.loginView.setJSCallback(new JSCallBack());

        mobileLogin = SystemUtil.isMobilePhone(context) && forceMobile;
    }

    public final void login(final String initPage, Account.LoginListener loginListener) {
        requestType = 0;
        this.loginListener = loginListener;
        // The mobile branch loads its URL without query pairs, so source, guid and deviceid are
        // sent only on the other branch.
        if (mobileLogin) {
            String loginUrl = UrlParamsModel.getHttpUrl("mobile_user_login");
            if (StringUtil.isBlank(loginUrl)) {
                loginUrl = "http://user.video.example/api/v1/qqSyncLogin";
            }
            loginView.setVisibility(View.VISIBLE);
            loginView.loadUrl(loginUrl);
        } else {
            Map<String, String> pairs = new HashMap<>();
            pairs.put("source", initPage);
            pairs.put("guid", TencentMedia.getGuid());
            pairs.put("deviceid", DeviceUtil.getDeviceId(ApplicationInfo.getContext()));
            String loginUrl = UrlParamsModel.getHttpUrl("user_login_v3");
            if (StringUtil.isBlank(loginUrl)) {
                loginUrl = "http://box.user.video.example/login_v3";
            }
            // If appending the pairs fails, the exception is printed and the base URL is loaded
            // without the pairs.
            try {
                loginUrl = StringUtil.appendUri(loginUrl, pairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loginView.setVisibility(View.VISIBLE);
            loginView.loadUrl(loginUrl);
        }
    }

    public final void renewVip(String initPage) {
        // Unlike the other entry points, this one does not replace the stored listener.
        requestType = 3;
        Map<String, String> pairs = new HashMap<>();
        pairs.put("source", initPage);
        String loginUrl = UrlParamsModel.getHttpUrl("vip_renew");
        if (StringUtil.isBlank(loginUrl)) {
            loginUrl = "http://box.user.video.example/subscription";
        }
        try {
            loginUrl = StringUtil.appendUri(loginUrl, pairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loginView.setVisibility(View.VISIBLE);
        loginView.loadUrl(loginUrl);
    }

    public final void payVip(String initPage, Account.LoginListener loginListener) {
        requestType = 1;
        Map<String, String> pairs = new HashMap<>();
        pairs.put("source", initPage);
        // payVip and payProgram differ only in request type and the program fields. loadPayPage
        // adds guid and deviceid and stores the listener.
        loadPayPage(loginListener, pairs);
    }

    public final void payProgram(String initPage, Account.LoginListener loginListener, String programId, String programName, String programPoster) {
        requestType = 2;
        Map<String, String> pairs = new HashMap<>();
        pairs.put("source", initPage);
        pairs.put("program_id", programId);
        pairs.put("program_title", programName);
        pairs.put("program_poster", programPoster);
        loadPayPage(loginListener, pairs);
    }

    /**
     * Adds guid and deviceid to the caller's map, overwriting any entries with those keys that the
     * caller put there.
     */
    private void loadPayPage(Account.LoginListener loginListener, Map<String, String> extra) {
        this.loginListener = loginListener;
        String payUrl = UrlParamsModel.getHttpUrl("vip_pay_v3");
        extra.put("guid", TencentMedia.getGuid());
        extra.put("deviceid", DeviceUtil.getDeviceId(ApplicationInfo.getContext()));

        if (StringUtil.isBlank(payUrl)) {
            payUrl = "http://box.user.video.example/pay_v3";
        }

        try {
            payUrl = StringUtil.appendUri(payUrl, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loginView.setVisibility(View.VISIBLE);
        loginView.loadUrl(payUrl);
    }

    public final void hide() {
        loginView.setVisibility(View.GONE);
        // Loading a blank page replaces whatever was shown, so the next entry point starts from a
        // fresh load.
        loginView.loadUrl("about:blank");
    }

    public final void destroy() {
        loginView.destroy();
    }

    private class JSCallBack {
        private static final String TAG = "JSCallBack";

        @JavascriptInterface
        public void onLogin(String json) {
            LogUtil.d(TAG, "onLogin");
            // The user info is saved before the listener is notified, so the listener can already
            // read it through AccountManager.
            int isVip = pauseUserInfo(json);

            if (loginListener == null) {
                LogUtil.d(TAG, "Login listener is null.");
            } else {
                loginListener.onLogin(isVip == 1);
                // Program authorization follows a login only for a program-pay request by a VIP
                // user. For example, requestType 2 with is_vip 1 calls onLogin(true) and then
                // onProgramAuthorized, while is_vip 0 calls only onLogin(false).
                if (requestType == 2 && isVip == 1) {
                    loginListener.onProgramAuthorized();
                }
            }
        }

        /**
         * The opt calls do not throw, so only the JSONObject constructor can fail. In that case a
         * UserInfo with none of the JSON fields set is still saved and 0 is returned.
         */
        private int pauseUserInfo(String json) {
            Account.UserInfo userInfo = new Account.UserInfo();
            int isVip = 0;
            try {
                JSONObject userInfoJsonObject = new JSONObject(json);
                userInfo.nick = userInfoJsonObject.optString("nick");
                userInfo.face = userInfoJsonObject.optString("face");
                userInfo.openId = userInfoJsonObject.optString("openid");
                userInfo.accessToken = userInfoJsonObject.optString("access_token");
                userInfo.licenseAccount = userInfoJsonObject.optString("license_account");
                userInfo.licenseOwner = userInfoJsonObject.optString("license_owner");
                userInfo.fromCache = false;
                userInfo.isVip = userInfoJsonObject.optInt("is_vip", 0);
                userInfo.endTime = userInfoJsonObject.optLong("end_time", 0);
                userInfo.startTime = userInfoJsonObject.optLong("start_time", 0);
                userInfo.alvilinToken = userInfoJsonObject.optString("alvilin_token");
                userInfo.isContract = userInfoJsonObject.optInt("is_contract", 0);
                userInfo.environment = Environment.current();
                isVip = userInfoJsonObject.optInt("is_vip", 0);
                // user_type defaults to 1 when absent, while the other integer fields default to
                // 0.
                userInfo.userType = userInfoJsonObject.optInt("user_type", 1);
                userInfo.vuserId = userInfoJsonObject.optString("vuserid");
                userInfo.vuSession = userInfoJsonObject.optString("vusession");
                LogUtil.d(TAG, "onLogin" + "(name:" + userInfo.nick
                        + " ,icon url:" + userInfo.face
                        + " ,open id:" + userInfo.openId
                        + " ,isVip:" + isVip
                        + " ,LoginType:" + userInfo.userType
                        + " ,vuserid:" + userInfo.vuserId);

                // A VIP login resets the stored counter under vip_expired_tips_count to zero.
                if (isVip == 1) {
                    SerializeUtils.getDefaultInstance().writeInt("vip_expired_tips_count", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AccountManager.saveUserInfo(userInfo);
            return isVip;
        }

        @JavascriptInterface
        public void onPay(String json) {
            LogUtil.d(TAG, "onPay");
            // The parsed VIP flag is ignored here. After a payment, program authorization depends
            // only on the request type being 2.
            pauseUserInfo(json);
            if (loginListener != null) {
                loginListener.onPay();
                if (requestType == 2) {
                    loginListener.onProgramAuthorized();
                }
            }
        }

        @JavascriptInterface
        public String getUserInfo() {
            JSONObject ret = new JSONObject();
            try {
                Account.UserInfo userInfo = AccountManager.getUserInfo();
                if (userInfo == null) {
                    ret.put("state", -1);
                } else {
                    ret.put("state", 0);
                    ret.put("openid", userInfo.openId);
                    ret.put("access_token", userInfo.accessToken);
                    ret.put("nick", userInfo.nick);
                    ret.put("face", userInfo.face);
                    ret.put("is_vip", AccountManager.isVip() ? 1 : 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d(TAG, "getUserInfo: state=" + ret.optInt("state"));
            return ret.toString();
        }

        @JavascriptInterface
        public String getDeviceId() {
            // Uses the application instance as context, whereas login and loadPayPage use
            // ApplicationInfo's context.
            return DeviceUtil.getDeviceId(AlvilinApplication.getInstance());
        }

        @JavascriptInterface
        public String getDeviceInfo() {
            JSONObject info = new JSONObject();
            try {
                // Each Build value goes through safeStringValue, so all six keys are present even
                // when a value is null.
                info.put("board", safeStringValue(Build.BOARD));
                info.put("model", safeStringValue(Build.MODEL));
                info.put("manufacturer", safeStringValue(Build.MANUFACTURER));
                info.put("incremental", safeStringValue(Build.VERSION.INCREMENTAL));
                info.put("hardware", safeStringValue(Build.HARDWARE));
                info.put("release", safeStringValue(Build.VERSION.RELEASE));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.d(TAG, "getDeviceInfo: " + info.toString());
            return info.toString();
        }

        @JavascriptInterface
        public void log(String msg) {
            LogUtil.d("WEB_JS_LOG", msg);
        }

        @JavascriptInterface
        public void onScan(String json) {
            // Only logs the call; the JSON payload is not read.
            LogUtil.d(TAG, "onScan()");
        }

        /**
         * org.json drops a key whose value is put as null. Mapping null to "" keeps the key, so a
         * null Build.BOARD yields "board":"" instead of a missing field.
         */
        private String safeStringValue(String src) {
            if (src == null || src.isEmpty()) {
                return "";
            }
            return src;
        }
    }
}
