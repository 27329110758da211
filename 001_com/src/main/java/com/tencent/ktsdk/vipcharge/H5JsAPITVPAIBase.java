/*
 * Serves as the JavaScript bridge for an H5 page: a WebView page calls these @JavascriptInterface
 * methods with a JSON string, and each one returns a JSON reply built by
 * H5Utils.getJSAPIReturnMsg, with ret 0 in every case. Most methods only hand their params to
 * LogHelper.logAndBuildReturnMsg along with a success message. A few do real work: closing the
 * hosting Activity, reading account data through AccountDBHelper, reading stored entries from the
 * h5_info_record preferences file, deleting the account, and reporting SDK values such as channel,
 * guid and QUA. Errors are logged and never reach the page as a non-zero ret, so callers have to
 * look at the data fields to find out what happened.
 */
package com.tencent.ktsdk.vipcharge;

import shared.util.text.helper.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so a concrete subclass has to supply the page's Activity and may override any of these
 * defaults; every method here is non-final.
 */
public abstract class H5JsAPITVPAIBase implements H5JsAPITVPAIInterface {

    private static final String TAG = "H5JsAPITVPAIBase";

    /**
     * Activity that hosts the page; the close methods finish it, and skip that step when it is
     * null.
     */
    private Activity mActivity;

    public H5JsAPITVPAIBase(Activity activity) {
        mActivity = activity;
    }

    @Override
    @JavascriptInterface
    public String getIotBindList(String params) {
        // The default does nothing more than this LogHelper call, which is given a log prefix, the
        // raw params, the tag, ret 0 and a success message; the bridge methods below that consist
        // of a single LogHelper call follow the same pattern.
        return LogHelper.logAndBuildReturnMsg("getIotBindList json:", params, "H5JsAPITVPAIBase", 0, "getIotBindList success");
    }

    @Override
    @JavascriptInterface
    public String getDeviceInfo(String params) {
        return LogHelper.logAndBuildReturnMsg("getDeviceInfo json:", params, "H5JsAPITVPAIBase", 0, "getDeviceInfo success");
    }

    /**
     * 关闭页面
     */
    @Override
    @JavascriptInterface
    public String closeActivity(String params) {
        LogHelper.logWithPrefix("closeActivity json:", params, "H5JsAPITVPAIBase");
        // A missing Activity is skipped silently, and the page still gets a success reply.
        if (mActivity != null) {
            mActivity.finish();
        }
        return H5Utils.getJSAPIReturnMsg(0, "closeActivity success", new HashMap<String, Object>());
    }

    /**
     * 关闭页面
     */
    @Override
    @JavascriptInterface
    public String closePage(String params) {
        LogHelper.logWithPrefix("closePage json:", params, "H5JsAPITVPAIBase");
        // Same steps as closeActivity, so the page may call either name.
        if (mActivity != null) {
            mActivity.finish();
        }
        return H5Utils.getJSAPIReturnMsg(0, "closePage success", new HashMap<String, Object>());
    }

    @Override
    @JavascriptInterface
    public String showLoading(String params) {
        return LogHelper.logAndBuildReturnMsg("showLoading json:", params, "H5JsAPITVPAIBase", 0, "showLoading success");
    }

    @Override
    @JavascriptInterface
    public String hideLoading(String params) {
        return LogHelper.logAndBuildReturnMsg("hideLoading json:", params, "H5JsAPITVPAIBase", 0, "hideLoading success");
    }

    @Override
    @JavascriptInterface
    public String showToast(String params) {
        return LogHelper.logAndBuildReturnMsg("showToast json:", params, "H5JsAPITVPAIBase", 0, "showToast success");
    }


    /**
     * 账号相关的 key 返回当前账号信息，其余 key 从本地记录中读取
     */
    @Override
    @JavascriptInterface
    public String getInfo(String params) {
        TVCommonLog.i(TAG, "getInfo json:" + params);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // Declared outside the try so the fallback reply can still echo the key; it stays null
        // when params is not valid JSON or has no "key".
        String key = null;
        try {
            Context context = TvTencentSdk.getmInstance().getContext();
            JSONObject jsonObject = new JSONObject(params);
            key = jsonObject.getString("key");
            // The three account keys return the live account, and any other key is looked up in
            // the local preferences file. In this class setInfo does not write to that file.
            if (!"pay".equals(key) && !"login".equals(key) && !"AccountInfo".equals(key)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(H5Utils.INFO_FILE_NAME, Context.MODE_PRIVATE);
                // A missing key falls through to the empty-value reply below, not to an error.
                if (sharedPreferences.contains(key)) {
                    final String value = sharedPreferences.getString(key, "");
                    // The stored string must hold a JSON object; if it holds a plain string or an
                    // array, a JSONException is thrown and the reply falls back to an empty value.
                    // Example: key "theme" stored as {"a":1} gives data
                    // {"value":{"a":1},"key":"theme"}.
                    hashMap.put("value", new JSONObject(value));
                    hashMap.put("key", key);
                    return H5Utils.getJSAPIReturnMsg(0, "getInfo success", hashMap);
                }
            } else {
                VipchargeInterface.AccountInfo accountInfo = AccountDBHelper.getInstance().getAccountInfo();
                // With no stored account the reply falls through to the empty-value reply below.
                if (accountInfo != null) {
                    JSONObject tmpObject = new JSONObject();
                    tmpObject.put("open_id", accountInfo.open_id);
                    // Only the string "1", in any case, maps to true; null, "" and "0" all map to
                    // false. is_login and is_expired below use the same rule.
                    if (!TextUtils.isEmpty(accountInfo.nick_encode) && "1".equalsIgnoreCase(accountInfo.nick_encode)) {
                        tmpObject.put("nick_encode", true);
                    } else {
                        tmpObject.put("nick_encode", false);
                    }
                    tmpObject.put("nick", accountInfo.nick);
                    tmpObject.put("access_token", accountInfo.access_token);
                    tmpObject.put("logo", accountInfo.logo);
                    tmpObject.put("thd_account_name", accountInfo.thd_account_name);
                    tmpObject.put("thd_account_id", accountInfo.thd_account_id);
                    tmpObject.put("md5", accountInfo.md5);
                    tmpObject.put("kt_login", accountInfo.kt_login);
                    tmpObject.put("vuserid", accountInfo.vuserid);
                    tmpObject.put("vusession", accountInfo.vusession);
                    tmpObject.put("kt_userid", accountInfo.kt_userid);
                    tmpObject.put("main_login", accountInfo.main_login);
                    if (!TextUtils.isEmpty(accountInfo.is_login) && "1".equalsIgnoreCase(accountInfo.is_login)) {
                        tmpObject.put("is_login", true);
                    } else {
                        tmpObject.put("is_login", false);
                    }
                    if (!TextUtils.isEmpty(accountInfo.is_expired) && "1".equalsIgnoreCase(accountInfo.is_expired)) {
                        tmpObject.put("is_expired", true);
                    } else {
                        tmpObject.put("is_expired", false);
                    }
                    hashMap.put("value", tmpObject);
                    hashMap.put("key", key);
                    return H5Utils.getJSAPIReturnMsg(0, "getInfo success", hashMap);
                }
            }
        } catch (Exception e) {
            LogHelper.logException(e, LogHelper.newBuilder("### getInfo Exception:"), "H5JsAPITVPAIBase");
        }
        // Shared fallback for a missing preference, a missing account or any exception. It still
        // reports ret 0 and "getInfo success", with value set to an empty object.
        hashMap.put("key", key);
        hashMap.put("value", new JSONObject());
        return H5Utils.getJSAPIReturnMsg(0, "getInfo success", hashMap);
    }

    @Override
    @JavascriptInterface
    public String setInfo(String params) {
        return LogHelper.logAndBuildReturnMsg("setInfo json:", params, "H5JsAPITVPAIBase", 0, "setInfo success");
    }

    @Override
    @JavascriptInterface
    public String getTvskey(String params) {
        return LogHelper.logAndBuildReturnMsg("getTvskey json:", params, "H5JsAPITVPAIBase", 0, "getTvskey success");
    }

    @Override
    @JavascriptInterface
    public String delAllIotBind(String params) {
        return LogHelper.logAndBuildReturnMsg("delAllIotBind json:", params, "H5JsAPITVPAIBase", 0, "delAllIotBind success");
    }


    @Override
    @JavascriptInterface
    public String startDetail(String params) {
        return LogHelper.logAndBuildReturnMsg("startDetail json:", params, "H5JsAPITVPAIBase", 0, "startDetail success");
    }

    @Override
    @JavascriptInterface
    public String startPlayer(String params) {
        return LogHelper.logAndBuildReturnMsg("startPlayer json:", params, "H5JsAPITVPAIBase", 0, "startPlayer success");
    }

    @Override
    @JavascriptInterface
    public String startLiveDetail(String params) {
        return LogHelper.logAndBuildReturnMsg("startLiveDetail json:", params, "H5JsAPITVPAIBase", 0, "startLiveDetail success");
    }

    @Override
    @JavascriptInterface
    public String startPay(String params) {
        return LogHelper.logAndBuildReturnMsg("startPay json:", params, "H5JsAPITVPAIBase", 0, "startPay success");
    }

    @Override
    @JavascriptInterface
    public String onPay(String params) {
        return LogHelper.logAndBuildReturnMsg("onPay json:", params, "H5JsAPITVPAIBase", 0, "onPay success");
    }

    @Override
    @JavascriptInterface
    public String startBind(String params) {
        return LogHelper.logAndBuildReturnMsg("startBind json:", params, "H5JsAPITVPAIBase", 0, "startBind success");
    }

    @Override
    @JavascriptInterface
    public String notify(String params) {
        return LogHelper.logAndBuildReturnMsg("notify json:", params, "H5JsAPITVPAIBase", 0, "notify success");
    }

    @Override
    @JavascriptInterface
    public String notifySyncFollowList(String params) {
        return LogHelper.logAndBuildReturnMsg("notifySyncFollowList json:", params, "H5JsAPITVPAIBase", 0, "notifySyncFollowList success");
    }

    @Override
    @JavascriptInterface
    public String onlogin(String params) {
        return LogHelper.logAndBuildReturnMsg("onlogin json:", params, "H5JsAPITVPAIBase", 0, "onlogin success");
    }

    @Override
    @JavascriptInterface
    public String open(String params) {
        return LogHelper.logAndBuildReturnMsg("open json:", params, "H5JsAPITVPAIBase", 0, "open success");
    }

    @Override
    @JavascriptInterface
    public String jumpAppPage(String params) {
        return LogHelper.logAndBuildReturnMsg("jumpAppPage json:", params, "H5JsAPITVPAIBase", 0, "jumpAppPage success");
    }

    @Override
    @JavascriptInterface
    public String play(String params) {
        return LogHelper.logAndBuildReturnMsg("play json:", params, "H5JsAPITVPAIBase", 0, "play success");
    }

    @Override
    @JavascriptInterface
    public String tryPlay(String params) {
        return LogHelper.logAndBuildReturnMsg("tryPlay json:", params, "H5JsAPITVPAIBase", 0, "tryPlay success");
    }

    @Override
    @JavascriptInterface
    public String writePayInfo(String params) {
        return LogHelper.logAndBuildReturnMsg("writePayInfo json:", params, "H5JsAPITVPAIBase", 0, "writePayInfo success");
    }

    @Override
    @JavascriptInterface
    public String startProjectionConnect(String params) {
        return LogHelper.logAndBuildReturnMsg("startProjectionConnect json:", params, "H5JsAPITVPAIBase", 0, "startProjectionConnect success");
    }

    @Override
    @JavascriptInterface
    public String startSportsMatchActivity(String params) {
        return LogHelper.logAndBuildReturnMsg("startSportsMatchActivity json:", params, "H5JsAPITVPAIBase", 0, "startSportsMatchActivity success");
    }

    @Override
    @JavascriptInterface
    public String getUserInfo(String params) {
        TVCommonLog.i(TAG, "jsapi getUserInfo json : " + params);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // The expiry check comes before the database read, so account fields are only returned
        // while the login is valid. The reply's ret is 0 either way, and the real outcome is in
        // data.state: 0 means the fields are present, 1 means not logged in.
        if (!VipchargeInstance.isLoginExpired()) {
            VipchargeInterface.AccountBaseInfo account = AccountDBHelper.getInstance().getAccountInfoByDB();
            hashMap.put("nick", account.nick);
            hashMap.put("face", account.face);
            hashMap.put("openid", account.openId);
            hashMap.put("access_token", account.accessToken);
            hashMap.put("state", 0);
        } else {
            hashMap.put("msg", "未登录");
            hashMap.put("state", 1);
        }
        return H5Utils.getJSAPIReturnMsg(0, "getUserInfo succcess", hashMap);
    }

    @Override
    @JavascriptInterface
    public String getQUA(String params) {
        TVCommonLog.i(TAG, "jsapi getQUA json : " + params);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // The QUA is encoded from the SDK's PR value; getAppInfo returns the same value under
        // "qua".
        hashMap.put("qua", TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
        return H5Utils.getJSAPIReturnMsg(0, "getQUA success", hashMap);
    }

    @Override
    @JavascriptInterface
    public String getAppInfo(String params) {
        TVCommonLog.i(TAG, "jsapi getAppInfo json : " + params);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // appversion and macaddress are always empty strings, and androidid and guid both carry
        // the SDK guid.
        hashMap.put("appversion", "");
        hashMap.put("macaddress", "");
        hashMap.put("channelid", TvTencentSdk.getmInstance().getChannel());
        hashMap.put("androidid", TvTencentSdk.getmInstance().getGuid());
        hashMap.put("guid", TvTencentSdk.getmInstance().getGuid());
        hashMap.put("qua", TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
        return H5Utils.getJSAPIReturnMsg(0, "getAppInfo success", hashMap);
    }

    @Override
    @JavascriptInterface
    public String h5PageReport(String params) {
        return LogHelper.logAndBuildReturnMsg("h5PageReport json:", params, "H5JsAPITVPAIBase", 0, "h5PageReport success");
    }

    @Override
    @JavascriptInterface
    public String uploadLog(String params) {
        return LogHelper.logAndBuildReturnMsg("uploadLog json:", params, "H5JsAPITVPAIBase", 0, "uploadLog success");
    }

    @Override
    @JavascriptInterface
    public void onPageLoadError(String url, int errCode) {
        TVCommonLog.i(TAG, "### onPageLoadError url:" + url);
        TVCommonLog.i(TAG, "### onPageLoadError errCode:" + errCode);
    }

    @Override
    @JavascriptInterface
    public void onPageLoadSuccess(String url, int initTime, int loadTime) {
        TVCommonLog.i(TAG, "### onPageLoadSuccess url:" + url);
        TVCommonLog.i(TAG, "### onPageLoadSuccess initTime:" + initTime);
        TVCommonLog.i(TAG, "### onPageLoadSuccess loadTime:" + loadTime);
    }

    @Override
    @JavascriptInterface
    public void onPageLoadFinish(String url, int errCode, String errMsg, int errType,
                                 long dnsTime, long connectTime, long sendTime, long receiveTime, long domLoadTime, long costTime) {
        TVCommonLog.i(TAG, "### onPageLoadFinish url:" + url);
        // Only the url and errCode are logged; the error text, the error type and every timing
        // argument are ignored.
        TVCommonLog.i(TAG, "### onPageLoadSuccess errCode:" + errCode);
    }

    @Override
    @JavascriptInterface
    public String log(String params) {
        try {
            // params must be a JSON object with a "msg" field. If msg is missing or the JSON
            // cannot be parsed, the exception is printed and the reply still reports success.
            JSONObject tmpObject = new JSONObject(params);
            String msg = tmpObject.getString("msg");
            // Empty messages are not logged.
            if (!TextUtils.isEmpty(msg)) {
                TVCommonLog.i(TAG, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return H5Utils.getJSAPIReturnMsg(0, "log success", new HashMap<String, Object>());
    }

    @Override
    @JavascriptInterface
    public String logout(String params) {
        TVCommonLog.i(TAG, "logout json:" + params);
        // Removes the stored account that getInfo and getUserInfo read; the reply is a success
        // whatever the delete does.
        AccountDBHelper.getInstance().deleteAccount();
        return H5Utils.getJSAPIReturnMsg(0, "logout success", new HashMap<String, Object>());
    }

    @Override
    @JavascriptInterface
    public String getJsApiInfo(String params) {
        TVCommonLog.i(TAG, "getJsApiInfo json:" + params);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("version", H5Utils.JSAPI_VERSION);
        return H5Utils.getJSAPIReturnMsg(0, "getJsApiInfo call", hashMap);
    }

    @Override
    @JavascriptInterface
    public String getWebkeyFlag(String params) {
        TVCommonLog.i(TAG, "jsapi getWebkeyFlag json : " + params);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // Defaults to "0". Only when UrlConstants.API_SDK_VERSION is 17 or lower is it replaced by
        // the stored "webkeyFlag" value, which itself defaults to "2".
        hashMap.put("mWebVerKey", "0");
        if (UrlConstants.API_SDK_VERSION <= 17) {
            hashMap.put("mWebVerKey", CommonShellAPI.getStringForKey("webkeyFlag", "2"));
        }
        return H5Utils.getJSAPIReturnMsg(0, "getWebkeyFlag success", hashMap);
    }

    @Override
    @JavascriptInterface
    public String screenCap(String params) {
        return LogHelper.logAndBuildReturnMsg("screenCap json:", params, "H5JsAPITVPAIBase", 0, "screenCap success");
    }

}
