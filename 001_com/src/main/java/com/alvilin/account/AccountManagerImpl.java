/*
 * Keeps the signed-in account and its VIP data in memory, backed by two serialized caches, and
 * refreshes the VIP data over HTTP. The constructor loads both caches, and the getters answer from
 * memory first, then fall back to the accountStore delegate. fetchVipInfo picks credentials and
 * sends one GET or POST whose reply returns to onResponse on this object. onResponse parses the
 * reply, updates both objects and both caches, and notifies the callback or the expire listener.
 * The requesting flag, checked and set under lock, stops fetchVipInfo from starting a second
 * request while one is pending, and logout sets loggedOut so later calls and replies are ignored.
 */
package com.alvilin.account;

import android.util.Log;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.DeviceIdUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.media.tencent.TencentMedia;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountManagerImpl implements AccountApi.AccountManager, OnRequestListener {

    private static final String TAG = "AlvilinAccount";
    /**
     * Storage keys for SerializeUtils; logout removes both cached objects.
     */
    private static final String ACCOUNT_INFO_CACHE = "alvilin_user_info_cache";
    private static final String VIP_INFO_CACHE = "alvilin_vip_info_cache";
    /**
     * Set to 0 by restoreLogin and by a normal logout, and to 3 by a logout of type -1.
     */
    private static final String KEY_EXPIRE_WINDOW_SHOW_COUNT = "expire_window_show_count";

    /**
     * Fallback source for account and VIP data when this class holds none; created in the
     * constructor.
     */
    private AccountApi.AccountManager accountStore;

    /**
     * Loaded from ACCOUNT_INFO_CACHE at construction; null after logout and whenever nothing was
     * stored.
     */
    private AccountApi.AccountInfo userInfo;
    private AccountApi.VipInfo vipInfo;
    /**
     * Overwritten by every fetchVipInfo call, so only the latest caller hears about the reply.
     */
    private AccountApi.VipInfoCallback refreshListener;
    private AccountApi.ExpireListener expireListener;
    /**
     * Single slot: set by addVipCheckListener and set to null by cancelVipRequest.
     */
    private AccountApi.VipCheckListener vipStateListener;

    /**
     * Last openId sent by requestVipInfo or read by checkUserVipState; the 452 branch of
     * onResponse passes it to the expire listener.
     */
    private String openId;

    /**
     * Guards the requesting check-and-set in fetchVipInfo and the whole of response handling in
     * onResponse.
     */
    private final Object lock = new Object();

    /**
     * Starts false even when the caches are empty, and stays true from logout until restoreLogin.
     */
    private boolean loggedOut = false;
    private boolean requesting = false;

    /**
     * Reply handler for checkUserVipState only: it reads data.isVip, defaulting to 0, and passes
     * it on, leaving requesting, the caches and refreshListener untouched.
     */
    private OnRequestListener vipStateResponseListener = new OnRequestListener() {
        @Override
        public final void onResponse(final Request req, final int requestId,
                final Response response) {
            if (req == null || response == null) {
                return;
            }

            final int stateCode = response.getState();
            Log.d(TAG, "onResponse: state code : " + stateCode);
            try {
                // Only a state of 1 leads to parsing; any other state is just logged and the
                // listener is not called.
                if (stateCode == 1) {
                    String result = (String) response.getResultData();
                    LogUtil.d(TAG, "get vip state >>>> " + result);

                    JSONObject object = new JSONObject(result);
                    int retCode = object.optInt("code", -1);
                    if (retCode == 0) {
                        // If the reply has no data object, optJSONObject returns null and this
                        // line throws, which the catch below logs without calling the listener.
                        int isVip = object.optJSONObject("data").optInt("isVip", 0);

                        if (vipStateListener != null) {
                            vipStateListener.onVipCheck(isVip);
                        }
                    } else {
                        Log.e(TAG, "onResponse: unknown response code : " + retCode);
                    }
                } else {
                    Log.e(TAG, "Get vip state failed: stateCode = " + stateCode);
                }
            }  catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Get vip state failed: " + e.getMessage());
            }
        }
    };

    /**
     * Reads both caches with no network call; the delegate is used only later, when the cached
     * values are missing.
     */
    public AccountManagerImpl() {
        accountStore = new TencentAccountService();
        userInfo = SerializeUtils.getDefaultInstance()
                .read(ACCOUNT_INFO_CACHE, AccountApi.AccountInfo.class);
        vipInfo = readVipInfoCache();
    }

    @Override
    public final AccountApi.AccountInfo getAccountInfo() {
        // Order of answers: null once logged out, then the in-memory account, then the delegate's
        // account, which is not stored here.
        if (loggedOut) {
            return null;
        }
        if (userInfo != null) {
            return userInfo;
        }
        return accountStore.getAccountInfo();
    }

    @Override
    public final void fetchVipInfo(AccountApi.VipInfoCallback callback, String source) {
        // Returns before the callback is stored, so a logged-out caller gets no callback at all.
        if (loggedOut) {
            Log.d(TAG, "refreshVipInfo: already logout do nothing ....");
            return;
        }

        refreshListener = callback;

        // 通过腾讯视频获取用户信息
        if (userInfo == null) {
            // When no account is held yet, the delegate's account is adopted if b and c are
            // non-empty, written to the cache, and the delegate is logged out with 0; later calls
            // then find userInfo set and skip this step.
            AccountApi.AccountInfo oldInfo = accountStore.getAccountInfo();
            if (isUserInfoValid(oldInfo)) {
                userInfo = oldInfo;
                writeUserInfoCache(oldInfo);
                accountStore.logout(0);
            }
        }

        // Check and set happen under one lock, so two concurrent callers cannot both pass the
        // requesting test.
        synchronized (lock) {
            if (requesting) {
                Log.d(TAG, "refreshVipInfo: is requesting account info, do nothing.");
            } else {
                boolean result = false;
                // Credentials from the cached VipInfo take priority over those of userInfo. If
                // neither exists or userInfo fails the check, nothing is sent and the callback is
                // never called.
                if (vipInfo != null) {
                    result = requestVipInfo(vipInfo.c, vipInfo.d, vipInfo.e, source);
                    if (result) {
                        requesting = true;
                    } else {
                        // When the request could not be started, the callback hears of the failure
                        // at once and requesting stays false.
                        notifyRefreshFailed();
                        requesting = false;
                    }
                } else if(isUserInfoValid(userInfo)) {
                    // request vip
                    result = requestVipInfo(userInfo.b, userInfo.c, userInfo.m, source);
                    if (result) {
                        requesting = true;
                    } else {
                        notifyRefreshFailed();
                        requesting = false;
                    }
                }
            }
        }
    }

    @Override
    public void cancelAndFetch(String source) {
        // Cancels the pending VIP request and clears requesting without taking the lock, so the
        // next fetchVipInfo can send again; no new fetch is made here.
        HttpConnectManager.getInstance().cancelGetVipInfoRequest();
        LogUtil.d(TAG, "reason: " + source);
        if (requesting) {
            requesting = false;
            LogUtil.d(TAG, "Reset requesting flag: false.");
        }
    }

    private static boolean isUserInfoValid(AccountApi.AccountInfo mpqqUserInfo) {
        // True only for a non-null account whose b and c are both non-empty according to
        // StringUtil.
        return mpqqUserInfo != null
                && StringUtil.isNotEmpty(mpqqUserInfo.b)
                && StringUtil.isNotEmpty(mpqqUserInfo.c);
    }

    @Override
    public final AccountApi.VipInfo getVipInfo() {
        // With no account held, returns null even when a VipInfo is cached.
        if (loggedOut || userInfo == null) {
            return null;
        }
        if (vipInfo != null) {
            return vipInfo;
        }
        if (2 == userInfo.n) { // WX -> read cache.
            return readVipInfoCache();
        } else {
            return accountStore.getVipInfo();
        }
    }

    @Override
    public void restoreLogin(AccountApi.AccountInfo info) {
        // Clears the logout flag and replaces and caches the account; vipInfo is left as it was.
        loggedOut = false;
        userInfo = info;
        writeUserInfoCache(userInfo);

        // reset counter ...
        SerializeUtils.getDefaultInstance().writeInt(KEY_EXPIRE_WINDOW_SHOW_COUNT, 0);

    }

    @Override
    public final void logout(int type) {
        LogUtil.d(TAG, "Account logout, type = " + type);
        // In-memory state is cleared first, so a reply arriving later returns early in onResponse,
        // and the removed refreshListener can no longer be called.
        loggedOut = true;
        userInfo = null;
        vipInfo = null;

        refreshListener = null;

        SerializeUtils.getDefaultInstance().remove(ACCOUNT_INFO_CACHE);
        SerializeUtils.getDefaultInstance().remove(VIP_INFO_CACHE);

        // Do real logout.
        accountStore.logout(type);

        // reset counter when expired.
        if (type == -1) {
            // Type -1 stores 3 in the counter; every other type stores 0.
            SerializeUtils.getDefaultInstance()
                    .writeInt(KEY_EXPIRE_WINDOW_SHOW_COUNT, 3);
        } else {
            SerializeUtils.getDefaultInstance().writeInt(KEY_EXPIRE_WINDOW_SHOW_COUNT, 0);
        }


        // Writes the current call stack to the debug log, one line per frame, to show which code
        // called logout.
        logStackTrace(Thread.currentThread().getStackTrace());
    }

    private static void logStackTrace (StackTraceElement[] stackTrace) {
        try {
            for (int i = 0; i < stackTrace.length; i ++) {
                Log.d(TAG, "Logout [" + i + "] : " + stackTrace[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void addExpireListener(AccountApi.ExpireListener listener) {
        expireListener = listener;
    }

    @Override
    public final void addVipCheckListener(AccountApi.VipCheckListener listener) {
        vipStateListener = listener;
    }

    @Override
    public void cancelVipRequest() {
        vipStateListener = null;
    }

    private static void writeUserInfoCache(AccountApi.AccountInfo info) {
        SerializeUtils.getDefaultInstance().write(ACCOUNT_INFO_CACHE, info);
    }

    private static AccountApi.VipInfo readVipInfoCache() {
        return SerializeUtils.getDefaultInstance().read(VIP_INFO_CACHE, AccountApi.VipInfo.class);
    }

    @Override
    public final void onResponse(final Request req, final int requestId, final Response response) {
        if (loggedOut || req == null || response == null || userInfo == null) {
            return;
        }
        final int stateCode = response.getState();
        Log.d(TAG, "onResponse: state code : " + stateCode);

        synchronized (lock) {
            try {
                if (stateCode == 1) {
                    String result = (String) response.getResultData();
                    // the body carries access tokens, so only its size is logged
                    LogUtil.d(TAG, "get vip info >>>> length: "
                            + (result == null ? 0 : result.length()));

                    JSONObject object = new JSONObject(result);
                    int retCode = object.optInt("code", -1);
                    if (retCode == 0) {
                        Log.d(TAG, "onResponse: Get msg ok.");

                        // From here on object is the data part; if it is missing, the reads below
                        // throw and the catch reports a failure.
                        object = object.optJSONObject("data");

                        // save Accounts
                        AccountApi.VipInfo newVipInfo = new AccountApi.VipInfo();

                        newVipInfo.f = object.optInt("isContract", 0);
                        newVipInfo.a = object.optString("nickname", "");
                        newVipInfo.b = object.optString("avatar", "");
                        newVipInfo.c = object.optString("openid", "");
                        newVipInfo.d = object.optString("accesstoken", "");
                        newVipInfo.h = object.optLong("exired");
                        newVipInfo.g = object.optInt("userType");
                        newVipInfo.i = object.optInt("isVip", 0); // 会员状态
                        // The server sends milliseconds and the field stores seconds: 90000
                        // becomes 90. The same holds for vipStartDate.
                        newVipInfo.k = object.optLong("vipEndDate", 0) / 1000; // unit: second.
                        newVipInfo.j = object.optLong("vipStartDate", 0) / 1000; // unit: second.
                        newVipInfo.e = object.optString("alvilinToken", "");

                        // compare open ID, if is not equals, user changed 3rd account.
                        boolean isNotEquals = StringUtil.isNotEquals(newVipInfo.c, userInfo.b);
                        // On a mismatch the method returns inside the lock after clearing
                        // requesting itself, stores nothing and tells the callback nothing.
                        if (isNotEquals) {
                            requesting = false;
                            Log.d(TAG, "onResponse: not equals open id do nothing ..... " +
                                    "old :" + userInfo.b + "  new:  " + newVipInfo.c);
                            return;
                        }

                        // The new VipInfo replaces the in-memory one and is cached, so the next
                        // fetchVipInfo uses its c, d and e as credentials.
                        vipInfo = newVipInfo;
                        SerializeUtils.getDefaultInstance().write(VIP_INFO_CACHE, newVipInfo);

                        if (userInfo != null) {
                            // Copies the reply into the held account so that getAccountInfo and
                            // the account cache reflect the reply, then rewrites the cache.
                            userInfo.b = newVipInfo.c;
                            userInfo.c = newVipInfo.d;
                            userInfo.d = newVipInfo.a;
                            userInfo.e = newVipInfo.b;
                            userInfo.j = newVipInfo.i;
                            userInfo.i = newVipInfo.f;
                            userInfo.m = newVipInfo.e;
                            userInfo.k = newVipInfo.j;
                            userInfo.l = newVipInfo.k;

                            writeUserInfoCache(userInfo);
                        }

                        // notify listener if has.
                        if (refreshListener != null) {
                            refreshListener.onVipInfoUpdated();
                        }

                    } else if (retCode == 452) { // login expired.
                        Log.d(TAG, "onResponse: Expire -> " + result);
                        // For code 452 the listener gets the code, the msg text and the last
                        // recorded openId; refreshListener gets no failure notice.
                        if (expireListener != null) {
                            expireListener.onExpire(retCode, object.optString("msg"));
                            expireListener.onLoginExpiredSaved(openId);
                        } else {
                            Log.e(TAG, "Expire listener is null.");
                        }
                        // this run in the end, without notify failed.
                    } else {
                        Log.e(TAG, "onResponse: unknown response code : " + retCode);
                        notifyRefreshFailed();

                    }
                } else {
                    Log.e(TAG, "Get vip info failed: stateCode = " + stateCode);
                    notifyRefreshFailed();
                }
            }  catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Get vip info failed: " + e.getMessage());
                notifyRefreshFailed();
            }
            // Reached on success, on the 452 path, on every failure and after a caught exception,
            // so the next fetchVipInfo can send again.
            requesting = false;
        }
    }

    /**
     * Does nothing when no callback is set, for example after logout.
     */
    private void notifyRefreshFailed() {
        if (refreshListener != null) {
            refreshListener.onVipInfoFailed();
        }
    }

    private boolean requestVipInfo(String openId, String accessToken, String sourceToken, String from) {
        // Only logged: on the GET path buildUserInfoUrl reads userInfo.n, so a null account throws
        // there, which requestUserInfoByGet catches and turns into false.
        if (userInfo == null) {
            LogUtil.d(TAG, "get user info failed, no avatar, no nickname.");
        }
        this.openId = openId;
        Log.d(TAG, "requestVipInfo: openId = " + this.openId);
        boolean result;
        // A POST is used only on a mobile device for an account whose n is 1; every other case
        // uses a GET.
        if (DeviceUtil.isMobileDevice() && userInfo != null && 1 == userInfo.n) {
            result = requestQqUserInfoByPost(openId, accessToken, userInfo.d, userInfo.e);
        } else {
            result = requestUserInfoByGet(openId, accessToken, sourceToken, from);
        }

        LogUtil.d(TAG, "Request vip info result: " + result);
        return result;
    }

    private boolean requestUserInfoByGet(String openId, String accessToken, String sourceToken,
            String from) {
        boolean result = false;
        Request req = new Request();
        try {
            String url = buildUserInfoUrl(openId, accessToken, sourceToken, from);
            if (StringUtil.isEmpty(url)) {
                Log.d(TAG, "requestVipInfo: user api is not config ??????? ");
                return result;
            }
            req.setUrl(url);
            // The reply comes back to onResponse on this object; request type 1, one retry, no
            // cache control and the user_info host key are set before sending.
            req.setRequestType(1);
            req.setOnRequestListener(this);
            req.setHasCacheControl(false);
            req.setRetryCount(1);
            req.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("user_info"));
            List<NameValuePair> httpHeader = HttpUtil.getBaseHttpHeader();
            httpHeader.add(new BasicNameValuePair("Content-Type", "application/json"));
            req.setHttpHead(httpHeader);

            Log.d(TAG, "requestVipInfo: url : " + stripQuery(url));
            result = HttpConnectManager.getInstance().doGet(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // the query string holds access tokens and must not reach the log
    private static String stripQuery(String url) {
        // Keeps everything before the first question mark: "/user?openid=x" becomes "/user", and a
        // URL with no question mark is returned unchanged.
        int queryStart = url.indexOf('?');
        return queryStart < 0 ? url : url.substring(0, queryStart);
    }

    private boolean requestQqUserInfoByPost(String openId, String accessToken, String nickname,
            String portraitUrl) {
        JSONObject object = new JSONObject();
        try {
            object.put("openid", openId);
            object.put("accesstoken", accessToken);
            object.put("nickname", nickname);
            object.put("avatar", portraitUrl);
        } catch (JSONException e) {
            // A failed put is only printed, and the body is still sent with the fields already
            // set.
            e.printStackTrace();
        }

        boolean result = false;

        Request req = new Request();
        try {
            String url = UrlParamsModel.getHttpUrl("qq_app_user_info");
            if (StringUtil.isEmpty(url)) {
                Log.d(TAG, "requestVipInfo: user api is not config ??????? ");
                return result;
            }

            final HashMap<String, String> params = new HashMap<String, String>();
            addCommonParams(params);

            // appendUri can throw URISyntaxException, which the catch below turns into a false
            // result.
            url = StringUtil.appendUri(url, params);

            req.setUrl(url);
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("Content-Type", "application/json"));
            req.addHttpHead(pairs);
            req.setPostEntity(new StringEntity(object.toString(), "utf-8"));

            req.setOnRequestListener(this);

            LogUtil.d(TAG, "MobileVIP api: " + url);
            result = HttpConnectManager.getInstance().doPost(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String buildUserInfoUrl(String openId, String accessToken, String sourceToken,
            String from) {
        String url = null;

        final HashMap<String, String> params = new HashMap<String, String>();

        // The WX path sends only alvilinToken and the common params. openid, accessToken and source
        // go only on the other path.
        if (2 == userInfo.n) { // WX
            url = UrlParamsModel.getHttpUrl("wechat_user_info");
            if (StringUtil.isEmpty(url)) {
                return null;
            }
        } else {
            url = UrlParamsModel.getHttpUrl("user_info");
            if (StringUtil.isEmpty(url)) {
                return null;
            }

            params.put("openid", openId);
            params.put("accessToken", accessToken);

            params.put("source", from);
        }
        params.put("alvilinToken", sourceToken);
        addCommonParams(params);

        try {
            url = StringUtil.appendUri(url, params);
        } catch (URISyntaxException e) {
            Log.e(TAG, "url params error.");
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    @Override
    public void checkVipState() {
        checkUserVipState();
    }

    private boolean checkUserVipState() {
        boolean result = false;

        Request req = new Request();

        String url = UrlParamsModel.getHttpUrl("user_check_vip_state");
        try {
            // The openId stored under key_expired_open_id comes first, with AccountHelper's openId
            // as the default, and is checked again for an empty stored value. This overwrites the
            // shared openId field.
            openId = SerializeUtils.getDefaultInstance()
                    .readString("key_expired_open_id", AccountHelper.getOpenId());
            if (StringUtil.isEmpty(openId)) {
                openId = AccountHelper.getOpenId();
            }
            if (StringUtil.isEmpty(openId)) {
                // With no openId at all, the listener is told 0 at once and no request is sent.
                Log.d(TAG, "checkUserVipState: openid is empty, cancel request.");
                if (vipStateListener != null) {
                    vipStateListener.onVipCheck(0);
                }
                return result;
            }

            final HashMap<String, String> param = new HashMap<String, String>();
            param.put("openid", openId);

            url = StringUtil.appendUri(url, param);
            req.setUrl(url);

            // Replies go to vipStateResponseListener rather than onResponse, so requesting and the
            // caches are not touched.
            req.setOnRequestListener(vipStateResponseListener);

            req.setHasCacheControl(false);
            req.setRetryCount(1);
            List<NameValuePair> httpHeader = HttpUtil.getBaseHttpHeader();
            httpHeader.add(new BasicNameValuePair("Content-Type", "application/json"));
            req.setHttpHead(httpHeader);

            Log.d(TAG, "checkUserVipState: url : " + url);
            result = HttpConnectManager.getInstance().doGet(req);

        } catch (Exception e) {
            Log.e(TAG, "check user vip state error: " + e.getMessage());
            e.printStackTrace();
        }

        return result;

    }

    private static Map<String, String> addCommonParams(Map<String, String> param) {
        // Adds deviceid and guid to the given map, replacing any entries with those keys, and
        // returns the same map.
        param.put("deviceid", DeviceIdUtil.getCachedDeviceId(ApplicationInfo.getContext()));
        param.put("guid", TencentMedia.getGuid());
        return param;
    }
}
