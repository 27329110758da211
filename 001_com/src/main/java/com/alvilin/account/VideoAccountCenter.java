/*
 * Static entry point for account state. A single AccountManager2, built in the static block,
 * answers user and vip queries. This class adds the login flow, vip info requests, charge
 * callbacks and observer notification. A vip request goes to the manager with vipInfoCallback;
 * VipInfoResultListener then notifies accountObservers on success, or retries through the
 * main-looper handler on failure, counting attempts in vipInfoRetryCount. Login results reach the
 * observers through notifyLoginResult, and charge events also reach the single ChargeCallback.
 * Many public methods are aliases of others; for example, isLoggedIn and hasLoginUser both return
 * isLoginExpired.
 */
package com.alvilin.account;

import com.alvilin.livevideo.R;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import shared.util.text.helper.LogHelper;
import app.time.TimeService;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.launcher.VipWebViewActivity;
import com.alvilin.launcher.widget.LastUserInfoView;
import com.alvilin.media.tencent.TencentMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class VideoAccountCenter {
    /**
     * Message codes handled by AccountMessageHandler: a delayed vip retry, and a wait for the
     * media SDK before login.
     */
    static final int MSG_GET_VIP_INFO = 1;
    static final int MSG_LOGOUT = 2;
    static final String TAG = "VideoAccountCenter";
    /**
     * Persisted date of the last successful vip update. VipInfoResultListener writes it and
     * refreshDailyVipInfo reads it.
     */
    static final String LAST_VIP_INFO_UPDATE_DATE_KEY = "vip_info_last_update_date";
    /**
     * Callback set on the account manager, notified when the login expires.
     */
    private static final ExpireCallback expireCallback = new LoginExpireListener();
    /**
     * Receives every vip result, both for requests made here and for the handler's retries.
     */
    static final AccountCallback vipInfoCallback = new VipInfoResultListener();
    /**
     * Account change listener
     */
    static final ArrayList<UserInfoChangeListener> accountObservers = new ArrayList();
    /**
     * Assigned once in the static block. Every accessor here dereferences it.
     */
    static AccountManager2 accountManager = null;
    /**
     * Bound to the main looper, so retries and the posted expiry tasks run on the main thread.
     */
    static final Handler handler = new AccountMessageHandler(Looper.getMainLooper());
    /**
     * Charge business listener.
     */
    private static ChargeCallback chargeCallback;
    /**
     * Number of failed vip info requests in a row.
     */
    static int vipInfoRetryCount = 0;
    /**
     * Login source label for statistics. The pay-page starters set it, and onChargeLogin reports
     * it and restores the default.
     */
    public static String loginEntry = "付费时";

	static {
        accountManager = new AccountManager();
        // onGiftVipGranted sets the expiry callback again after replacing the user info.
        accountManager.setExpireCallback(expireCallback);
    }

    public static void checkUserVip() {
        LogUtil.d(TAG, "Check user vip state with user id.");
        accountManager.checkVipState();
    }

    /**
     * Falls back to "" only when there is no user; otherwise the user's field is returned as
     * stored. getOpenId and getUserName follow the same pattern.
     */
    public static String getAccessToken() {
        String accessToken = "";
        UserInfo2 userInfo = getUserInfo();
        if (userInfo != null) {
            return userInfo.accessToken;
        }
        return accessToken;
    }

    /**
     * The signed-in account's token on the app's account servers; "" when nobody is signed in.
     */
    public static String getToken() {
        UserInfo2 userInfo = getUserInfo();
        return userInfo != null && userInfo.alvilinToken != null ? userInfo.alvilinToken : "";
    }

    public static String getAppId() {
        return "YOUR_QQ_APP_ID";
    }

    /**
     * With no user, the type defaults to 1.
     */
    public static int getAccountType() {
        UserInfo2 userInfo = getUserInfo();
        if (userInfo != null) {
            return userInfo.loginType;
        }
        return 1;
    }

    public static String getOpenId() {
        String openId = "";
        UserInfo2 userInfo = getUserInfo();
        if (userInfo != null) {
            return userInfo.openId;
        }
        return openId;
    }

    public static String getUserName() {
        String userName = "";
        UserInfo2 userInfo = getUserInfo();
        if (userInfo != null) {
            return userInfo.nickName;
        }
        return userName;
    }

    public static UserInfo2 getUserInfo() {
        return accountManager.getUserInfo();
    }

    public static UserInfo2 getAccountInfo() {
        return getUserInfo();
    }

    public static VipInfo getVipInfo() {
        return accountManager.getVipInfo();
    }

    public static String getWxAppId() {
        return "YOUR_WX_APP_ID";
    }

    /**
     * Unlike the string getters above, returns null rather than "" when nobody is signed in.
     */
    public static String getSessionKey() {
        UserInfo2 userInfo = getUserInfo();
        if (userInfo != null) {
            return userInfo.vuSession;
        }
        return null;
    }

    public static String getUserAvatar() {
        UserInfo2 userInfo = getUserInfo();
        if (userInfo != null) {
            return userInfo.avatar;
        }
        return null;
    }

    /**
     * Only in the main process with a valid login: reports the daily login event and starts a vip
     * request.
     */
    public static void initVipState() {
        try {
            if (isLoginExpired()) {
                AccountStatistics.reportLoginEvent();
                requestVipInfo("init_user_info");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Judging whether login status is in effect
     * @return true if logged in.
     */
    public static boolean isLoginExpired() {
        try {
            // Other processes always get false here, so every vip check built on this method
            // returns false there too.
            if (!ApplicationInfo.isMainProcess()) {
                return false;
            }
            UserInfo2 userInfo = getUserInfo();
            if (userInfo != null) {
                LogUtil.t(TAG, "isLoginExpired: " + userInfo.loginExpired);
                return !userInfo.loginExpired;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also false when reading the user info throws.
        return false;
    }

    /**
     * Judging whether the user effectively logs in the state of vip account.
     * @return vip account state.
     */
    public static boolean isVipAccount2() {
        boolean z = false;
        // Vip here means the user info's globalUserVip equals 1, not the VipInfo object.
        if (isLoginExpired()) {
            UserInfo2 userInfo = getUserInfo();
            if (userInfo != null && userInfo.globalUserVip == 1) {
                z = true;
            }
        }
        return z;
    }

    /**
     * Judging user vip state and expiration time.
     * @return Returns whether vip is valid or not.
     */
    public static boolean hasVipTime() {
        boolean z = false;
        if (isLoginExpired()) {
            VipInfo vipInfo = getVipInfo();
            if (!(vipInfo == null || vipInfo.isVip == 1 || vipInfo.vipEndTime <= 0)) {
                z = true;
            }
        }
        return z;
    }

    /**
     * Requests the vip info again when it was last updated on another day.
     */
    public static void refreshDailyVipInfo() {
        // The stored date is written only after a successful update. After a failed request this
        // check stays true, so the next call requests again.
        if (StringUtil.isNotEquals(AccountUtils.formatDate(TimeService.getTime()),
                SerializeUtils.getDefaultInstance().read(LAST_VIP_INFO_UPDATE_DATE_KEY, String.class))) {
            requestVipInfo("normal");
        }
    }

    public static void removeAccountObserver(UserInfoChangeListener listener) {
        // Removal uses equals, matching the duplicate check in addAccountObserver.
        accountObservers.remove(listener);
    }

    public static void onChargePay() {
        // The request only starts here. Its result arrives later through vipInfoCallback, after
        // onPay has already run.
        requestVipInfo("charge");
        LogUtil.d(TAG, "charge pay >>>>>");
        if (chargeCallback != null) {
            chargeCallback.onPay();
        }
    }

    public static void onChargePlay() {
        LogUtil.d(TAG, "charge OnPlay");
        // Any exception, including one thrown by the callback, is caught and printed.
        try {
            requestVipInfo("charge");
            TencentMedia.clearChargeVideoInfo();
            if (chargeCallback != null) {
                chargeCallback.onPlay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getLoginType() {
        return getAccountType();
    }

    public static boolean isLoggedIn() {
        return isLoginExpired();
    }

    public static boolean hasLoginUser() {
        return isLoginExpired();
    }

    /**
     * Keeps the signed-in user (as onGiftVipGranted does), or signs out when userInfo is null (as
     * loginAccount does).
     */
    public static void setUserInfo(UserInfo2 userInfo, int entry) {
        if (userInfo == null) {
            loginAccount(entry);
        } else {
            onGiftVipGranted(userInfo, entry);
        }
    }

    /**
     * Runs an account action by name, e.g. "check_wechat_vip": the vip info is requested again
     * with the action as its entrance.
     */
    public static void performAction(String action) {
        requestVipInfo(action);
    }

    public static boolean isVip() {
        return isVipAccount2();
    }

    /**
     * 1 for a vip account, else 0.
     */
    public static int getVipInfoSimpleFlag() {
        return isVipAccount2() ? 1 : 0;
    }

    public static void notifyPaySuccess() {
        onChargePay();
    }

    public static void notifyProgramPaid() {
        onChargePlay();
    }

    public static void setLoginState(boolean isSuccess, int from) {
        onChargeLogin(isSuccess, from);
    }

    public static void refreshAccount(String entrance) {
        requestVipInfo(entrance);
    }

    public static void markForceUpdate(String entrance) {
        requestVipInfo(entrance);
    }

    public static void openVipCharge(Context context, String entrance) {
        startPayPage(context, entrance);
    }

    public static void refreshVipInfo() {
        accountManager.refreshVipInfo();
    }

    public static void removeChargeCallback(ChargeCallback listener) {
        // Clears the callback only if it is the current one, so an owner removing itself cannot
        // drop a callback that someone else set later.
        if (chargeCallback != null && chargeCallback.equals(listener)) {
            chargeCallback = null;
        }
    }

    /**
     * Tencent Vip Login Processing
     */
    public static void loginAccount(int entry) {
        // Without the media SDK: shows a waiting toast, reports a failed login to the observers
        // and posts MSG_LOGOUT. AccountMessageHandler re-checks every 10 s and then calls this
        // method with entry 1.
        if (!TencentMedia.isMediaInited()) {
            LogUtil.e(TAG, "video account sdk not init");
            View inflate = LayoutInflater.from(ApplicationInfo.getContext()).inflate(R.layout.alvilin_toast, null);
            ((TextView) inflate).setText("信息获取中，请稍候...");
            Toast toast = new Toast(ApplicationInfo.getContext());
            // Gravity 48 is Gravity.TOP and duration 0 is Toast.LENGTH_SHORT.
            toast.setGravity(48, 0, 12);
            toast.setDuration(0);
            toast.setView(inflate);
            toast.show();
            notifyLoginResult(false, entry);
            handler.sendEmptyMessage(MSG_LOGOUT);
            return;
        }
        accountManager.login(entry);
        // The logout statistic is sent at most once a day, and the observers are told isComplete
        // false.
        AccountStatistics.reportLogout();
        notifyLoginResult(false, entry);
    }

    public static void onChargeLogin(boolean isSuccess, int from) {
        LogUtil.d(TAG, "charge OnLogin");
        // Observers always get true here; only chargeCallback receives isSuccess.
        requestVipInfo("charge");
        notifyLoginResult(true, from);
        AccountStatistics.reportLogin(loginEntry);
        // Restored so that a later login is not reported under this entry.
        loginEntry = "付费时";
        if (chargeCallback != null) {
            chargeCallback.onLogin(isSuccess);
        }
    }

    public static void setUserInfoListener(LastUserInfoView.UserInfoCallback callback) {
        accountManager.setUserInfoListener(callback);
    }

    /**
     * Add the status change listener.
     * @param listener observer notified of login results and vip info changes.
     */
    public static void addAccountObserver(UserInfoChangeListener listener) {
        // Duplicates, compared by equals, are ignored. A null listener can be added, but
        // notifications skip it.
        if (!accountObservers.contains(listener)) {
            accountObservers.add(listener);
        }
    }

    public static void setChargeCallback(ChargeCallback listener) {
        chargeCallback = listener;
    }

    public static void addVipCheckListener(AccountListener listener) {
        // A null listener is logged and not passed on.
        if (listener != null) {
            accountManager.addVipCheckListener(listener);
            LogUtil.d(TAG, "Add vip check listener: " + listener.toString());
            return;
        }
        LogUtil.e(TAG, "Vip check listener is null, add failed.");
    }

    /**
     * Notifies the account observers of the login result.
     * @param isComplete whether the login completed
     * @param type request type
     */
    private static void notifyLoginResult(boolean isComplete, int type) {
        // Clears the charge video info before every notification, for either result.
        TencentMedia.clearChargeVideoInfo();
        if (!CollectionUtil.isEmpty(accountObservers)) {
            // One try wraps the whole loop, so an exception from one observer stops the remaining
            // observers from being called.
            try {
                Collections.reverse(accountObservers);
                Iterator it = accountObservers.iterator();
                while (it.hasNext()) {
                    UserInfoChangeListener listener = (UserInfoChangeListener) it.next();
                    if (listener != null) {
                        listener.onLoginResult(isComplete, type);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The vip live-user statistic is tried only after a completed login, and it is sent at
        // most once a day.
        if (isComplete) {
            AccountStatistics.reportVipLiveUser();
        }
    }

    public static boolean isProgramNeedBuy(boolean sourceIsVip) {
        Log.d("ZoneVideo", "zoneProgramNeedBuy: sourceIsVip = " + sourceIsVip + " , isVipAccount() = " + isVipAccount2());
        // A program needs buying only when its source is vip and the user is not a vip account.
        return sourceIsVip && !isVipAccount2();
    }

    public static boolean containsVipFlag(List<Integer> flags) {
        // A null list gives false; the value 1 marks vip.
        return flags != null && flags.contains(Integer.valueOf(1));
    }

    public static void startPayPage(Context context, String entrance) {
        loginEntry = "付费时";
        VipWebViewActivity.intentPay(context, entrance, 0);
    }

    public static void startProgramPay(Context context, String userType, int isFree, Video video) {
        // A null video does nothing and leaves loginEntry unchanged. Otherwise loginEntry gets a
        // separate label for logins started from a program's pay page.
        if (video != null) {
            loginEntry = "播放前";
            AccountStatistics.reportProgramCharge(video);
            VipWebViewActivity.intentPayForProgram(context, video, userType, isFree);
        }
    }

    public static void onGiftVipGranted(UserInfo2 userInfo, int entry) {
        // Null userInfo does nothing.
        if (userInfo != null) {
            try {
                accountManager.updateUserInfo(userInfo);
                accountManager.setExpireCallback(expireCallback);
                notifyLoginResult(true, entry);
                AccountStatistics.reportLogin("赠送会员");
                Log.d(TAG, "LOGIN_EXPIRED state reset.");
                // Clears the flag that LoginExpireListener.saveLoginExpiredState sets, once the
                // new user is in place.
                SerializeUtils.getDefaultInstance().writeBoolean("key_login_expired", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a new vip information request.
     */
    public static void requestVipInfo(String entrance) {
        try {
            if (accountManager != null) {
                accountManager.logout("VipAccountActivity finish.");
            } else {
                LogUtil.e(TAG, "Account object is null.");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "cancelGetVipInfo error, msg: " + e.getMessage());
        }
        String str = TAG;
        LogHelper.log("start do get vip info. ", entrance, str);
        // Restarts the failure count so this request gets up to three attempts. The handler's
        // retries call the manager directly so that the count is kept.
        vipInfoRetryCount = 0;
        accountManager.requestVipInfo(vipInfoCallback, entrance);
    }
}
