/*
 * Periodically asks the server whether the stored login is still valid and, once it reports
 * expiry, deletes the account and notifies the expiry listener. StartLoginExpireCheck reads a
 * per-login-type config flag, then posts one shared CheckRunnable on the SDK's common handler
 * thread after the given delay. Each run requests the check URL with the common cookie, parses the
 * result and reposts itself after the configured period while the handler field is still set.
 * StopLoginExpireCheck clears the handler and runnable fields and the checking flag, which ends
 * rescheduling; expiry calls it before deleting the account. All scheduling state is static and
 * the start and stop methods are synchronized on the class.
 */
package com.tencent.ktsdk.vipcharge;


import android.os.Handler;
import android.os.Looper;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonCookie;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.AllLocalConfigMng;
import com.tencent.ktsdk.report.MtaSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录过期检测
 */
public class LoginExpireCheck {
    private static final String TAG = LoginExpireCheck.class.getSimpleName();
    private static boolean mIsChecking = false;
    /**
     * Default period in minutes, used when "login_check_period" is not configured: 24*60 = 1440
     * minutes.
     */
    private static int PERIOD_CHECK_LOGIN_DEFAULT = 24*60; // 24h, in minutes
    private static int mLoginCheckPeriod = 0;
    private static String URL_PATH_CHECK_LOGIN_EXPIRE = "/i-tvbin/login/loginstate?";
    /**
     * Built once when the class loads, so it holds the domain returned at that moment; it ends
     * with '?' so query parameters can be appended directly.
     */
    private static String URL_CHECK_LOGIN_EXPIRE = new StringBuilder().append("http://")
            .append(UrlConstants.getDomain())
            .append(URL_PATH_CHECK_LOGIN_EXPIRE).toString();

    private static Handler mCheckHandler = null;
    private static Runnable mLoginExpireCheckRunnable = null;
    
    public static synchronized void StartLoginExpireCheck(long delay) {
        boolean needcheck = true;
        try {
            String cfg = AllLocalConfigMng.getCommonCfg("login_check_flag");
            if (cfg != null) {
                String ktLogin = AccountDBHelper.getInstance().getKtLogin();
                TVCommonLog.i(TAG, "### StartLoginExpireCheck cfg:" + cfg);
                TVCommonLog.i(TAG, "### StartLoginExpireCheck ktLogin:" + ktLogin);
                JSONObject jsonObject = new JSONObject(cfg);
                // The config maps login types to flags; e.g. {"qq":0} with ktLogin "qq" disables
                // checking, while a missing entry or any non-zero value keeps it on. A config that
                // fails to parse also leaves checking on.
                needcheck = !jsonObject.has(ktLogin) || jsonObject.getInt(ktLogin) != 0;
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "### StartLoginExpireCheck get cfg err:" + e.toString());
        }
        TVCommonLog.i(TAG, "### StartLoginExpireCheck cfg needchek:" + needcheck + ", delayMillis:" + delay);
        if (!needcheck) {
            return;
        }
        
        // Guards against posting a second copy of the runnable while a check cycle is already
        // scheduled.
        if (mIsChecking) {
            TVCommonLog.i(TAG, "### StartLoginExpireCheck is checking return.");
            return;
        }
        
        if (mCheckHandler == null) {
            Looper looper = TvTencentSdk.getmInstance().getCommonHandlerThread().getLooper();
            mCheckHandler = new Handler(looper);
        }
        if (mLoginExpireCheckRunnable == null) {
            mLoginExpireCheckRunnable = new CheckRunnable();
        }
        // The period is read after the first post, but the runnable uses it only when it reposts,
        // so the first run waits the given delay and later runs wait the period.
        mCheckHandler.postDelayed(mLoginExpireCheckRunnable, delay);
        mLoginCheckPeriod = MtaSdkUtils.getIntForKey(null, "login_check_period", PERIOD_CHECK_LOGIN_DEFAULT);
        mIsChecking = true;
        TVCommonLog.i(TAG, "### StartLoginExpireCheck period:" + mLoginCheckPeriod);
    }
    
    public static synchronized void StopLoginExpireCheck() {
        if (!mIsChecking) {
            TVCommonLog.i(TAG, "### StopLoginExpireCheck is stop return.");
            return;
        }
        // Nulling the handler is what stops the cycle: the runnable tests this field before
        // reposting, so a run already posted still executes once but does not schedule another.
        if (mCheckHandler != null) {
            mCheckHandler = null;
        }
        if (mLoginExpireCheckRunnable != null) {
            mLoginExpireCheckRunnable = null;
        }
        mIsChecking = false;
        TVCommonLog.i(TAG, "### StopLoginExpireCheck");
    }
    
    private static class CheckRunnable implements Runnable  {

        @Override
        public void run()
        {
            try {
                // Errors in the check are caught so that a failed request does not stop the
                // periodic rescheduling.
                checkLoginExpire();
            } catch (Throwable e) {
               TVCommonLog.e(TAG, "### CheckRunnable exception:" + e.toString());
            }
            
            if (mCheckHandler != null) {
                // Converts minutes to milliseconds; with the default 1440 minutes this is
                // 1440*60*1000 = 86,400,000 ms, one day.
                mCheckHandler.postDelayed(this, mLoginCheckPeriod*60*1000);
            }
        }
    }
    
    private static void checkLoginExpire() {
        String url = makeCheckRequestUrl();
        TVCommonLog.i(TAG, "### checkLoginExpire url: " + url);
        
        String cookie = CommonCookie.getCommonCookie();
        TVCommonLog.i(TAG, "### checkLoginExpire cookie: " + (cookie == null ? "null" : "***"));
        
        CheckLoginExpireInfo info = new CheckLoginExpireInfo();
        // Stop runs before deletion and notification, which clears mCheckHandler so the enclosing
        // run does not repost after expiry.
        if (checkIsLoginExpired(VipChargeUtils.connentUrl(url, cookie), info)) {
            StopLoginExpireCheck();
            
            // login expired
            
            // delete account
            AccountDBHelper.getInstance().deleteAccount();
            
            // notify login expired
            notifyLoginExpired(info.retCode, info.msgInfo);
        }
    }
    
    private static String makeCheckRequestUrl()
    {
        StringBuilder str = new StringBuilder()
                .append(URL_CHECK_LOGIN_EXPIRE)
                .append("format=json")
                // tvid
                .append("&guid=" + TvTencentSdk.getmInstance().getGuid())
                .append("&Q-UA=" + TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
        return str.toString();
    }
    
    private static void notifyLoginExpired(int retCode, String retMsg) {
        if (VipchargeInstance.mOnLoginExpireListener != null) {
            VipchargeInstance.mOnLoginExpireListener.OnLoginExpire(retCode, retMsg);
        }
    }
    
    /**
     * Returns true only when result.ret parses as non-zero; unparseable or empty responses count
     * as not expired. ret is set before code and msg are read, so a non-zero ret without "code"
     * still reports expiry, with retCode left at 0 and msgInfo null.
     */
    private static boolean checkIsLoginExpired(String loginStr, CheckLoginExpireInfo info) {
        boolean ret = false;
        try {
            TVCommonLog.i(TAG, "getCheckInfo: " + loginStr);
            JSONObject obj = new JSONObject(loginStr);
            obj = obj.getJSONObject("result");
            int retCode = obj.getInt("ret");
            if (retCode != 0) {
                ret = true;
                if (info != null) {
                    info.retCode = obj.getInt("code");
                    info.msgInfo = obj.getString("msg");
                }
            }
        }
        catch (JSONException e) {
            TVCommonLog.i(TAG, "JSONException: " + e.getMessage());
        }
        catch (Exception e) {
            TVCommonLog.i(TAG, "Exception: " + e.getMessage());
        }
        return ret;
    }
    
    /**
     * Carries the server's code and message from the response parser to notifyLoginExpired.
     */
    private static class CheckLoginExpireInfo {
        public int retCode;
        public String msgInfo;
    }
}
