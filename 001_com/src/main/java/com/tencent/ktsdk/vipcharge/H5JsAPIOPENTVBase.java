/*
 * Abstract base for the bridge object that a WebView page calls from JavaScript. Most methods only
 * log their arguments and return a fixed value (an empty string, 0 or 1), so a subclass overrides
 * whatever must really act. The methods that do work read the stored account through
 * AccountDBHelper (getUserInfo, getInfo), read SDK values from the TvTencentSdk singleton (getQUA,
 * getAppInfo), read the "h5_info_record" preferences for other getInfo keys, delete the account on
 * logout, or finish the held Activity. The only instance state is that Activity, set once at
 * construction.
 */
package com.tencent.ktsdk.vipcharge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonCookie;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class H5JsAPIOPENTVBase implements H5JsAPIOPENTVInterface {

    /**
     * Tag for every log call in this class.
     */
    private static final String TAG = "H5JsAPIOpenTVBase";
    /**
     * Set only by the constructor and may be null; closePage and closeActivity check for null
     * before finishing it, and no other method uses it.
     */
    private Activity mActivity;

    public H5JsAPIOPENTVBase(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    @JavascriptInterface
    public void log(String info) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches the log.
        if (!TextUtils.isEmpty(info)) {
            TVCommonLog.i(TAG, info);
        }

    }

    /**
     * Builds the reply from the account DB only while VipchargeInstance reports the login as not
     * expired, giving state 0 with nick, face, openid and access_token. Otherwise it returns state
     * 1 with a "not logged in" message. A JSONException is only logged, so the page still receives
     * whatever keys were put before it.
     */
    @Override
    @JavascriptInterface
    public String getUserInfo() {
        TVCommonLog.i(TAG, "getUserInfo");
        JSONObject jsonObj = new JSONObject();
        if (!VipchargeInstance.isLoginExpired()) {
            VipchargeInterface.AccountBaseInfo accountBaseInfo = AccountDBHelper
                    .getInstance().getAccountInfoByDB();
            try {
                jsonObj.put("nick", accountBaseInfo.nick);
                jsonObj.put("face", accountBaseInfo.face);
                jsonObj.put("openid", accountBaseInfo.openId);
                jsonObj.put("access_token", accountBaseInfo.accessToken);
                jsonObj.put("state", 0);
            } catch (JSONException e) {
                TVCommonLog.e(TAG, "json exception: " + e.toString());
            }
        } else {
            try {
                jsonObj.put("msg", "未登录");
                jsonObj.put("state", 1);
            } catch (JSONException e) {
                TVCommonLog.e(TAG, "json exception: " + e.toString());
            }
        }
        String userInfo = jsonObj.toString();
        // 不输出含 access_token 的内容
        TVCommonLog.d(TAG, "getUserInfo length: " + userInfo.length());
        return userInfo;
    }

    /**
     * MsgBox, showToast, hideLoading, showLoading and finishPage only log here; nothing is shown
     * on screen or closed by this class.
     */
    @Override
    @JavascriptInterface
    public void MsgBox(String txt, String sButton) {
        TVCommonLog.i(TAG, "MsgBox txt:" + txt + ", button:" + sButton);
    }

    @Override
    @JavascriptInterface
    public void showToast(String text) {
        TVCommonLog.i(TAG, "showToast text:" + text);
    }

    @Override
    @JavascriptInterface
    public void hideLoading() {
        TVCommonLog.i(TAG, "hideLoading");

    }

    @Override
    @JavascriptInterface
    public void showLoading() {
        TVCommonLog.i(TAG, "showLoading");

    }

    @Override
    @JavascriptInterface
    public void finishPage() {
        TVCommonLog.i(TAG, "finishPage");

    }

    /**
     * closePage and closeActivity behave the same: both finish the Activity given to the
     * constructor, and both do nothing when it was null.
     */
    @Override
    @JavascriptInterface
    public void closePage() {
        TVCommonLog.i(TAG, "### closePage");
        if (null != mActivity) {
            mActivity.finish();
        }
    }

    @Override
    @JavascriptInterface
    public void closeActivity() {
        TVCommonLog.i(TAG, "### closeActivity");
        if (null != mActivity) {
            mActivity.finish();
        }
    }

    /**
     * Command values that can be passed as cmd to notify.
     */
    public static final int NOTIFY_CMD_TYPE_SCAN = 1;
    public static final int NOTIFY_CMD_TYPE_LOGIN = 2;
    public static final int NOTIFY_CMD_TYPE_BUY = 3;
    public static final int NOTIFY_CMD_TYPE_MESSAGE = 4;

    /**
     * Result codes numbered so that the thousands digit matches the command above. For example,
     * 2001 and 2002 pair with NOTIFY_CMD_TYPE_LOGIN (2), and 4001 pairs with
     * NOTIFY_CMD_TYPE_MESSAGE (4).
     */
    public static final int NOTIFY_CODE_TYPE_QRCODE_LOAD_SUCCESS = 1001;
    public static final int NOTIFY_CODE_TYPE_QRCODE_LOAD_FAILED = 1002;
    public static final int NOTIFY_CODE_TYPE_QRCODE_SCAN_SUCCESS = 1003;
    public static final int NOTIFY_CODE_TYPE_QRCODE_SCAN_FAILED = 1004;

    public static final int NOTIFY_CODE_TYPE_LOGIN_SUCCESS = 2001;
    public static final int NOTIFY_CODE_TYPE_LOGIN_FAILED = 2002;

    public static final int NOTIFY_CODE_TYPE_BUY_SUCCESS = 3001;
    public static final int NOTIFY_CODE_TYPE_BUY_FAILED = 3002;

    public static final int NOTIFY_CODE_TYPE_MESSAGE_VIP_STATE = 4001;

    /**
     * Logs the flag and always returns an empty string.
     */
    @Override
    @JavascriptInterface
    public String startProjectionConnect(boolean bIsUpdate) {
        TVCommonLog.i(TAG, "### startProjectionConnect isNotify:" + bIsUpdate);
        return "";
    }

    @Override
    @JavascriptInterface
    public void cancel() {
        TVCommonLog.i(TAG, "cancel");
    }

    @Override
    @JavascriptInterface
    public String getQUA() {
        // The SDK's PR value is passed through getEncodeQua, the same call getAppInfo makes, so
        // both methods report the same QUA string.
        String qua = TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR());
        TVCommonLog.i(TAG, "### getQUA:" + qua);
        return qua;
    }

    /**
     * Returns a JSON object with six keys: channel, guid and QUA come from the SDK singleton,
     * while appversion and macaddress are always empty strings.
     */
    @Override
    @JavascriptInterface
    public String getAppInfo() {
        TVCommonLog.i(TAG, "### getAppInfo");
        JSONObject jsonObj = new JSONObject();
        try {
            String appversion = ""; // 客户端版本号
            jsonObj.put("appversion", appversion);
            String macaddr = ""; // mac地址
            jsonObj.put("macaddress", macaddr);
            String channelid = TvTencentSdk.getmInstance().getChannel(); // 渠道号
            jsonObj.put("channelid", channelid);
            String androidid = TvTencentSdk.getmInstance().getGuid();
            jsonObj.put("androidid", androidid);
            String guid = TvTencentSdk.getmInstance().getGuid();
            jsonObj.put("guid", guid);
            String qua = TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR());
            jsonObj.put("qua", qua);
        } catch (JSONException e) {
            TVCommonLog.e(TAG, "jsapi getAppInfo json exception: " + e.toString());
        }

        String appinfo = jsonObj.toString();
        // Logged in full because, unlike getUserInfo, this object carries no login credential.
        TVCommonLog.i(TAG, "### jsapi getAppInfo: " + appinfo);
        return appinfo;
    }

    @Override
    @JavascriptInterface
    public void onScan() {
        TVCommonLog.i(TAG, "onScan");
    }

    /**
     * Only logs. The acessToken argument is left out of all three log lines.
     */
    @Override
    @JavascriptInterface
    public void onlogin(String nick, String face, String openid, String acessToken, int loginType,
                        String thdAccountId, String thdAccountName) {
        TVCommonLog.i(TAG, "onlogin nick:" + nick + ", face:" + face);
        TVCommonLog.i(TAG, "onlogin openid:" + openid);
        TVCommonLog.i(TAG, "onlogin loginMode:" + loginType + ", thdAccountId:" + thdAccountId
                + ", thdAccountName" + thdAccountName);
    }

    @Override
    @JavascriptInterface
    public void onQuickLogin(String accountinfo, int loginMode) {
        TVCommonLog.i(TAG, "onQuickLogin openId:" + accountinfo + ", loginMode:" + loginMode);
    }

    /**
     * Returns 2 when UrlConstants.API_SDK_VERSION is below 18 and 0 otherwise. For example, 17
     * gives 2 and 18 gives 0.
     */
    @Override
    @JavascriptInterface
    public int getWebkeyFlag() {
        int flag = 0;
        if (UrlConstants.API_SDK_VERSION < 18) {
            flag = 2; // 系统版本不高于17
        }
        TVCommonLog.i(TAG, "getWebkeyFlag:" + flag);
        return flag;
    }

    /**
     * The mask is only logged, and the result is always an empty string.
     */
    @Override
    @JavascriptInterface
    public String getActiveAccounts(int loginModeMask) {
        TVCommonLog.i(TAG, "getActiveAccounts count:" + loginModeMask);
        String activeAccount = "";
        return activeAccount;
    }

    /**
     * Both onPay overloads only log their arguments.
     */
    @Override
    @JavascriptInterface
    public void onPay(String openid, int accountType) {
        TVCommonLog.i(TAG, "onPay openId:" + openid + ", month:" + accountType);
    }

    @Override
    @JavascriptInterface
    public void onPay(String openid, int accountType, int chargeMonth) {
        TVCommonLog.i(TAG, "onPay openId:" + openid + ", month:" + accountType + ", vipBid:" + chargeMonth);
    }

    @Override
    @JavascriptInterface
    public void Try() {
        TVCommonLog.i(TAG, "Try");
    }

    @Override
    @JavascriptInterface
    public void Play() {
        TVCommonLog.i(TAG, "Play");
    }

    @Override
    @JavascriptInterface
    public void Play(String tipsText) {
        TVCommonLog.i(TAG, "Play tips:" + tipsText);
    }

    @Override
    @JavascriptInterface
    public void intoVipChPage(int month) {
        TVCommonLog.i(TAG, "intoVipChPage vipbid:" + month);
    }

    @Override
    @JavascriptInterface
    public void startBgMusic() {
        TVCommonLog.i(TAG, "startBgMusic");
    }

    @Override
    @JavascriptInterface
    public void stopBgMusic() {
        TVCommonLog.i(TAG, "stopBgMusic");
    }

    @Override
    @JavascriptInterface
    public void startPlayer(String vid, String cid) {
        TVCommonLog.i(TAG, "startPlayer videoId:" + vid + ", videoTitle:" + cid);
    }

    @Override
    @JavascriptInterface
    public void startDetail(String cid) {
        TVCommonLog.i(TAG, "startDetail coverId:" + cid);
    }

    @Override
    @JavascriptInterface
    public void startBind(int bindType) {
        TVCommonLog.i(TAG, "startBind type:" + bindType);
    }

    @Override
    @JavascriptInterface
    public void h5PageReport(String eventId, String params) {
        TVCommonLog.i(TAG, "h5PageReport event:" + eventId + ", reportJson:" + params);
    }

    @Override
    @JavascriptInterface
    public void startLiveDetail(String channelId) {
        TVCommonLog.i(TAG, "startLiveDetail pid:" + channelId);
    }

    @Override
    @JavascriptInterface
    public void notifySyncFollowList() {
        TVCommonLog.i(TAG, "notifySyncFollowList");
    }

    @Override
    @JavascriptInterface
    public void startSportsMatchActivity(String competitionID, String matchID, String cateID, String vID) {
        TVCommonLog.i(TAG, "startSportsMatchActivity competitionID:" + competitionID + ", matchID:" + matchID);
        TVCommonLog.i(TAG, "startSportsMatchActivity cateID:" + cateID + ", vID:" + vID);
    }

    @Override
    @JavascriptInterface
    public void onBuy(String data, String commodityID) {
        TVCommonLog.i(TAG, "onBuy openID:" + data
                + ", cid:" + commodityID);
    }

    @Override
    @JavascriptInterface
    public void onBuyWithTicket(String openId, String commodityID) {
        TVCommonLog.i(TAG, "onBuyWithTicket openID:" + openId
                + ", cid:" + commodityID);
    }

    /**
     * Always returns 1 after logging; nothing is stored.
     */
    @Override
    @JavascriptInterface
    public int writePayInfo(String accountinfo, int iBid, String data) {
        TVCommonLog.i(TAG, "writePayInfo openId:" + accountinfo + ", month:" + iBid + ", vipBids" + data);
        return 1;
    }

    @Override
    @JavascriptInterface
    public void jumpAppPage(int iType, String sParam) {
        TVCommonLog.i(TAG, "jumpAppPage iType:" + iType + ", sParam:" + sParam);
    }

    @Override
    @JavascriptInterface
    public void startPay(int bidtype) {
        TVCommonLog.i(TAG, "startPay bidtype:" + bidtype);
    }

    @Override
    @JavascriptInterface
    public void onRegist() {
        TVCommonLog.i(TAG, "onRegist");
    }

    /**
     * Logs cmd, code, msg and data on three lines and does not branch on the NOTIFY_ constants.
     */
    @Override
    @JavascriptInterface
    public void notify(int cmd, int code, String msg, String data) {
        TVCommonLog.i(TAG, "notify cmd:" + cmd + ", code:" + code);
        TVCommonLog.i(TAG, "notify msg:" + msg);
        TVCommonLog.i(TAG, "notify msgEx:" + data);
    }

    /**
     * Only logs. It writes nothing to "h5_info_record", which the else branch of getInfo reads.
     */
    @Override
    @JavascriptInterface
    public void setInfo(String key, String value, String extend) {
        TVCommonLog.i(TAG, "### setInfo actionId:" + key + ", json:" + value + ", extend:" + extend);
    }

    @Override
    @JavascriptInterface
    public void open(String key) {
        TVCommonLog.i(TAG, "### open uri:" + key);
    }

    /**
     * The keys "pay", "login" and "AccountInfo" return the stored account as JSON. Any other key
     * is looked up in the "h5_info_record" preferences. The result is "" when there is no account,
     * no context, the key is absent, or building the JSON throws.
     */
    @Override
    @JavascriptInterface
    public String getInfo(String key) {
        String info = "";
        // equals is called on the literals, so the match is case-sensitive and a null key falls
        // through to the preferences branch without a NullPointerException here.
        if ("pay".equals(key) || "login".equals(key) || "AccountInfo".equals(key)) {
            VipchargeInterface.AccountInfo accountInfo = AccountDBHelper.getInstance()
                    .getAccountInfo();
            if (accountInfo != null) {
                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("open_id", accountInfo.open_id);

                    // nick_encode, is_login and is_expired are stored as strings, and only "1"
                    // becomes true. An empty value, null, "0" or any other text becomes false.
                    if (!TextUtils.isEmpty(accountInfo.nick_encode)
                            && "1".equalsIgnoreCase(accountInfo.nick_encode)) {
                        jsonObject.put("nick_encode", true);
                    } else {
                        jsonObject.put("nick_encode", false);
                    }

                    jsonObject.put("nick", accountInfo.nick);
                    jsonObject.put("access_token", accountInfo.access_token);
                    jsonObject.put("logo", accountInfo.logo);
                    jsonObject.put("thd_account_name", accountInfo.thd_account_name);
                    jsonObject.put("thd_account_id", accountInfo.thd_account_id);
                    jsonObject.put("md5", accountInfo.md5);
                    jsonObject.put("kt_login", accountInfo.kt_login);
                    jsonObject.put("vuserid", accountInfo.vuserid);
                    jsonObject.put("vusession", accountInfo.vusession);
                    jsonObject.put("kt_userid", accountInfo.kt_userid);
                    jsonObject.put("main_login", accountInfo.main_login);

                    if (!TextUtils.isEmpty(accountInfo.is_login)
                            && "1".equalsIgnoreCase(accountInfo.is_login)) {
                        jsonObject.put("is_login", true);
                    } else {
                        jsonObject.put("is_login", false);
                    }

                    if (!TextUtils.isEmpty(accountInfo.is_expired)
                            && "1".equalsIgnoreCase(accountInfo.is_expired)) {
                        jsonObject.put("is_expired", true);
                    } else {
                        jsonObject.put("is_expired", false);
                    }

                    info = jsonObject.toString();
                } catch (Exception e) {
                    TVCommonLog.e(TAG, "### getInfo Exception:" + e.toString());
                    info = "";
                }
            }
            // 账号信息含登录凭证，只输出长度
            TVCommonLog.i(TAG, "###getInfo length:" + info.length());
            return info;
        } else {
            Context context = TvTencentSdk.getmInstance().getContext();
            // Without an SDK context, info stays "".
            if (null != context) {
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences setting = context.getSharedPreferences("h5_info_record", 0);
                // When the key is missing, info keeps its initial "".
                if (setting.contains(key)) {
                    info = setting.getString(key, "");
                }
            }
            // Stored values are logged in full, while the account branch logs only the length.
            TVCommonLog.i(TAG, "###getInfo h5_info_record:" + info);
        }

        return info;
    }

    /**
     * uploadLog, screenCap, getDeviceInfo and getTvskey log their inputs and always return an
     * empty string.
     */
    @Override
    @JavascriptInterface
    public String uploadLog(String key1, String key2) {
        TVCommonLog.i(TAG, "### uploadLog key1:" + key1 + ", key2:" + key2);
        return "";
    }

    @Override
    @JavascriptInterface
    public String screenCap() {
        TVCommonLog.i(TAG, "### screenCap");
        return "";
    }

    @Override
    @JavascriptInterface
    public String getDeviceInfo(String key1, String key2) {
        TVCommonLog.i(TAG, "### getDeviceInfo key1:" + key1 + ", key2:" + key2);
        return "";
    }

    @Override
    @JavascriptInterface
    public String getTvskey(String key) {
        TVCommonLog.i(TAG, "### getTvskey json:" + key);
        return "";
    }

    @Override
    @JavascriptInterface
    public void logout() {
        TVCommonLog.i(TAG, "### H5 logout");
        // Only the stored account is removed; the page and Activity stay open.
        AccountDBHelper.getInstance().deleteAccount();
    }

    @Override
    @JavascriptInterface
    public String getCommonCookie() {
        String cookie = CommonCookie.getCommonCookie();
        // The cookie is returned as is and may be null. Only its length, 0 for null, is logged.
        TVCommonLog.i(TAG, "### getCommonCookie cookie length:" + (cookie == null ? 0 : cookie.length()));
        return cookie;
    }

    /**
     * Returns "" without logging, and DelAllIotBinder likewise returns 0 without logging.
     */
    @Override
    @JavascriptInterface
    public String getIotBinderList() {
        return "";
    }

    @Override
    @JavascriptInterface
    public int DelAllIotBinder() {
        return 0;
    }

    /**
     * onPageLoadError and onPageLoadSuccess only log their arguments.
     */
    @Override
    @JavascriptInterface
    public void onPageLoadError(String url, int errCode) {
        TVCommonLog.i(TAG, "### onPageLoadError url:" + url);
        TVCommonLog.i(TAG, "### onPageLoadError errCode:" + errCode);
    }

    @Override
    @JavascriptInterface
    public void onPageLoadSuccess(String url, int protocolRetCode, int dataRetCode) {
        TVCommonLog.i(TAG, "### onPageLoadSuccess url:" + url);
        TVCommonLog.i(TAG, "### onPageLoadSuccess initTime:" + protocolRetCode);
        TVCommonLog.i(TAG, "### onPageLoadSuccess loadTime:" + dataRetCode);
    }

    @Override
    @JavascriptInterface
    public void onPageLoadFinish(String url,
                                 int cntJsapiCalled,
                                 String lstJsapiCalled,
                                 int scrollTop,
                                 long resCnt,
                                 long resTotalSize,
                                 long resettingDur,
                                 long openingDur,
                                 long loadCoreDur,
                                 long renderDur) {
        // Of the ten arguments, only url and cntJsapiCalled are logged; the counts and durations
        // are not used.
        TVCommonLog.i(TAG, "### onPageLoadFinish url:" + url);
        TVCommonLog.i(TAG, "### onPageLoadSuccess errCode:" + cntJsapiCalled);
    }
}
