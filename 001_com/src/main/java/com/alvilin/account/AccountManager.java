/*
 * Keeps the signed-in account's user and vip info in memory and in the SerializeUtils store, and
 * fetches fresh vip info from the server. The constructor loads the cached objects and migrates
 * the older map-based caches once. requestVipInfo sends a POST or GET whose reply comes back to
 * onResponse, which parses the JSON, stores the vip info, copies it into the user info, persists
 * both and notifies the callback from the last requestVipInfo call; code 452 goes to the expire
 * callback instead. The requesting flag, guarded by lock, lets only one vip request run at a time,
 * and loggedOut, set by login and cleared by updateUserInfo, makes the getters return null and
 * requestVipInfo do nothing. Vip-state checks go through requestVipState with a separate listener
 * and the openid kept in lastOpenId.
 */
package com.alvilin.account;

import android.util.Log;

import app.account.AccountApi;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.launcher.widget.LastUserInfoView;
import com.alvilin.media.tencent.TencentMedia;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import shared.util.text.helper.LogHelper;

/**
 * When this class holds no user or vip info of its own, the getters fall back to defaultAccount,
 * and every login call is passed on to it as well.
 */
final class AccountManager implements AccountManager2, OnRequestListener {
    private static final String TAG = "AlvilinAccount";
    /**
     * Guards requesting and the body of onResponse, so the flag is changed under the same monitor
     * by senders and by reply handling.
     */
    private final Object lock = new Object();
    AccountListener accountListener;
    LastUserInfoView.UserInfoCallback lastUserInfoView;
    /**
     * Openid of the most recent request; it is sent in the vip-state query and handed to
     * saveLoginExpiredState on a 452 reply.
     */
    String lastOpenId;
    private ExpireCallback expireCallback;
    private AccountCallback refreshCallback;
    private AccountManager2 defaultAccount = new TencentAccount();
    private UserInfo2 userInfo;
    private VipInfo vipInfo;
    /**
     * Set by login, cleared only by updateUserInfo; while set, getUserInfo and getVipInfo return
     * null and requestVipInfo returns at once.
     */
    private boolean loggedOut = false;
    /**
     * True from a successful send in requestVipInfo until onResponse finishes or logout resets it;
     * while true, further requestVipInfo calls send nothing.
     */
    private boolean requesting = false;
    /**
     * Vip-state replies from requestVipState go to this listener, not to onResponse.
     */
    private OnRequestListener responseListener = new UserInfoResponseListener(this);

    public AccountManager() {
        // The legacy map is read only when no current-format object is stored.
        userInfo = SerializeUtils.getDefaultInstance().read("alvilin_user_info_cache_new", UserInfo2.class);
        if (userInfo == null) {
            // Migrate the legacy map based user cache to the new format.
            try {
                Map<String, Object> map = SerializeUtils.getDefaultInstance().read("alvilin_user_info_cache", Map.class);
                if (map != null) {
                    userInfo = new UserInfo2();
                    Set<String> set = map.keySet();
                    for (String key : set) {
                        Object value = map.get(key);
                        if (value instanceof String) {
                            // The value is treated as a token when it has exactly 32 characters,
                            // each a digit, a lowercase letter or a comma. This test runs first,
                            // so such a value becomes the token even under key "d", and with
                            // several matches the last one in the map's iteration order wins.
                            if (((String) value).matches("^[0-9,a-z]{32}$")) {
                                userInfo.alvilinToken = (String) value;
                            } else if (((String) value).startsWith("http://thirdwx")
                                    || ((String) value).contains("weixin")) {
                                userInfo.loginType = 2;
                                userInfo.avatar = (String) value;
                            } else if (key.equals("d")) {
                                userInfo.nickName = (String) value;
                            }
                        }
                    }
                    // The legacy entry is removed before the token check, so a map without a token
                    // is deleted and also discarded.
                    SerializeUtils.getDefaultInstance().remove("alvilin_user_info_cache");
                    if (!StringUtil.isEmpty(userInfo.alvilinToken)) {
                        // The "temp" placeholders make isUserInfoValid pass and make onResponse
                        // accept whatever openid the server returns.
                        userInfo.accessToken = "temp";
                        userInfo.openId = "temp";
                    } else {
                        userInfo = null;
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a value of an unexpected type, drops the partly built
                // object, and the current-format cache stays unset.
                e.printStackTrace();
                userInfo = null;
            }
        }
        vipInfo = SerializeUtils.getDefaultInstance().read("alvilin_vip_info_cache_new", VipInfo.class);
        if (vipInfo == null) {
            // Migrate the legacy map based vip cache to the new format.
            try {
                Map<String, Object> map = SerializeUtils.getDefaultInstance().read("alvilin_vip_info_cache", Map.class);
                if (map != null) {
                    vipInfo = new VipInfo();
                    Set<String> set = map.keySet();
                    for (String key : set) {
                        Object value = map.get(key);
                        if (value instanceof String) {
                            if (((String) value).matches("^[0-9,a-z]{32}$")) {
                                vipInfo.alvilinToken = (String) value;
                            } else if (((String) value).startsWith("http://thirdwx")
                                    || ((String) value).contains("weixin")) {
                                // ignore
                            } else if (key.equals("a")) {
                                // Values that look like WeChat avatar links were skipped by the
                                // branch above, so only key "a" gives the vip nickname here.
                                vipInfo.nickName = (String) value;
                            }
                        }
                    }
                    SerializeUtils.getDefaultInstance().remove("alvilin_vip_info_cache");
                    // As with the user cache, the entry survives only when a token was found, and
                    // gets the same "temp" placeholders.
                    if (!StringUtil.isEmpty(vipInfo.alvilinToken)) {
                        vipInfo.accessToken = "temp";
                        vipInfo.openId = "temp";
                    } else {
                        vipInfo = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                vipInfo = null;
            }
        }
    }

    /**
     * The cast requires the callback passed to requestVipInfo to implement VipInfoResultListener.
     */
    private void notifyFailure() {
        if (refreshCallback != null) {
            ((VipInfoResultListener) refreshCallback).onVipInfoFailed();
        }
    }

    @Override
    public UserInfo2 getUserInfo() {
        // After a logout this returns null even when defaultAccount still has user info.
        if (loggedOut) {
            return null;
        }
        if (userInfo != null) {
            return userInfo;
        } else {
            return defaultAccount.getUserInfo();
        }
    }

    @Override
    public void onResponse(Request request, int i, Response response) {
        // Replies that arrive after logout, or with no user info loaded, are dropped without
        // touching the stored info.
        if (loggedOut || request == null || response == null || userInfo == null) {
            return;
        }

        int stateCode = response.getState();
        LogHelper.log("onResponse: state code : ", stateCode, TAG);
        // The lock also keeps a reply from running while requestVipInfo is deciding whether to
        // send.
        synchronized (lock) {
            try {
                // Only state 1 is parsed; any other state counts as a failed request.
                if (stateCode == 1) {
                    String json = (String) response.getResultData();
                    LogUtil.d(TAG, "get vip info >>>> " + json.length() + " chars");
                    JSONObject obj = new JSONObject(json);
                    int code = obj.optInt("code", -1);
                    switch (code) {
                        case 0:
                            Log.d(TAG, "onResponse: Get msg ok.");
                            // optJSONObject returns null when "data" is missing; the next line
                            // then throws, and the catch reports a failure.
                            JSONObject res = obj.optJSONObject("data");
                            VipInfo vip = new VipInfo();
                            vip.userType = res.optInt("userType");
                            // The server reports userType 2 while the local loginType is
                            // different: loginType is switched to 2 so the next requestVipInfo
                            // uses the wechat_user_info endpoint in buildVipUrl, and this reply is
                            // reported as a failure. The finally block clears requesting too.
                            if(2 == vip.userType && 2 != userInfo.loginType){
                                Log.i(TAG, "the default Type is not weChat,try request again");
                                userInfo.loginType = 2;
                                notifyFailure();
                                requesting = false;
                                return;
                            }
                            vip.isContract = res.optInt("isContract", 0);
                            vip.nickName = res.optString("nickname", "");
                            vip.avatar = res.optString("avatar", "");
                            vip.openId = res.optString("openid", "");
                            vip.accessToken = res.optString("accesstoken", "");
                            res.optLong("exired");
                            vip.userType = res.optInt("userType");
                            vip.isVip = res.optInt("isVip", 0);
                            // Integer division truncates, so for example 1700000000999 becomes
                            // 1700000000.
                            vip.vipEndTime = res.optLong("vipEndDate", 0) / 1000;
                            vip.vipStartDate = res.optLong("vipStartDate", 0) / 1000;
                            vip.alvilinToken = res.optString("alvilinToken", "");
                            vip.vuSession = res.optString("vusession", "");
                            vip.vuserId = res.optString("vuserid", "");

                            // A reply for another account is ignored, unless the stored openid is
                            // the "temp" placeholder. For example, stored "A" and returned "B"
                            // drops the reply; stored "temp" accepts "B".
                            if (StringUtil.isNotEquals(userInfo.openId, "temp")
                                    && StringUtil.isNotEquals(vip.openId, userInfo.openId)) {
                                requesting = false;
                                Log.d(TAG, "onResponse: not equals open id do nothing ..... old :"
                                        + userInfo.openId + "  new:  " + vip.openId);
                                return;
                            }

                            // The vip info is stored in memory and on disk before the user info is
                            // overwritten from it, so both caches describe the same account.
                            vipInfo = vip;
                            SerializeUtils.getDefaultInstance().write("alvilin_vip_info_cache_new", vip);
                            if (userInfo != null) {
                                userInfo.openId = vip.openId;
                                userInfo.accessToken = vip.accessToken;
                                userInfo.nickName = vip.nickName;
                                userInfo.avatar = vip.avatar;
                                userInfo.globalUserVip = vip.isVip;
                                userInfo.alvilinToken = vip.alvilinToken;
                                userInfo.vipEndDate = vip.vipEndTime;
                                userInfo.loginType = vip.userType;
                                userInfo.vuSession = vip.vuSession;
                                userInfo.vuserId = vip.vuserId;
                                cacheUserInfo(userInfo);
                            }
                            if (refreshCallback != null) {
                                ((VipInfoResultListener) refreshCallback).onAccountUpdated();
                            }
                            // Persisting the openid here lets checkLastOpenId find it later under
                            // key_expired_open_id.
                            updateCacheOpenId(vipInfo.openId);
                            break;
                        // Code 452 marks an expired login: the expire callback gets the server
                        // message and lastOpenId, and the refresh callback is not called.
                        case 452:
                            Log.d(TAG, "onResponse: Expire -> " + json);
                            if (expireCallback != null) {
                                ((LoginExpireListener) expireCallback).onExpire(code, obj.optString("msg"));
                                ((LoginExpireListener) expireCallback).saveLoginExpiredState(lastOpenId);
                            } else {
                                Log.e(TAG, "Expire listener is null.");
                            }
                            break;
                        // Any other code, including -1 when "code" is missing, is reported as a
                        // failure.
                        default:
                            Log.e(TAG, "onResponse: unknown response code : " + code);
                            notifyFailure();
                            break;
                    }
                } else {
                    Log.e(TAG, "Get vip info failed: stateCode = " + stateCode);
                    notifyFailure();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Get vip info failed: " + e.getMessage());
                notifyFailure();
            } finally {
                // Every path through the try, including the early returns, clears the flag, so the
                // next requestVipInfo can send.
                requesting = false;
            }
        }
    }

    /**
     * Settles lastOpenId, then sends a GET to the user_check_vip_state endpoint with it as the
     * openid query parameter. Returns what doGet returns, or false when the endpoint is not
     * configured or building the request throws.
     */
    private boolean requestVipState(int requestType) {
        // The field is passed in as the argument, so its value from before this call wins over the
        // stored one when both are non-empty.
        checkLastOpenId(lastOpenId);
        Request request = new Request();
        try {
            String url = UrlParamsModel.getHttpUrl("user_check_vip_state");
            if (StringUtil.isEmpty(url)) {
                LogUtil.d(TAG, "requestVipInfo: user api is not config ??????? user_check_vip_state");
                return false;
            }

            Map<String, String> urlParams = new HashMap<>();
            LogUtil.d(TAG, "requestUserInfoWithOpenId: mLastRequestOpenId : " + lastOpenId);
            urlParams.put("openid", lastOpenId);
            url = StringUtil.appendUri(url, urlParams);
            LogUtil.d(TAG, "requestUserInfoWithOpenId: url : " + url);
            request.setUrl(url);
            request.setRequestType(requestType);
            request.setOnRequestListener(responseListener);
            request.setHasCacheControl(false);
            request.setRetryCount(1);
            // A failed request may switch hosts using the user_info host key.
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("user_info"));
            List<NameValuePair> head = HttpUtil.getBaseHttpHeader();
            head.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(head);
            return HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            LogUtil.e(TAG, "get user info with openid error: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Picks the openid for the next vip-state request. It starts from the stored
     * key_expired_open_id, which defaults to the current account's openid, and takes the current
     * openid when the login has expired. A non-empty argument overrides the result: stored "A"
     * with argument "B" gives "B", and an empty result with argument "B" gives "B". An empty
     * argument keeps the stored value.
     */
    private void checkLastOpenId(String mOpenId) {
        lastOpenId = SerializeUtils.getDefaultInstance().readString(
                "key_expired_open_id", VideoAccountCenter.getOpenId());

        if (VideoAccountCenter.isLoginExpired()) {
            lastOpenId = VideoAccountCenter.getOpenId();
        }

        if (StringUtil.isEmpty(lastOpenId)) {
            lastOpenId = SerializeUtils.getDefaultInstance().readString(
                    "key_expired_open_id", VideoAccountCenter.getOpenId());
        }


        if (StringUtil.isEmpty(lastOpenId)) {
            LogUtil.e(TAG, "checkLastOpenId -> LastRequestOpenId 为空.");
            if (StringUtil.isEmpty(mOpenId)) {
                LogUtil.e(TAG, "checkLastOpenId -> LastRequestOpenId 和 openId都为空.");
            } else {
                lastOpenId = mOpenId;
            }
        } else {

            if (StringUtil.isEmpty(mOpenId)) {
                LogUtil.e(TAG, "checkLastOpenId -> 仅 openId 为空.");
            } else {
                boolean result = lastOpenId.equals(mOpenId);
                LogUtil.d(TAG, "checkLastOpenId: result = " + result);
                if (!result) {
                    lastOpenId = mOpenId;
                    LogHelper.appendLog(LogHelper.builder("checkLastOpenId: update last openId = "),
                            lastOpenId, TAG);
                }
            }
        }

        LogHelper.appendLog(LogHelper.concat("checkLastOpenId: openId = ", mOpenId, ", "
                + "lastLoginOpenId: "), lastOpenId, TAG);
    }

    /**
     * No reply came for the user-info or vip-state request of openId: the waiting listeners get
     * the same failure answers as a failed reply (retry, not vip).
     */
    void onUserInfoFailed(String openId) {
        LogUtil.e(TAG, "user info request failed, openId: " + openId);
        if (lastUserInfoView != null) {
            lastUserInfoView.onRetry();
        }
        if (accountListener != null) {
            accountListener.onVipState(0);
        }
    }

    /**
     * The callback is stored before the request is sent, so the vip-state reply can reach it.
     */
    @Override
    public void setUserInfoListener(LastUserInfoView.UserInfoCallback infoView) {
        lastUserInfoView = infoView;
        requestVipState(3);
    }

    @Override
    public void checkVipState() {
        // Same request as setUserInfoListener, with request type 2 instead of 3.
        requestVipState(2);
    }

    @Override
    public void updateUserInfo(UserInfo2 userInfo2) {
        // A new login clears the logout state, so the getters return data again and requestVipInfo
        // sends.
        loggedOut = false;
        this.userInfo = userInfo2;
        cacheUserInfo(userInfo2);

        // A new login resets the counter; login sets it to 0 or 3 depending on the logout type.
        SerializeUtils.getDefaultInstance().writeInt("expire_window_show_count", 0);
    }

    @Override
    public void requestVipInfo(AccountCallback callback, String source) {
        if (loggedOut) {
            Log.d(TAG, "refreshVipInfo: already logout do nothing ....");
            return;
        }

        // The callback is replaced even when no request is sent below, so a later reply or failure
        // goes to the newest caller.
        refreshCallback = callback;

        // With no own user info, valid info from defaultAccount is taken over and cached, and
        // defaultAccount.login(0) is called before the vip request.
        if (userInfo == null) {
            UserInfo2 ui2 = defaultAccount.getUserInfo();
            if (isUserInfoValid(ui2)) {
                userInfo = ui2;
                cacheUserInfo(ui2);
                defaultAccount.login(0);
            }
        }

        // The flag is tested and set while holding the lock that onResponse also takes, so a reply
        // handled on another thread cannot clear it before it is set.
        synchronized (lock) {
            if (requesting) {
                Log.d(TAG, "refreshVipInfo: is requesting account info, do nothing.");
                return;
            }

            // Stored vip credentials win over the user info's; when neither is present and valid,
            // nothing is sent and the callback is not told.
            if (vipInfo != null) {
                if (requestVipInfo(vipInfo.openId, vipInfo.accessToken, vipInfo.alvilinToken,
                        source)) {
                    requesting = true;
                } else {
                    notifyFailure();
                    requesting = false;
                }
            } else if (isUserInfoValid(userInfo)) {
                if (requestVipInfo(userInfo.openId, userInfo.accessToken,
                        userInfo.alvilinToken, source)) {
                    requesting = true;
                } else {
                    notifyFailure();
                    requesting = false;
                }
            }
        }
    }

    /**
     * Only openId and accessToken are checked, so the migrated "temp" placeholders count as valid.
     */
    private boolean isUserInfoValid(UserInfo2 userInfo) {
        return userInfo != null && StringUtil.isNotEmpty(userInfo.openId)
                && StringUtil.isNotEmpty(userInfo.accessToken);
    }

    @Override
    public void refreshVipInfo() {
        // Only drops the listener set by addVipCheckListener; no request is made.
        accountListener = null;
    }

    @Override
    public VipInfo getVipInfo() {
        if (loggedOut) {
            return null;
        }

        // Without user info, even a stored vipInfo is not returned.
        if (userInfo == null) {
            return null;
        }
        if (vipInfo != null) {
            return vipInfo;
        } else if (2 == userInfo.loginType) {
            return SerializeUtils.getDefaultInstance().read("alvilin_vip_info_cache_new", VipInfo.class);
        } else {
            return defaultAccount.getVipInfo();
        }
    }

    private void cacheUserInfo(UserInfo2 info) {
        SerializeUtils.getDefaultInstance().write("alvilin_user_info_cache_new", info);
    }

    /**
     * The openid is kept in memory and in key_expired_open_id, where checkLastOpenId reads it
     * back.
     */
    private void updateCacheOpenId(String openId) {
        lastOpenId = openId;
        LogUtil.d(TAG, LogHelper.builder("update cacheOpenId: ").append(lastOpenId).toString());
        SerializeUtils.getDefaultInstance().writeString("key_expired_open_id", lastOpenId);
    }

    /**
     * Sends the vip request whose reply goes to onResponse and returns true only when doPost or
     * doGet accepts it. An unconfigured endpoint or an exception gives false, and the caller then
     * reports a failure.
     */
    private boolean requestVipInfo(String openId, String accessToken, String alvilinToken, String source) {
        if (userInfo == null) {
            LogUtil.d(TAG, "get user info failed, no avatar, no nickname.");
        }

        lastOpenId = openId;

        Log.d(TAG, LogHelper.builder("requestVipInfo: openId = ").append(lastOpenId).toString());

        boolean result = false;
        // loginType 1 on a supported device uses a JSON POST to qq_app_user_info. Every other
        // case, including missing user info, uses the GET built by buildVipUrl.
        if (AccountUtil.isSupported() && userInfo != null && 1 == userInfo.loginType) {
            String nickname = userInfo.nickName;
            String avatar = userInfo.avatar;
            JSONObject param = new JSONObject();
            try {
                param.put("openid", openId);
                param.put("accesstoken", accessToken);
                param.put("nickname", nickname);
                param.put("avatar", avatar);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = new Request();
            try {
                String url = UrlParamsModel.getHttpUrl("qq_app_user_info");
                if (StringUtil.isEmpty(url)) {
                    Log.d(TAG, "requestVipInfo: user api is not config ??????? ");
                } else {
                    Map<String, String> params = new HashMap<>();
                    // On this path only the device parameters go in the query; the credentials
                    // travel in the body.
                    addDeviceParams(params);
                    url = StringUtil.appendUri(url, params);
                    request.setUrl(url);

                    List<NameValuePair> header = new ArrayList<>();
                    header.add(new BasicNameValuePair("Content-Type",
                            "application/json"));
                    request.addHttpHead(header);
                    request.setPostEntity(new StringEntity(param.toString(), "utf-8"));
                    request.setOnRequestListener(this);
                    LogUtil.d(TAG, "MobileVIP api: " + url);
                    result = HttpConnectManager.getInstance().doPost(request);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Request request = new Request();

            try {
                // buildVipUrl reads userInfo.loginType, so with no user info it throws here and
                // the catch makes the result false.
                String url = buildVipUrl(openId, accessToken, alvilinToken, source);
                if (StringUtil.isEmpty(url)) {
                    Log.d(TAG, "requestVipInfo: user api is not config ??????? ");
                } else {
                    request.setUrl(url);
                    request.setRequestType(1);
                    request.setOnRequestListener(this);
                    request.setHasCacheControl(false);
                    request.setRetryCount(1);
                    request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("user_info"));
                    List<NameValuePair> head = HttpUtil.getBaseHttpHeader();
                    head.add(new BasicNameValuePair("Content-Type", "application/json"));
                    request.setHttpHead(head);
                    // The query carries tokens, so only the part before it is logged.
                    int queryStart = url.indexOf('?');
                    Log.d(TAG, "requestVipInfo: url : " + (queryStart < 0 ? url : url.substring(0, queryStart)));
                    result = HttpConnectManager.getInstance().doGet(request);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.d(TAG, "Request vip info result: " + result);
        return result;
    }

    /**
     * Despite the name, this ends the session: it sets loggedOut, clears the in-memory and cached
     * user and vip info, drops the refresh callback and passes the type to defaultAccount.
     */
    @Override
    public void login(int type) {
        LogHelper.logInt("Account logout, type = ", type, TAG);
        loggedOut = true;
        if (userInfo != null) {
            // The openid is saved before the user info is cleared, so a later vip-state check can
            // still use it.
            updateCacheOpenId(userInfo.openId);
        }
        userInfo = null;
        vipInfo = null;
        refreshCallback = null;
        SerializeUtils.getDefaultInstance().remove("alvilin_user_info_cache_new");
        SerializeUtils.getDefaultInstance().remove("alvilin_vip_info_cache_new");
        defaultAccount.login(type);
        // Type -1 sets the counter to 3; every other type sets it to 0.
        if (type == -1) {
            SerializeUtils.getDefaultInstance().writeInt("expire_window_show_count", 3);
        } else {
            SerializeUtils.getDefaultInstance().writeInt("expire_window_show_count", 0);
        }
        // Each logout writes the full call stack to the debug log.
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        try {
            for (int i = 0; i < traceElements.length; i++) {
                Log.d(TAG, "Logout [" + i + "] : " + traceElements[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setExpireCallback(ExpireCallback callback) {
        expireCallback = callback;
    }

    @Override
    public void addVipCheckListener(AccountListener listener) {
        accountListener = listener;
    }

    /**
     * Cancels a pending vip request and clears requesting so the next requestVipInfo can send; the
     * user and vip info are kept.
     */
    @Override
    public void logout(String reason) {
        HttpConnectManager.getInstance().cancelGetVipInfoRequest();
        LogUtil.d(TAG, "reason: " + reason);
        // The flag is changed here without taking the lock.
        if (requesting) {
            requesting = false;
            LogUtil.d(TAG, "Reset requesting flag: false.");
        }
    }

    /**
     * Returns null when the chosen endpoint is not configured or the URI cannot be built; the
     * caller then sends nothing. For loginType 1 the query has six parameters: openid,
     * accessToken, source, alvilinToken, deviceid and guid.
     */
    private String buildVipUrl(String openId, String accessToken, String alvilinToken, String source) {
        Map<String, String> params = new HashMap<>();
        String url;
        // WeChat accounts send only alvilinToken and device params. Other accounts also send openid,
        // accessToken and source.
        if (2 == userInfo.loginType) {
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
            params.put("source", source);
        }
        params.put("alvilinToken", alvilinToken);

        addDeviceParams(params);
        try {
            return StringUtil.appendUri(url, params);
        } catch (URISyntaxException e) {
            Log.e(TAG, "url params error.");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds the device id and guid to the given map and returns that same map.
     */
    private Map<String, String> addDeviceParams(Map<String, String> params) {
        params.put("deviceid", AccountApi.getUuid(ApplicationInfo.getContext()));
        params.put("guid", TencentMedia.getGuid());
        return params;
    }
}
