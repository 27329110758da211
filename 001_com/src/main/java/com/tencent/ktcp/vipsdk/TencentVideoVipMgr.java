/*
 * Static entry point of the VIP SDK. initSdk stores the application context and pushes the app id,
 * pt, domain and TV flag into UrlConstants, which every URL builder here reads. Account state
 * lives in AccountDbHelper: setAccountInfo, updateAccessToken and Logout write it, while the
 * getters and isLoginExpired read it. Network queries check their inputs and connectivity on the
 * caller's thread, then start a new Thread running one of the numbered Runnable jobs. Each job's
 * parse or result step calls its listener on that worker thread, using the integer codes declared
 * below for failures.
 */
package com.tencent.ktcp.vipsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentVideoVipMgr {
    public static final int CHARGE_MONTH_ONE = 1;
    public static final int CHARGE_MONTH_THREE = 3;
    public static final int CHARGE_MONTH_TWELVE = 12;
    public static final int CHARGE_FROM_CH = 200;
    public static final int CHARGE_FROM_BTN = 201;
    /**
     * Failure codes handed to listener fail callbacks; this class itself produces 123, 124, 125,
     * 127, 128 and 129.
     */
    public static final int CHARGE_FAIL_CANCLE = 114;
    public static final int NETWORK_ERROR = 124;
    public static final int ERROR_UNKOWN = 126;
    public static final int ERROR_NOTLOGIN = 125;
    public static final int ERROR_INTERFACE = 127;
    public static final int ERROR_NOPRIVILEGE = 128;//没有购买权限
    public static final int ERROR_TOKEN_NULL = 129;//token为空
    public static final int ERROR_TOKEN_EXPIRED = 130;//token过期
    public static final int CID_ERROR = 123;//cid错误
    public static final int LOGIN_FAIL_USERINFO_ERORR = 131;//登录之后，用户信息解析出错
    public static final int LOGIN_FAIL_ACTIVITY_FINISH = 132;//登录的Activity已结束
    public static final int LOGIN_CANCLE = 133;//用户取消登录

    /**
     * Only the ordinals of these enums are used; startChargeActivity turns them into 1/3/12 and
     * 200/201 intent extras.
     */
    public enum CHARGE_MONTH {CHARGE_MONTH_ONE, CHARGE_MONTH_THREE, CHARGE_MONTH_TWELVE}

    public enum CHARGE_SCENES {CHARGE_FROM_CH, CHARGE_FROM_BTN}

    /**
     * Not written by setGuid, which stores the guid through VipSdkUtil instead.
     */
    public static String guid;
    public static String SDK_Ver = "V1.0.103";
    /**
     * Set by getOttVipInfo just before its worker starts, and read by parseOttVipInfo, which has
     * no listener parameter; it holds only the most recent caller's listener.
     */
    private static OnOttVipInfoListener ottVipInfoListener;

    /**
     * Assigned by initSdk; the VIP-info worker passes it to parseOttVipInfo.
     */
    static Context appContext;
    /**
     * 85 days in seconds: 85 × 24 × 60 × 60 = 7,344,000, compared with whole seconds elapsed since
     * the account's timestamp.
     */
    static long expireSeconds = 85 * 24 * 60 * 60;  //access token 有效期

    protected static Context getAppContext() {
        return appContext;
    }

    /**
     * Throws RuntimeException for a null context or an empty appId, pt or videoDomain; guid and
     * isTxTV are not checked. The returned value is setGuid's, which is true whenever that call
     * returns.
     */
    public static boolean initSdk(Context context, String appId, String guid, String pt,String videoDomain,String isTxTV) {
        if (context == null)
            throw new RuntimeException("context can not be null");
        if (TextUtils.isEmpty(appId))
            throw new RuntimeException("appid can not be null");
        if (TextUtils.isEmpty(pt))
            throw new RuntimeException("pt can not be null");
        if (TextUtils.isEmpty(videoDomain))
            throw new RuntimeException("videoDomain can not be null");

        appContext = context;
        boolean ret = setGuid(appContext, guid);
        Log.i("TencentVideoVipMgr", "initSdk result: " + ret);
        UrlConstants.setAppId(appId);
        UrlConstants.setPt(pt);
        UrlConstants.setVideoDomain(videoDomain);
        UrlConstants.setIsTxTV(isTxTV);
        // Runs after UrlConstants already holds the new app id, pt, domain and TV flag.
        SdkInitializer.initialize(appContext);
        return ret;
    }

    /**
     * Returns true whenever it returns; only a null context throws, and the guid reaches
     * VipSdkUtil unchecked.
     */
    public static boolean setGuid(Context context, String guid) {
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        VipSdkUtil.saveGuid(context, guid);
        return true;
    }

    public static void setVideoDomain(Context context, String videoDomain) {
        UrlConstants.setVideoDomain(videoDomain);
    }

    public static void setPt(Context context, String pt) {
        UrlConstants.setPt(pt);
    }

    /**
     * Needs non-empty accessToken and openId, otherwise it returns false without saving. Before
     * saving, it changes the caller's object: isExpired is reset to "0" and timestamp becomes the
     * current time in milliseconds. This starts the expireSeconds window checked by the expiry
     * job.
     */
    public static boolean setAccountInfo(Context context, AccountBaseInfo info) {
        if (context == null)
            throw new RuntimeException("context can not be null");
        if (info == null)
            throw new RuntimeException("accountInfo can not be null");
        Boolean ret = false;
        if (info != null && !TextUtils.isEmpty(info.accessToken) && !TextUtils.isEmpty(info.openId)) {
            info.isExpired = "0";
            info.timestamp = System.currentTimeMillis();
            if (AccountDbHelper.getInstance(context).saveAccount(info)) {
                ret = true;
            }
        }
        AppLog.info("TencentVideoVipMgr", "setAccountInfo result: " + ret);
        return ret;
    }

    /**
     * The listener is registered statically on LoginActivity before launch so it is in place when
     * the activity starts. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it, and
     * isPortrait travels as the "isNew" extra.
     */
    public static void startLogin(Context context, boolean isPortrait, LoginActivity.OnLoginStatusListener listener) {
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        LoginActivity.setLoginStatusListener(listener);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isNew", isPortrait);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * Only deletes the stored account locally; no server call is made.
     */
    public static void Logout(Context context){
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
        dbHelper.deleteAccount();
        AppLog.info("TencentVideoVipMgr"," logout success !");
    }

    /**
     * Registers the listener on ChargeForMultiVIPActivity before launching it; calling
     * startChargeActivity directly launches without touching the registered listener.
     */
    public static void startCharge(Context context, CHARGE_MONTH month, CHARGE_SCENES scenes, int vipbid, String cid, ChargeForMultiVIPActivity.OnChargeStatusListener listener) {

        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        ChargeForMultiVIPActivity.setChargeStatusListener(listener);

        startChargeActivity(context, month, scenes, vipbid, cid);
    }

    public static void startChargeActivity(Context context, CHARGE_MONTH month, CHARGE_SCENES scenes, int vipbid, String cid){
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }

        Intent intent = new Intent(context, ChargeForMultiVIPActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Ordinal mapping: CHARGE_MONTH_ONE → 1, CHARGE_MONTH_THREE → 3, any other value → 12. A
        // null month or scenes throws NullPointerException on ordinal().
        intent.putExtra("month", ((month.ordinal() == CHARGE_MONTH.CHARGE_MONTH_ONE.ordinal()?1:(month.ordinal() == CHARGE_MONTH.CHARGE_MONTH_THREE.ordinal()?3:12))));
        // CHARGE_FROM_CH becomes 200; any other scene becomes 201.
        intent.putExtra("from",(scenes.ordinal() == CHARGE_SCENES.CHARGE_FROM_CH.ordinal()?CHARGE_FROM_CH:CHARGE_FROM_BTN));
        intent.putExtra("vipbid", vipbid);
        intent.putExtra("cid", cid);
        context.startActivity(intent);
    }

    /**
     * Returns the stored account whether or not it is flagged expired; callers check isExpired or
     * isLoginExpired. The log replaces a non-empty token with "***" but prints the other fields.
     */
    public static AccountBaseInfo getLoginUserBaseInfo(Context context) {
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
        AccountBaseInfo info = dbHelper.getAccountInfo();
        if (info != null) {
            AppLog.debug("TencentVideoVipMgr", "getLoginUserBaseInfo: isExpired = " + info.isExpired
                    + ", openId = " + info.openId
                    + ", accessToken = " + (TextUtils.isEmpty(info.accessToken) ? "" : "***")
                    + ", nick = " + info.nick
                    + ", face = " + info.face
                    + ", thirdAccountId = " + info.thirdAccountId
                    + ", thirdAccountName = " + info.thirdAccountName
                    + ", timestamp = " + info.timestamp);
        } else {
            AppLog.debug("TencentVideoVipMgr", "getLoginUserBaseInfo: userinfo = null ");
        }
        return info;
    }

    /**
     * Fails at once on the caller's thread with ERROR_NOTLOGIN (125) when no account is stored, or
     * NETWORK_ERROR (124) when offline. The isExpired flag is not consulted. Otherwise the result
     * arrives later, on the worker thread.
     */
    public static void getOttVipInfo(Context context, String source, int vendorPlatform, OnOttVipInfoListener listener) {
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
        AccountBaseInfo info = dbHelper.getAccountInfo();
        if (info == null) {
            listener.OnOttVipInfoGetFail(ERROR_NOTLOGIN);
        } else if (!VipSdkUtil.isNetworkConnected(context)) {
            listener.OnOttVipInfoGetFail(NETWORK_ERROR);
        } else {
            // Must be stored before the thread starts because the parse step reads the listener
            // from this static field.
            ottVipInfoListener = listener;
            new Thread(new TencentVideoVipMgr$4(source, vendorPlatform, info)).start();
        }
    }

    /**
     * No stored login is needed; only connectivity is checked before the worker runs. A server ret
     * other than 0 comes back as CID_ERROR.
     */
    public static void getOttIdByCid(Context context, String source, int vendorPlatform, final String cid, final OnVideoOttIdListener listener) {
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        if (!VipSdkUtil.isNetworkConnected(context)) {
            listener.OnVideoOttIdGetFail(NETWORK_ERROR);
            Log.i("TencentVideoVipMgr", "getVideoPayStatus fail: network error");
        } else {
            new Thread(new TencentVideoVipMgr$5(source, vendorPlatform, cid, listener)).start();
        }
    }

    /**
     * Checks connectivity first, then that both strings are non-null and non-empty, failing with
     * NETWORK_ERROR (124) or ERROR_TOKEN_NULL (129). The worker receives oldToken as its first
     * string and expirt_in as the value it compares the result against.
     */
    public static void authRefreshToken(Context context, final String oldToken, final String expirt_in, final OnAuthRefreshTokenListener listener) {
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        if (!VipSdkUtil.isNetworkConnected(context)) {
            listener.OnAuthRefreshTokenFail(NETWORK_ERROR);
            Log.i("TencentVideoVipMgr", "isTokenExpired: TOKEN NULL");
        } else {
            if (oldToken == null || expirt_in == null || oldToken.isEmpty() || expirt_in.isEmpty()) {
                listener.OnAuthRefreshTokenFail(ERROR_TOKEN_NULL);
                Log.i("TencentVideoVipMgr", "authRefreshToken: Fail NOTLOGIN");
            } else {
                new Thread(new TencentVideoVipMgr$2(context, oldToken, expirt_in, listener)).start();
            }
        }
    }

    /**
     * Reads only the stored flag: no stored account gives true, and otherwise only the string "1",
     * set by the expiry job or elsewhere, gives true.
     */
    public static boolean isLoginExpired(Context context) {
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        boolean ret = true;
        AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
        AccountBaseInfo info = dbHelper.getAccountInfo();
        if (info == null) {
            Log.i("TencentVideoVipMgr", "isLoginExpired: userinfo = null ");
        } else {
            Log.i("TencentVideoVipMgr", "isLoginExpired: " + info.isExpired);
            ret = info.isExpired.equals("1") ? true : false;
        }
        return ret;
    }

    /**
     * Unlike isLoginExpired, this asks the server through OAuthClient on a worker thread. Being
     * offline or passing an empty token fails at once on the caller's thread.
     */
    public static void isTokenExpired(Context context, final String token, final OnTokenExpiredListener listener) {
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        if (!VipSdkUtil.isNetworkConnected(context)) {
            listener.OnTokenExpiredFail(NETWORK_ERROR);
            AppLog.info("TencentVideoVipMgr", "isTokenExpired fail: network error");
        } else {
            if (token == null || token.isEmpty()) {
                listener.OnTokenExpiredFail(ERROR_TOKEN_NULL);
                AppLog.info("TencentVideoVipMgr", "isTokenExpired: TOKEN NULL");
            } else {
                new Thread(new TencentVideoVipMgr$3(context, token, listener)).start();
            }
        }
    }

    // Stores a refreshed access token for the logged-in account and marks it as valid again
    static void updateAccessToken(Context context, String accessToken) {
        AppLog.info("TencentVideoVipMgr", "token refreshed");
        AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
        AccountBaseInfo info = dbHelper.getAccountInfo();
        // With no stored account, for example after Logout, the refreshed token is not saved.
        if (info != null) {
            info.accessToken = accessToken;
            info.isExpired = "0";
            info.timestamp = System.currentTimeMillis();
            dbHelper.saveAccount(info);
        }
    }

    /**
     * isDebug returns true in every case, so any call here turns AppLog output on regardless of
     * the chosen environment.
     */
    public static void setServerEnv(UrlConstants.SERVER_ENV server_env) {
        UrlConstants.setServerEnv(server_env);
        AppLog.setLogEnabled(TencentVideoVipMgr.isDebug());
        Log.i("TencentVideoVipMgr", "setServerEnv: mSverEnv is " + UrlConstants.mSverEnv);
    }

    public static boolean isDebug() {
        Boolean result = true;
        Log.i("TencentVideoVipMgr", "isDebug: " + result);
        return result;
    }

    /**
     * Values are appended without URL encoding. For example, source "tv", platform 3 and cid "abc"
     * append "&source=tv&vendor_platform=3&cid=abc" to a base that already ends in "?".
     */
    static String buildOttVideoUrl(String source, int vendorPlatform, String cid) {
        return new StringBuilder(UrlConstants.getOttVideoDetailURL())
                .append("&source=" + source)
                .append("&vendor_platform=" + vendorPlatform)
                .append("&cid=" + cid)
                .toString();
    }

    /**
     * tv_cgi_ver=2.0 follows the base's trailing "?" so every later parameter can start with "&".
     * The "&access_token=" fragment written here is what the worker masks before logging.
     */
    static String buildOttVipInfoUrl(String source, int vendorPlatform, AccountBaseInfo info) {
        return new StringBuilder(UrlConstants.getOttVipInfoDetailURL()).append("tv_cgi_ver=2.0")
                .append("&access_token=" + info.accessToken)
                .append("&openid=" + info.openId)
                .append("&oauth_consumer_key=" + UrlConstants.getAppId())
                .append("&pf=qzone")
                .append("&source=" + source)
                .append("&vendor_platform=" + vendorPlatform)
                .toString();
    }

    /**
     * Makes at most one callback. ret 0 gives success with need_bids as ints, any other ret gives
     * CID_ERROR, and malformed JSON or a missing field gives ERROR_INTERFACE. Any other exception,
     * such as an element that is not an Integer failing the cast, is only logged with no callback.
     */
    static boolean parseOttVideoInfo(String jsonStr, Context context, OnVideoOttIdListener listener) {
        boolean ret = false;
        JSONArray jsMcidArray;
        try {
            AppLog.info("TencentVideoVipMgr", "parseOttVideoInfo: " +jsonStr);
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.getInt("ret") == 0) {

                jsMcidArray = jsonObject.getJSONArray("need_bids");
                int len = jsMcidArray.length();
                int[] mCidList = new int[len];
                for(int j = 0;j < len;j++){
                    // Each element is cast to Integer; for example [1, 3] becomes {1, 3}.
                    mCidList[j] = (Integer)jsMcidArray.get(j);
                }

                listener.OnVideoOttIdGetSuccess(mCidList);
                ret = true;

            } else {
                Log.i("TencentVideoVipMgr", "parseHBOVideoInfo url fail");
                listener.OnVideoOttIdGetFail(CID_ERROR);
            }
        } catch (JSONException e) {
            Log.e("TencentVideoVipMgr", "JSONException: " + e.getMessage());
            listener.OnVideoOttIdGetFail(ERROR_INTERFACE);
        } catch (Exception e) {
            Log.e("TencentVideoVipMgr", "Exception: " + e.getMessage());

        }

        return ret;
    }
    /**
     * Reports through the static ottVipInfoListener. ret 0 builds one OttVipInfo per vipInfos
     * entry from vip_bid, vip, start and end. ret 100031 maps to ERROR_NOPRIVILEGE (128), and any
     * other ret or a JSONException, including a missing field, maps to ERROR_INTERFACE (127).
     * Other exceptions are only logged.
     */
    static boolean parseOttVipInfo(String jsonStr, Context context) {
        boolean ret = false;

        JSONArray jsonArray;
        JSONObject jsonObject;
        OttVipInfo vipInfo;

        try {
            AppLog.info("TencentVideoVipMgr", "parseOttVipInfo: " + jsonStr);
            JSONObject jobj = new JSONObject(jsonStr);
            if (jobj.getInt("ret") == 0) {

                jsonArray = jobj.getJSONArray("vipInfos");
                int len = jsonArray.length();
                ArrayList<OttVipInfo> ottVipInfoList = new ArrayList<OttVipInfo>(len);
                for (int index = 0; index < len; index++) {
                    jsonObject = jsonArray.getJSONObject(index);
                    vipInfo = new OttVipInfo();
                    vipInfo.vipBid = jsonObject.getInt("vip_bid");
                    vipInfo.isVip = jsonObject.getInt("vip");
                    vipInfo.startTime = jsonObject.getLong("start");
                    vipInfo.endTime = jsonObject.getLong("end");
                    ottVipInfoList.add(vipInfo);
                }

                ottVipInfoListener.OnOttVipInfoGetSuccess(ottVipInfoList);
                ret = true;

            } else if(100031 == jobj.getInt("ret")){
                Log.e("TencentVideoVipMgr", "parseHBOVipInfo url fail");
                ottVipInfoListener.OnOttVipInfoGetFail(ERROR_NOPRIVILEGE);
            } else {
                ottVipInfoListener.OnOttVipInfoGetFail(ERROR_INTERFACE);
            }
        } catch (JSONException e) {
            Log.e("TencentVideoVipMgr", "JSONException: " + e.getMessage());
            ottVipInfoListener.OnOttVipInfoGetFail(ERROR_INTERFACE);
        } catch (Exception e) {
            Log.e("TencentVideoVipMgr", "Exception: " + e.getMessage());

        }

        return ret;
    }

    /**
     * Delegates to the LoginViewUtils singleton; the log records whether context and listener are
     * null, but neither is checked here.
     */
    public static View createLoginQrcodeView(Context context, OnLoginViewEventListener listener) {
        Log.i("TencentVideoVipMgr", "### getLoginQrcodeView context is null["+(context == null)+"], listener is null["+(listener == null)+"]");
        return LoginViewUtils.getInstance().createQrcodeView(context, listener);
    }

    /**
     * Calls destroy on the same LoginViewUtils singleton that createLoginQrcodeView used.
     */
    public static void destroyLoginQrcodeView() {
        Log.i("TencentVideoVipMgr", "### destroyLoginQrcodeView ");
        LoginViewUtils.getInstance().destroy();
    }

    public interface OnLoginViewEventListener {
        void OnLoginViewGetQrcodeSuccess();
        void OnLoginViewGetQrcodeFail();
        void OnLoginViewLoginSuccess();
        void OnLoginViewLoginFail();
    }

    /**
     * Success carries the need_bids values; failures carry NETWORK_ERROR, CID_ERROR or
     * ERROR_INTERFACE.
     */
    public interface OnVideoOttIdListener {
        void OnVideoOttIdGetSuccess(int[] cidList);
        void OnVideoOttIdGetFail(int errCode);
    }

    /**
     * Failures carry ERROR_NOTLOGIN, NETWORK_ERROR, ERROR_NOPRIVILEGE or ERROR_INTERFACE.
     */
    public interface OnOttVipInfoListener {
        void OnOttVipInfoGetSuccess(ArrayList<OttVipInfo> ottVipInfoList);
        void OnOttVipInfoGetFail(int errCode);
    }

    /**
     * Failures carry NETWORK_ERROR or ERROR_TOKEN_NULL; the success flag is OAuthClient's answer.
     */
    public interface OnTokenExpiredListener {
        void OnTokenExpiredSuc(boolean isExp);
        void OnTokenExpiredFail(int errCode);
    }

    /**
     * The success argument receives the non-empty string returned by OAuthClient.fetchAccessToken.
     */
    public interface OnAuthRefreshTokenListener {
        void OnAuthRefreshTokenSuc(String expires_in);
        void OnAuthRefreshTokenFail(int errCode);
    }
}
