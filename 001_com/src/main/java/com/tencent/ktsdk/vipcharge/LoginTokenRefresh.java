/*
 * Periodically refreshes the stored login access token for accounts whose login type is "qq" or
 * "wx". StartLoginTokenRefresh resolves the login type and loads the schedule from per-type
 * defaults and the "token_refresh_cfg" common config. It then posts a shared runnable on a handler
 * bound to the SDK's common handler thread, and each run calls refreshToken and reposts itself.
 * refreshToken asks the authrefresh endpoint for a token and saves a changed one. On ret -1 it
 * schedules a limited number of retries; on any other nonzero ret it stops the schedule, deletes
 * the account and notifies the login-expire listener. All state is static and shared, and
 * StopLoginTokenRefresh clears the handler queue so pending runs and retries are dropped.
 */
package com.tencent.ktsdk.vipcharge;


import android.os.Handler;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonCookie;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.report.AllLocalConfigMng;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTokenRefresh {
    private static final String TAG = LoginTokenRefresh.class.getSimpleName();
    private static String URL_PATH_TOKEN_REFRESH = "/i-tvbin/login/authrefresh?";
    /**
     * Computed once at class initialization from UrlConstants.getDomain(), so a later change of
     * domain does not reach this URL.
     */
    private static String URL_TOKEN_REFRESH = "http://" + UrlConstants.getDomain() + URL_PATH_TOKEN_REFRESH;

    private static Handler mRefreshHandler = null;
    private static Runnable mLoginTokenRefreshRunnable = null;
    /**
     * Minutes between scheduled refreshes; the runnable multiplies it by 60*1000, and a value of 0
     * or below stops the runnable from reposting itself.
     */
    private static int mLoginTokenRefreshPeriod = 0;
    /**
     * Upper bound on mReTryNum; once the consecutive network-error count exceeds it, no more
     * retries are posted until a success resets the count.
     */
    private static int mMaxReTryNum = 0;
    /**
     * Minutes between retries after a ret of -1; 0 or below posts no retry.
     */
    private static int mRetryInterval = 0;

    /**
     * Defaults in minutes: 23*60 = 1380 minutes (23 hours) for qq and 100 minutes for wx; keys in
     * token_refresh_cfg override them.
     */
    private static int PERIOD_TOKEN_REFRESH_QQ_DEFAULT = 23 * 60;
    private static int MAX_NUM_RETRY_QQ_DEFAULT = 1;
    private static int RETRY_INTERVAL_QQ_DEFAULT = 2;
    private static int PERIOD_TOKEN_REFRESH_WX_DEFAULT = 100;
    private static int MAX_NUM_RETRY_WX_DEFAULT = 5;
    private static int RETRY_INTERVAL_WX_DEFAULT = 2;
    /**
     * Delay in milliseconds before the first refresh after a start.
     */
    private static int mStartDelayTime = 2 * 1000;
    private static String mLoginType = "";
    /**
     * True from a completed start until stop; makes repeated starts no-ops so only one runnable
     * chain is scheduled.
     */
    private static boolean mIsChecking = false;
    /**
     * Consecutive network-error count, reset to 0 by any response whose ret is 0.
     */
    private static int mReTryNum = 0;

    /**
     * The login type is checked first because getTokenRefreshPeriod picks its defaults and config
     * keys from mLoginType; an unsupported type leaves nothing scheduled and mIsChecking false.
     */
    public synchronized static void StartLoginTokenRefresh() {
        if (!isSupportLoginType()) {
            return;
        }

        if (mIsChecking) {
            TVCommonLog.i(TAG, "### StartLoginTokenRefresh is checking return.");
            return;
        }
        if (null == mRefreshHandler) {
            mRefreshHandler = new Handler(TvTencentSdk.getmInstance().getCommonHandlerThread().getLooper());
        }
        if (null == mLoginTokenRefreshRunnable) {
            mLoginTokenRefreshRunnable = new TokenRefreshRunnable();
        }
        // Reloaded on every start, so config changes apply from the next start.
        getTokenRefreshPeriod();
        mRefreshHandler.postDelayed(mLoginTokenRefreshRunnable, mStartDelayTime);
        mIsChecking = true;
        TVCommonLog.i(TAG, "### StartLoginTokenRefresh");
    }

    /**
     * Synchronized with start; it is also reached from refreshToken on the handler thread when the
     * server rejects the login.
     */
    public synchronized static void StopLoginTokenRefresh() {
        if (!mIsChecking) {
            TVCommonLog.i(TAG, "### StopLoginTokenRefresh is stop return.");
            return;
        }
        if (mRefreshHandler != null) {
            // drop pending refresh and retry tasks so they cannot outlive this session
            mRefreshHandler.removeCallbacksAndMessages(null);
            // Nulling the handler also ends the running chain, because TokenRefreshRunnable and
            // the retry path check it before posting again.
            mRefreshHandler = null;
        }
        if (mLoginTokenRefreshRunnable != null) {
            mLoginTokenRefreshRunnable = null;
        }
        mIsChecking = false;
        TVCommonLog.i(TAG, "### StopLoginTokenRefresh");
    }

    /**
     * Fills period, retry count and interval from the defaults for mLoginType, then overrides each
     * field present in the config JSON. For example, {"wx_refresh":30} gives wx a 30-minute period
     * with the default 5 retries every 2 minutes. If getInt fails partway, fields set before the
     * failure keep their config values.
     */
    private static void getTokenRefreshPeriod() {
        if (mLoginType.equalsIgnoreCase("qq")) {
            mLoginTokenRefreshPeriod = PERIOD_TOKEN_REFRESH_QQ_DEFAULT;
            mMaxReTryNum = MAX_NUM_RETRY_QQ_DEFAULT;
            mRetryInterval = RETRY_INTERVAL_QQ_DEFAULT;
        } else if (mLoginType.equalsIgnoreCase("wx")) {
            mLoginTokenRefreshPeriod = PERIOD_TOKEN_REFRESH_WX_DEFAULT;
            mMaxReTryNum = MAX_NUM_RETRY_WX_DEFAULT;
            mRetryInterval = RETRY_INTERVAL_WX_DEFAULT;
        }
        String cfgStr = AllLocalConfigMng.getCommonCfg("token_refresh_cfg");
        if (!TextUtils.isEmpty(cfgStr)) {
            try {
                JSONObject json = new JSONObject(cfgStr);
                if (mLoginType.equalsIgnoreCase("qq")) {
                    if (json.has("qq_refresh")) {
                        mLoginTokenRefreshPeriod = json.getInt("qq_refresh");
                    }
                    if (json.has("qq_retry_num")) {
                        mMaxReTryNum = json.getInt("qq_retry_num");
                    }
                    if (json.has("qq_retry_interval")) {
                        mRetryInterval = json.getInt("qq_retry_interval");
                    }
                } else if (mLoginType.equalsIgnoreCase("wx")) {
                    if (json.has("wx_refresh")) {
                        mLoginTokenRefreshPeriod = json.getInt("wx_refresh");
                    }
                    if (json.has("wx_retry_num")) {
                        mMaxReTryNum = json.getInt("wx_retry_num");
                    }
                    if (json.has("wx_retry_interval")) {
                        mRetryInterval = json.getInt("wx_retry_interval");
                    }
                }
            } catch (JSONException e) {
                TVCommonLog.e(TAG, "get tokenRefreshCfg err:" + e.toString());
            }
        }
        TVCommonLog.i(TAG, "### getTokenRefreshPeriod logType:" + mLoginType + ", refreshPeriod:" + mLoginTokenRefreshPeriod
                + ", retryNum:" + mMaxReTryNum + ", retryInterval:" + mRetryInterval);
    }

    /**
     * Records the stored login type in mLoginType only when it is qq or wx, ignoring case; an
     * exception from the lookup counts as unsupported.
     */
    private static boolean isSupportLoginType() {
        boolean ret = false;
        String loginType = null;
        try {
            loginType = AccountDBHelper.getInstance().getKtLogin();
        } catch (Exception e) {
            TVCommonLog.e(TAG, "get loginType Exception:" + e);
            return ret;
        }
        if (loginType.equalsIgnoreCase("qq") || loginType.equalsIgnoreCase("wx")) {
            mLoginType = loginType;
            ret = true;
        } else {
            TVCommonLog.e(TAG, "get loginType err:" + loginType);
        }
        return ret;
    }

    /**
     * Scheduled body: refreshes once, then reposts itself after the period, e.g. 100 minutes gives
     * 6,000,000 ms. Exceptions from refreshToken are logged so they do not skip the repost.
     */
    private static class TokenRefreshRunnable implements Runnable {
        @Override
        public void run() {
            try {
                refreshToken();
            } catch (Exception e) {
                TVCommonLog.e(TAG, "TokenRefreshRunnable Exception:" + e);
            }
            // mRefreshHandler is null here when refreshToken stopped the refresh on a rejected
            // login, which ends the chain.
            if ((mRefreshHandler != null) && (mLoginTokenRefreshPeriod > 0)) {
                mRefreshHandler.postDelayed(this, mLoginTokenRefreshPeriod * 60 * 1000);
            }
        }
    }

    /**
     * URL_TOKEN_REFRESH already ends with '?', so Q-UA comes first and the guid and licence values
     * follow as returned by the SDK.
     */
    private static String makeTokenRefreshReqUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(URL_TOKEN_REFRESH);
        builder.append("Q-UA=").append(TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
        builder.append("&guid=").append(TvTencentSdk.getmInstance().getGuid());
        builder.append("&licence=").append(TvTencentSdk.getmInstance().getLicense());
        return builder.toString();
    }

    /**
     * Runs on the handler thread. result.ret selects the path: 0 is success, -1 is logged as a
     * network error, and any other value is handled as an expired login. If the body is not JSON
     * or lacks a result object, ret stays 0 and the success path runs with whatever token was
     * parsed.
     */
    private static void refreshToken() {

        String url = makeTokenRefreshReqUrl();
        TVCommonLog.i(TAG, "### refreshToken url: " + url);

        String cookies = CommonCookie.getCommonCookie();
        TVCommonLog.i(TAG, "### refreshToken cookie: " + (TextUtils.isEmpty(cookies) ? "empty" : "set"));

        String rst = VipChargeUtils.connentUrl(url, cookies);
        TVCommonLog.i(TAG, "### refreshToken rst: " + (TextUtils.isEmpty(rst) ? "empty" : "received"));
        int ret = 0;
        int code = 0;
        String msg = "";
        String token = "";
        try {
            JSONObject json = new JSONObject(rst);
            if (json.has("result")) {
                JSONObject result = json.getJSONObject("result");
                ret = result.optInt("ret");
                code = result.optInt("code");
                msg = result.optString("msg");
            }
            if (json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                token = data.optString("access_token");
            }
        } catch (JSONException e) {
            TVCommonLog.e(TAG, "### refreshToken JSONException: " + e);
        }

        // Without an SDK context no result is handled: no token is saved, no retry is posted and
        // no expiry is reported.
        if (TvTencentSdk.getmInstance().getContext() == null) {
            TVCommonLog.e(TAG, "### refreshToken ctx == null return.");
            return;
        }
        if (ret == 0) {
            mReTryNum = 0;
            // Only a non-empty token that differs from the stored one is written back; with no
            // stored account nothing is saved.
            if (!TextUtils.isEmpty(token)) {
                VipchargeInterface.AccountInfo info = AccountDBHelper.getInstance().getAccountInfo();
                if (null != info) {
                    if (!token.equals(info.access_token)) {
                        TVCommonLog.i(TAG, "### refreshToken token refresh.");
                        info.access_token = token;
                        AccountDBHelper.getInstance().saveAccountInfo(info);
                    } else {
                        TVCommonLog.i(TAG, "### refreshToken token same.");
                    }
                }
            }
        } else if (ret == -1) {
            TVCommonLog.i(TAG, "### refreshToken network err mReTryNum:" + mReTryNum);
            // With qq defaults (max 1, interval 2): the first -1 makes mReTryNum 1, which is not
            // above 1, so a retry is posted in 120,000 ms. If that also fails, the count becomes 2
            // and no further retry is posted, while the periodic chain continues.
            mReTryNum++;
            if (mReTryNum > mMaxReTryNum) {
                return;
            }
            if ((mRefreshHandler != null) && (mRetryInterval > 0)) {
                // Posted on the same handler, so StopLoginTokenRefresh's
                // removeCallbacksAndMessages drops this retry too.
                mRefreshHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshToken();
                    }
                }, mRetryInterval * 60 * 1000);
            }
        } else {
            // Stopping first ensures no further run or retry is posted for the account that is
            // deleted next.
            StopLoginTokenRefresh();
            AccountDBHelper.getInstance().deleteAccount();
            notifyLoginExpired(code, msg);
        }
    }

    /**
     * The listener is read from VipchargeInstance at call time; when it is null the expiry goes
     * unreported.
     */
    private static void notifyLoginExpired(int code, String msg) {
        VipchargeInterface.OnLoginExpireListener listener = VipchargeInstance.mOnLoginExpireListener;
        if (listener != null) {
            listener.OnLoginExpire(code, msg);
        }
    }
}
