/*
 * Implements the vip-charge interface for callers of the SDK. Charge, login and web requests
 * become Intents that start ChargeForMultiVIPActivity or LoginActivity. Before each launch, the
 * caller's listener is stored statically on that activity class so the activity can report back.
 * Account reads and writes go through AccountDBHelper, and a successful save or a logout also
 * clears the play manager's charge-video info. Vip, voucher, coupon, record and token queries
 * check login and network on the calling thread, then fetch a built URL on the SDK's shared
 * executor and call the listener from that worker thread. Several entry points return early unless
 * VipChargeInfConfig's flag is "1".
 */
package com.tencent.ktsdk.vipcharge;


import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonCookie;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.report.AllLocalConfigMng;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold no state of their own: the init flag and all listeners are static, so every
 * instance shares them.
 */
public class VipchargeInstance implements VipchargeInterface {
    /**
     * Public and not final; getVersion returns whatever value this holds at the time of the call.
     */
    public static String VIPCHARGE_VER = "V2.0.4";
    private static final String TAG = "VipchargeInstance";

    public VipchargeInstance() {
    }

    /**
     * Set only by a successful initVipcharge and never cleared in this class, so later calls
     * return true without looking at their arguments.
     */
    private static boolean mIsInit = false;
    /**
     * These two values are what getChargeSence puts into the "from" extra of the charge Intent.
     */
    public static final int CHARGE_FROM_CH = 200;// 手tv会员中心充值渠道
    public static final int CHARGE_FROM_BTN = 201;// 按钮充值渠道

    // error code
    public static final int ERROR_INTERFACE = 127; // 接口错误
    /**
     * These codes are passed to listeners' fail callbacks; ERROR_INTERFACE also covers JSON parse
     * failures and an empty refreshed token.
     */
    public static final int ERROR_NOTLOGIN = 125; //未登录
    public static final int ERROR_UNKOWN = 126; //未知错误
    public static final int NETWORK_ERROR = 124; //网络不可用
    public static final int CID_ERROR = 123; //CID错误
    public static final int ERROR_NOPRIVILEGE = 128; //vip过期未续费
    public static final int ERROR_TOKEN_NULL = 129; //access token为空

    public static final int LOGIN_FAIL_USERINFO_ERORR = 131;
    public static final int LOGIN_FAIL_ACTIVITY_FINISH = 132;
    public static final int LOGIN_CANCLE = 133;

    /**
     * getQueryInfo reports these through OnGetInfoErr, separately from the codes above.
     */
    public static final int GET_INFO_ERROR_PARAM_ERR = 300; //参数错误
    public static final int GET_INFO_ERROR_NOTLOGIN = 301; //未登录
    public static final int GET_INFO_ERROR_NETWORK_ERR = 302; //网络不可用

    /**
     * Written by getOttVipInfo just before its request is queued, and read by parseOttVipInfo on
     * the worker thread. A newer call replaces it, so a reply that is still pending reaches the
     * newest listener.
     */
    private static OnOttVipInfoListener mOnHBOVipInfoListener = null;
    /**
     * Set on every getVipChargeInfo call, even one that fails at once. The worker reads it only
     * when its fetch completes, so a response is delivered to the latest registered listener.
     */
    private static OnVipChargeInfoListener mOnVipInfoListener = null;
    /**
     * Static and public, so one listener is shared by all instances; setLoginExpireListener
     * overwrites it.
     */
    public static OnLoginExpireListener mOnLoginExpireListener = null;


	/*程序初始化*/
    public static boolean initVipcharge(String appid, String pid, String curTxtvSwitch) {
        // Repeat calls succeed at once, even with different or empty arguments.
        if (mIsInit) {
            Log.i(TAG, "### initVipcharge already inited return");
            return true;
        }
        // appid and pid are checked for emptiness and logged here, but nothing in this method
        // stores them.
        if (TextUtils.isEmpty(appid)) {
            Log.e(TAG, "initVipcharge appid null.");
            return false;
        }
        // These UrlConstants fields are global and are written once per process because of the
        // mIsInit guard.
        UrlConstants.NOT_TX_TV = curTxtvSwitch;
        UrlConstants.API_SDK_VERSION = Build.VERSION.SDK_INT;
        // Relies on TvTencentSdk already holding a context, so the SDK must be set up before this
        // runs.
        UrlConstants.TARGET_SDK_VERSION =
                TvTencentSdk.getmInstance().getContext().getApplicationInfo().targetSdkVersion;
        Log.i(TAG, "### initVipcharge appid:" + appid + ", platformId:" + pid
                            + ", notTxTV:" + curTxtvSwitch);
        Log.i(TAG, "### initVipcharge sdkapi:" + UrlConstants.API_SDK_VERSION
                            + ", targetSdkVersion:" + UrlConstants.TARGET_SDK_VERSION);
        // The flag is set only after appid passes its check, so a call rejected for an empty appid
        // can be retried.
        mIsInit = true;
        return true;
    }

    @Override
    public void setLoginExpireListener(OnLoginExpireListener lsn) {
        mOnLoginExpireListener = lsn;
    }

    /**
     * Compares ordinals. ONE gives 1 and THREE gives 3; every other constant, including any added
     * later, gives 12. A null chargeMonth throws NullPointerException at ordinal().
     */
    private static int getChargeMonth(CHARGE_MONTH chargeMonth) {
        if (chargeMonth.ordinal() == CHARGE_MONTH.CHARGE_MONTH_ONE.ordinal()) {
            return 1;
        } else if (chargeMonth.ordinal() == CHARGE_MONTH.CHARGE_MONTH_THREE.ordinal()) {
            return 3;
        } else {
            return 12;
        }
    }

    /**
     * Only CHARGE_SCENES.CHARGE_FROM_CH maps to 200; every other scene maps to 201, and a null
     * scene throws NullPointerException.
     */
    private static int getChargeSence(CHARGE_SCENES sence) {
        if (sence.ordinal() == CHARGE_SCENES.CHARGE_FROM_CH.ordinal()) {
            return CHARGE_FROM_CH;
        } else {
            return CHARGE_FROM_BTN;
        }
    }

    //充值接口
    @Override
    public void startCharge(Context context, CHARGE_MONTH chargeMonth, CHARGE_SCENES sence, int vipbid, String cid,
                            OnChargeStatusListener lsn) {
        // Neither early return here calls lsn, so the caller gets no callback when the context is
        // null or the flag is off.
        if (context == null) {
            TVCommonLog.e(TAG, "startCharge context null.");
            return;
        }
        // The flag must equal "1", ignoring case. Anything else, including null, ends the call
        // before a listener is registered or an activity is started.
        if (! "1".equalsIgnoreCase(VipChargeInfConfig.getVipChargeInfFlag())) {
            TVCommonLog.e(TAG, "### startCharge interface discarded.");
            return;
        }
        // The listener is registered before the activity starts, so it is in place when
        // ChargeForMultiVIPActivity reports a result.
        ChargeForMultiVIPActivity.setChargeStatusListener(lsn);
        startChargeActivity(context, chargeMonth, sence, vipbid, cid);
    }

    //充值接口
    public static void startChargeActivity(Context context, CHARGE_MONTH chargeMonth, CHARGE_SCENES sence,
                                           int vipbid, String cid) {
        // Unlike the interface entry points, this public helper throws on a null context instead
        // of logging and returning.
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        Intent intent = new Intent(context, ChargeForMultiVIPActivity.class);
        // NEW_TASK is needed because the context may be an application context rather than an
        // Activity, which Android requires for startActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // For example, CHARGE_MONTH_THREE with CHARGE_SCENES.CHARGE_FROM_CH gives extras month=3
        // and from=200. No enterFlag is set on this path.
        intent.putExtra("month", getChargeMonth(chargeMonth));
        intent.putExtra("from", getChargeSence(sence));
        intent.putExtra("vipbid", vipbid);
        intent.putExtra("cid", cid);
        context.startActivity(intent);
    }

    @Override
    public void startVipCharge(Context context, int from, int vipbid, String cid,
                               String vid, String pid, String mid, Map<String, String> params, OnVipChargeListener lsn) {
        if (context == null) {
            TVCommonLog.e(TAG, "### startVipCharge context null.");
            return;
        }
        // Not gated by the config flag. The month is fixed at 1 and enterFlag at 3, and every
        // string extra is sent as "" rather than null.
        ChargeForMultiVIPActivity.setVipChargeListener(lsn);
        Intent intent = new Intent(context, ChargeForMultiVIPActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The enterFlag values used in this class are 3 for vip charge, 2 for player charge and
        // 100 for the web page; the activity branches on them.
        intent.putExtra("enterFlag", 3);
        intent.putExtra("month", 1);
        intent.putExtra("from", from);
        intent.putExtra("vipbid", vipbid);
        intent.putExtra("cid", (cid == null) ? "" : cid );
        intent.putExtra("vid", (vid == null) ? "" : vid );
        intent.putExtra("pid", (pid == null) ? "" : pid );
        intent.putExtra("mid", (mid == null) ? "" : mid );
        context.startActivity(intent);
    }

    @Override
    public void startLogin(Context context, boolean isNew, OnLoginStatusListener lsn){
        if (context == null) {
            TVCommonLog.e(TAG, "startLogin context null.");
            return;
        }
        // The listener is stored statically on LoginActivity before launch, replacing any earlier
        // one.
        LoginActivity.setLoginStatusListener(lsn);

        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isNew", isNew);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void startPlayerVipCharge(Context context, int ridtype, String rid, String vid,
                                     OnChargeStatusListener lsn) {
	    // The checks run in order: context, then config flag, then rid/vid. All three return
	    // without a callback.
	    if (context == null) {
		    TVCommonLog.e(TAG, "### startPlayerVipCharge context null.");
		    return;
	    }
        if (!"1".equalsIgnoreCase(VipChargeInfConfig.getVipChargeInfFlag())) {
		    TVCommonLog.e(TAG, "### startPlayerVipCharge interface discarded.");
		    return;
	    }
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(vid)) {
            TVCommonLog.e(TAG, "### startPlayerVipCharge rid or vid null.");
            return;
        }
        // The listener is set only after every check passes, so a rejected call leaves the
        // previously registered listener in place.
        ChargeForMultiVIPActivity.setChargeStatusListener(lsn);
        TVCommonLog.i(TAG, "### startPlayerVipCharge ridtype:" + ridtype + ",rid:" + rid + ",vid:" + vid);
        Intent intent = new Intent(context, ChargeForMultiVIPActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("enterFlag", 2);
        intent.putExtra("ridtype", ridtype);
        intent.putExtra("rid", rid);
        intent.putExtra("vid", vid);
        context.startActivity(intent);
    }

    @Override
    public void startWebActivity(Context context, String url, Map<String, String> params, OnWebActivityListener lsn) {
	    if (context == null) {
		    TVCommonLog.e(TAG, "startWebActivity context null.");
		    return;
	    }
        // An empty or null url ends the call before the listener is registered.
        if (TextUtils.isEmpty(url)) {
            TVCommonLog.e(TAG, "startWebActivity url empty.");
            return;
        }
        ChargeForMultiVIPActivity.setWebActivityListener(lsn);
        Intent intent = new Intent(context, ChargeForMultiVIPActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("enterFlag", 100);
        intent.putExtra("activity_web_url", url);
        context.startActivity(intent);
    }
    
    @Override
    public AccountInfo getAccountInfo() {
        // Returns the helper's result unchanged and logs it through printAccountInfo first.
        AccountInfo accountInfo = AccountDBHelper.getInstance().getAccountInfo();
        AccountDBHelper.printAccountInfo(accountInfo);
        return accountInfo;
    }

    @Override
    public boolean setAccountInfo(AccountBaseInfo accountInfo) {
        // When LOGIN_COOKIE_SETTING is 1, external account writes are refused by both
        // setAccountInfo overloads.
        if (AllLocalConfigMng.LOGIN_COOKIE_SETTING == 1) {
            TVCommonLog.e(TAG, "### setAccountInfo LOGIN_COOKIE_ENCLOSED err.");
            return false;
        }
        if (accountInfo == null) {
            TVCommonLog.e(TAG, "setAccountInfo accountInfo null.");
            return false;
        }
        Boolean result = false;
        // Both accessToken and openId must be non-empty; otherwise the database is not touched and
        // result stays false.
        if (!TextUtils.isEmpty(accountInfo.accessToken) && !TextUtils.isEmpty(accountInfo.openId)) {
            // Mutates the caller's object, marking it not expired and stamping the current time in
            // milliseconds before it is saved.
            accountInfo.isExpired = "0";
            accountInfo.timestamp = System.currentTimeMillis();
            if (AccountDBHelper.getInstance().saveAccountInfo(accountInfo)) {
                result = true;
            }
        }
        TVCommonLog.i(TAG, "setAccountInfo result: " + result);
        if (result) {
            // Stale charge-video info is cleared only after a successful save. Any Throwable from
            // it is logged, and the method still returns true.
            try {
                FactoryManager.getPlayManager().clearChargeVideoInfo();
            } catch (Throwable e) {
                TVCommonLog.e(TAG,
                                     "### setAccountInfo clearChargeVideoInfo err" + e.toString());
            }
        }
        return result;
    }

    @Override
    public VipchargeInterface.AccountBaseInfo getLoginUserBaseInfo() {
        // Reads through getAccountInfoByDB, not the getAccountInfo used elsewhere, and returns
        // null when no account is stored.
        VipchargeInterface.AccountBaseInfo userinfo = AccountDBHelper.getInstance().getAccountInfoByDB();
        if (userinfo != null) {
            // The access token is logged only as "***" or "", never in full.
            TVCommonLog.d(TAG, "getLoginUserBaseInfo: isExpired = " + userinfo.isExpired +
                                       ", openId = " + userinfo.openId +
                                       ", accessToken = " + (TextUtils.isEmpty(userinfo.accessToken) ? "" : "***") +
                                       ", nick = " + userinfo.nick +
                                       ", face = " + userinfo.face +
                                       ", thirdAccountId = " + userinfo.thirdAccountId +
                                       ", thirdAccountName = " + userinfo.thirdAccountName +
                                       ", timestamp = " + userinfo.timestamp);
        } else {
            TVCommonLog.d(TAG, "getLoginUserBaseInfo: userinfo = null ");
        }
        return userinfo;
    }

    @Override
    public void authRefreshToken(final String openId, final String token, final OnAuthRefreshTokenListener lsn) {
        // Failures reported on the calling thread are NETWORK_ERROR when offline and
        // ERROR_TOKEN_NULL when token or openId is null or empty. Results of the HTTP refresh
        // arrive later on an executor thread.
        if (! "1".equalsIgnoreCase(VipChargeInfConfig.getVipChargeInfFlag())) {
		    TVCommonLog.e(TAG, "### authRefreshToken interface discarded.");
		    return;
	    }
	    if ( !VipChargeUtils.isNetworkAvailable()) {
		    if ( lsn != null) {
			    lsn.OnAuthRefreshTokenFail(NETWORK_ERROR);
		    }
		    TVCommonLog.i(TAG, "isTokenExpired: TOKEN NULL");
	    } else if ( (token != null) && (openId != null) &&
			                  !token.isEmpty() && !openId.isEmpty()) {
		    // The HTTP refresh runs on the shared executor, so both the success and the fail
		    // callback in this block run off the calling thread.
		    TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
			    @Override
			    public void run() {
				    // A null or empty reply is reported as ERROR_INTERFACE, even though the log
				    // text below calls it a network error.
				    String newToken = TokenUtils.getTokenByHttpReqeust(openId, token);
				    if ( !TextUtils.isEmpty(newToken)) {
					    // The stored account is rewritten only when the server returns a different
					    // token; an identical token is reported as success without a save.
					    if ( !token.equals(newToken)) {
						    // Saving before calling the listener means a listener that reads the
						    // account sees the new token.
						    saveNewToken(newToken);
					    }
					    if (lsn != null) {
						    lsn.OnAuthRefreshTokenSuc(newToken);
					    }
					    TVCommonLog.i(TAG, "authRefreshToken: Suc");
				    } else {
					    if (lsn != null) {
						    lsn.OnAuthRefreshTokenFail(ERROR_INTERFACE);
					    }
					    TVCommonLog.i(TAG, "authRefreshToken: Fail NETWORK_ERROR" );
				    }
			    }
		    });
	    } else {
		    if (lsn != null) {
			    lsn.OnAuthRefreshTokenFail(ERROR_TOKEN_NULL);
		    }
		    TVCommonLog.i(TAG, "authRefreshToken: Fail NOTLOGIN");
        }
    }

    @Override
    public void isTokenExpired(final String token, final OnTokenExpiredListener lsn) {
        // Follows the same gate, network and empty-token order as authRefreshToken, with the same
        // codes on the calling thread.
        if (! "1".equalsIgnoreCase(VipChargeInfConfig.getVipChargeInfFlag())) {
            TVCommonLog.e(TAG, "### isTokenExpired interface discarded.");
            return;
        }
        if ( !VipChargeUtils.isNetworkAvailable()) {
            if ( lsn != null) {
                lsn.OnTokenExpiredFail(NETWORK_ERROR);
            }
            TVCommonLog.i(TAG, "isTokenExpired fail: network error");
        } else if (token != null && !token.isEmpty()) {
            TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    // OnTokenExpiredSuc means the check completed; its boolean carries whether
                    // TokenUtils judged the token expired.
                    boolean result = TokenUtils.isTokenExpired(token);
                    Log.i(TAG, "isTokenExpired: " + result);
                    if (lsn != null) {
                        lsn.OnTokenExpiredSuc(result);
                    }
                }
            });
        } else {
            if (lsn != null) {
                lsn.OnTokenExpiredFail(ERROR_TOKEN_NULL);
            }
            TVCommonLog.i(TAG, "isTokenExpired: TOKEN NULL");
        }
    }

    //qr code登录
    @Override
    public View createLoginQrcodeView(OnLoginViewEventListener lsn) {
    	// Builds the view with the SDK's stored context, not a caller-supplied one.
    	return LoginViewUtils.getInstance().getLoginQrcodeView(TvTencentSdk.getmInstance().getContext(), lsn);
    }
    
    @Override
    public void destroyLoginQrcodeView() {
    	TVCommonLog.i(TAG, "### destroyLoginQrcodeView ");
    	LoginViewUtils.getInstance().destroyLoginQrcodeView();
    }

    @Override
    public boolean setAccountInfo(VipchargeInterface.AccountInfo baseInfo) {
        TVCommonLog.i(TAG, "### setAccountInfo for baseinfo.");
        if (AllLocalConfigMng.LOGIN_COOKIE_SETTING == 1) {
            TVCommonLog.e(TAG, "### setAccountInfo LOGIN_COOKIE_ENCLOSED err.");
            return false;
        }
        Boolean result = AccountDBHelper.getInstance().saveAccountInfo(baseInfo);
        if (result) {
            TVCommonLog.i(TAG, "### setAccountInfo AccountInfo success.");
        } else {
            TVCommonLog.e(TAG, "### setAccountInfo AccountInfo fail.");
        }
        // As in the other overload, charge-video info is cleared only after a successful save, and
        // a Throwable from that step is logged without changing the result.
        if (result) {
            try {
                FactoryManager.getPlayManager().clearChargeVideoInfo();
            } catch (Throwable e) {
                TVCommonLog.e(TAG,
                                     "### setAccountInfo clearChargeVideoInfo err" + e.toString());
            }
        }
        return result;
    }
    
	@Override
	public void Logout() {
		// The stored account is deleted first; a failure while clearing charge-video info is
		// logged and does not undo the deletion.
		AccountDBHelper.getInstance().deleteAccount();
		try {
            TVCommonLog.e(TAG, "### Logout clearChargeVideoInfo");
			FactoryManager.getPlayManager().clearChargeVideoInfo();
		} catch (Throwable e) {
			TVCommonLog.e(TAG,
			                     "### Logout clearChargeVideoInfo err:" + e.toString());
		}
	}

    @Override
    public void startLogin(Context context, OnLoginListener lsn) {
	    if (context == null) {
		    TVCommonLog.e(TAG, "### startLogin context null.");
		    return;
	    }
	    LoginActivity.setLoginStatusListener(lsn);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void getVipChargeInfo(OnVipChargeInfoListener lsn) {
        // Stored before any check. The fail paths below call lsn directly; the success path reads
        // the static field when the fetch ends.
        mOnVipInfoListener = lsn;
        final AccountInfo accountInfo = AccountDBHelper.getInstance().getAccountInfo();
        // An account counts as logged in here only if it exists and has a non-empty kt_login.
        if ((accountInfo == null) || TextUtils.isEmpty(accountInfo.kt_login)) {
            if (lsn != null) {
                lsn.OnVipInfoGetFail(ERROR_NOTLOGIN);
            }
            return;
        }
        if (! VipChargeUtils.isNetworkAvailable()) {
        	if (lsn != null) {
                lsn.OnVipInfoGetFail(NETWORK_ERROR);
            }
        	return;
        }
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // The fixed query starts the URL; Q-UA, guid, appid, openid and accesstoken
                // follow, with accesstoken last so the log can cut it off with lastIndexOf.
                StringBuilder url = new StringBuilder("http://" + UrlConstants.getDomain() +
                                                              "/i-tvbin/pay/vip_info?format=json" +
                                                              "&tv_cgi_ver=2.0&auto_id=1012" +
                                                              "&version=10006&platform=10");
                url.append("&Q-UA=").append(
                        TvTencentSdk.getmInstance().getEncodeQua(
                                TvTencentSdk.getmInstance().getPR()));
                url.append("&guid=").append(TvTencentSdk.getmInstance().getGuid());
                // For a "wx" login, the appid comes from UniSDKShell when set, or else from the
                // "wxappid" key with UrlConstants.OPEN_WX_APP_ID as the default. Other logins use
                // the SDK appid.
                if ("wx".equalsIgnoreCase(accountInfo.kt_login)) {
                    String appId;
                    if (!TextUtils.isEmpty(UniSDKShell.getWxAppId())) {
                        appId = UniSDKShell.getWxAppId();
                    } else {
                        appId = CommonShellAPI.getStringForKey("wxappid",
                                                               UrlConstants.OPEN_WX_APP_ID);
                    }
                    url.append("&appid=").append(appId);
                } else {
                    url.append("&appid=").append(TvTencentSdk.getmInstance().getAppid());
                }
                // openid and access token are taken from TvTencentSdk, not from the stored
                // accountInfo checked above.
                url.append("&openid=").append(TvTencentSdk.getmInstance().getOpenId());
                url.append("&accesstoken=").append(TvTencentSdk.getmInstance().getAccessToken());
                // the access token is left out of the log
                TVCommonLog.i(TAG, "### getVipChargeInfo :"
                        + url.substring(0, url.lastIndexOf("&accesstoken=")));
                String cookie = CommonCookie.getCommonCookie();
                TVCommonLog.i(TAG, "### getVipChargeInfo cookie: " + (TextUtils.isEmpty(cookie) ? "" : "***"));
                // The raw response is handed to OnVipInfoGetSuccess with no status check, so the
                // listener must parse it and handle errors itself.
                String content = VipChargeUtils.connentUrl(url.toString(), cookie);
                TVCommonLog.i(TAG, "### getVipChargeInfo content: " + content);
                if (mOnVipInfoListener != null) {
                    mOnVipInfoListener.OnVipInfoGetSuccess(content);
                }
            }
        });
    }

    /**
     * 查询兑换券信息
     *
     * @param parm 参数，offset为查询的起始位置，可选，默认0
     * @param lsn  接口回调
     */
    @Override
    public void queryVoucherInfo(Map<String, String> parm, OnGetInfoListener lsn) {
        // The three query methods differ only in the endpoint path; each path ends with "?" so
        // getQueryInfo can append "qua=" directly.
        getQueryInfo(parm, lsn,
                "http://" + UrlConstants.getDomain() + "/i-tvbin/pay/vip_query_voucher?");
    }

    /**
     * 查询点卡，卡券信息
     *
     * @param parm 参数，offset为查询的起始位置，可选，默认0
     * @param lsn  接口回调
     */
    @Override
    public void queryCouponInfo(Map<String, String> parm, OnGetInfoListener lsn) {
        getQueryInfo(parm, lsn,
                "http://" + UrlConstants.getDomain() + "/i-tvbin/pay/query_coupons?");
    }

    /**
     * 查询充值记录信息
     *
     * @param parm 参数，offset为查询的起始位置，可选，默认0
     * @param lsn  接口回调
     */
    @Override
    public void querySingleRecordInfo(Map<String, String> parm, OnGetInfoListener lsn) {
        getQueryInfo(parm, lsn,
                "http://" + UrlConstants.getDomain() + "/i-tvbin/pay/vip_query_single_record?");
    }

    /**
     * Checks run in order: listener, login (kt_login non-empty), then network. Errors are reported
     * synchronously through OnGetInfoErr, and the fetch result arrives on the executor.
     */
    private void getQueryInfo(final Map<String, String> parm, OnGetInfoListener lsn,
                              final String URL) {
        if (lsn == null) {
            TVCommonLog.e(TAG, "### queryVoucherInfo lsn null.");
            return;
        }
        final AccountInfo accountInfo = AccountDBHelper.getInstance().getAccountInfo();
        if ((accountInfo == null) || TextUtils
                                             .isEmpty(accountInfo.kt_login)) {
            lsn.OnGetInfoErr(GET_INFO_ERROR_NOTLOGIN);
            return;
        }
        if ( !VipChargeUtils.isNetworkAvailable()) {
            lsn.OnGetInfoErr(GET_INFO_ERROR_NETWORK_ERR);
            return;
        }
        String tmp = "";
        // The offset defaults to "0" when the map is null or has no non-empty "offset". For
        // example, {"offset":"20"} yields "&offset=20". The value is appended without URL
        // encoding.
        if ((parm != null) && !TextUtils.isEmpty(parm.get("offset"))) {
            tmp = parm.get("offset");
        } else {
            tmp = "0";
        }
        final String offsetVal = tmp;
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // For example, the coupon query produces
                // ".../query_coupons?qua=<qua>&guid=<guid>&offset=0&format=json", and the raw
                // response goes to OnGetInfoRsp.
                StringBuilder url = new StringBuilder(URL);
                url.append("qua=")
                        .append(TvTencentSdk.getmInstance().getEncodeQua(
                                        TvTencentSdk.getmInstance().getPR()));
                url.append("&guid=").append(TvTencentSdk.getmInstance().getGuid());
                url.append("&offset=").append(offsetVal);
                url.append("&format=json");
                TVCommonLog.i(TAG, "### getQueryInfo url :" + url.toString());
                String cookie = CommonCookie.getCommonCookie();
                TVCommonLog.i(TAG, "### getQueryInfo cookie: " + (TextUtils.isEmpty(cookie) ? "" : "***"));
                String content = VipChargeUtils.connentUrl(url.toString(), cookie);
                TVCommonLog.i(TAG, "### getQueryInfo content: " + content);
                if (lsn != null) {
                    lsn.OnGetInfoRsp(content);
                }
            }
        });
    }

    /**
     * 获取登录信息，目前只处理"wx"类型
     *
     * @param loginType 登录类型
     * @param first     第一个登录参数
     * @param second    第二个登录参数
     * @param parm      参数
     * @param lsn       回调
     */
    @Override
    public void getLoginInfo(String loginType, String first, String second, Map<String, String> parm,
                             OnGetDataListener lsn) {
        // An empty loginType, first or second, or a null listener, ends the call with no callback.
        if (TextUtils.isEmpty(loginType) || TextUtils.isEmpty(first) ||
                    TextUtils.isEmpty(second)) {
            TVCommonLog.e(TAG, "### getLoginInfo param null.");
            return;
        }
        if (lsn == null) {
            TVCommonLog.e(TAG, "### getLoginInfo lsn null.");
            return;
        }
        // Only "wx", ignoring case, is handled. Any other loginType returns without calling the
        // listener.
        if ("wx".equalsIgnoreCase(loginType)) {
            // A new LoginWxInfoImpl is made for each call. Its listener and parameters must be set
            // before getLoginWxInfo runs the lookup.
            LoginWxInfoImpl login = new LoginWxInfoImpl();
            login.setOnGetDataListener(lsn);
            login.setLoginWxParam(first, second);
            login.getLoginWxInfo();
        }
    }

    /**
     * 查询会员信息
     */
    @Override
    public void getOttVipInfo(OnOttVipInfoListener listener) {
        // Uses the same config-flag gate as the charge methods. A stored account from
        // getAccountInfoByDB is enough here; kt_login is not checked.
        if (! "1".equalsIgnoreCase(VipChargeInfConfig.getVipChargeInfFlag())) {
            TVCommonLog.e(TAG, "### getOttVipInfo interface discarded.");
            return;
        }
        AccountBaseInfo accountBaseInfo = AccountDBHelper.getInstance().getAccountInfoByDB();
        if (accountBaseInfo == null) {
            if (listener != null) {
                listener.OnOttVipInfoGetFail(ERROR_NOTLOGIN);
            }
            return;
        }
        if ( !VipChargeUtils.isNetworkAvailable()) {
            if (listener != null) {
                listener.OnOttVipInfoGetFail(NETWORK_ERROR);
            }
            return;
        }
        // The listener is stored only after the login and network checks pass and before the
        // request is queued, so the worker's parse step finds it.
        setOnOttVipInfoListener(listener);
        String pt = TvTencentSdk.getmInstance().getPT();
        String pfid = CommonShellAPI.getmInstance().getPlatformId();
        sendOttVipDetailRequset(pt, pfid, accountBaseInfo);
    }

    /**
     * 查询视频信息
     */
    @Override
    public void getOttIdByCid(String cid, OnVideoOttIdListener lsn) {
        // Not gated by the config flag, and cid is not checked. The listener is passed along
        // directly rather than kept in a static field.
        if ( !VipChargeUtils.isNetworkAvailable()) {
            if (lsn != null) {
                lsn.OnVideoOttIdGetFail(NETWORK_ERROR);
            }
            TVCommonLog.i(TAG, "getVideoPayStatus fail: network error");
        } else {
            String pt = TvTencentSdk.getmInstance().getPT();
            String pfid = CommonShellAPI.getmInstance().getPlatformId();
            sendOttVideoDetailRequset(pt, pfid, cid, lsn);
        }
    }

    //获得信息查询api版本
    /** True unless an account is stored and not marked expired ("1"). */
    public static boolean isLoginExpired() {
        AccountInfo info = AccountDBHelper.getInstance().getAccountInfo();
        // Any is_expired value other than "1", including null, counts as not expired when an
        // account exists.
        return info == null || "1".equals(info.is_expired);
    }

    public static String getVersion() {
        return VIPCHARGE_VER;
    }
    
    //test使用
    public static boolean isDebug() {
    	// The value is a constant, so this returns true on every call and logs it.
    	Boolean isTest = true;
    	TVCommonLog.i(TAG, "isDebug: " + isTest);
		return isTest;
   }

    /***************************************OTT*****************************************/
    private static void sendOttVipDetailRequset(final String pt, final String pfid,
                                                final AccountBaseInfo info) {
        // URL building, the fetch and parsing all happen on the executor thread. The outcome
        // reaches the static mOnHBOVipInfoListener through parseOttVipInfo.
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                String viptUrl = makeOttVipDetailUrl(pt, pfid, info);
                // The access token is replaced with "***" in the logged URL whenever it is
                // non-empty.
                TVCommonLog.d(TAG, "viptUrl :" + (TextUtils.isEmpty(info.accessToken)
                        ? viptUrl : viptUrl.replace(info.accessToken, "***")));
                String result = VipChargeUtils.connentUrl(viptUrl, null);
                parseOttVipInfo(result);
            }
        });
    }

    /**
     * 视频信息URL拼接
     */
    private static String makeOttVideoDetailUrl(String pt, String pfid, String cid) {
        // For example, pt "A", pfid "B" and cid "C" give the base URL plus
        // "&source=A&vendor_platform=B&cid=C". A null cid is concatenated as the text "null".
        String videoUrl = UrlConstants.getOttVideoDetailURL() + "&source=" + pt +
                                  "&vendor_platform=" + pfid + "&cid=" + cid;
        return videoUrl;
    }

    /**
     * 会员信息URL拼接
     */
    private static String makeOttVipDetailUrl(String pt, String pfid, AccountBaseInfo accountBaseInfo) {
        String vipUrl;
        // "tv_cgi_ver=2.0" is appended with no separator, so the base URL must already end in "?"
        // or "&".
        StringBuilder vipUrlBuilder = new StringBuilder(UrlConstants.getOttVipInfoDetailURL());
        vipUrlBuilder.append("tv_cgi_ver=2.0");
        String _accessToken = "&access_token=" + accountBaseInfo.accessToken;
        vipUrlBuilder.append(_accessToken);
        String _openId = "&openid=" + accountBaseInfo.openId;
        vipUrlBuilder.append(_openId);
        vipUrlBuilder.append("&oauth_consumer_key=").append(TvTencentSdk.getmInstance().getAppid());
        vipUrlBuilder.append("&pf=qzone");
        // The result looks like
        // base+"tv_cgi_ver=2.0&access_token=T&openid=O&oauth_consumer_key=<appid>&pf=qzone&source=<pt>&vendor_platform=<pfid>".
        vipUrl = vipUrlBuilder.toString() + "&source=" + pt + "&vendor_platform=" + pfid;
        return vipUrl;
    }

    /**
     * A "ret" of 0 turns the "need_bids" array into an int[] for OnVideoOttIdGetSuccess. Any other
     * ret reports CID_ERROR, and a JSONException reports ERROR_INTERFACE.
     */
    private static boolean parseOttVideoInfo(String result, OnVideoOttIdListener listener) {
        boolean ret = true;
        try {
            TVCommonLog.i(TAG, "parseOttVideoInfo: " + result);
            JSONObject object = new JSONObject(result);
            if (object.getInt("ret") == 0) {
                JSONArray arr = object.getJSONArray("need_bids");
                int length = arr.length();
                int[] bids = new int[length];
                for (int i = 0; i < length; i++) {
                    // Each array element is cast to Integer, so need_bids is expected to hold
                    // plain JSON integers.
                    bids[i] = (Integer) arr.get(i);
                }
                if (listener != null) {
                    listener.OnVideoOttIdGetSuccess(bids);
                }
            } else {
                TVCommonLog.i(TAG, "parseHBOVideoInfo url fail");
                if (listener != null) {
                    listener.OnVideoOttIdGetFail(CID_ERROR);
                }
                ret = false;
            }
        } catch (JSONException e) {
            TVCommonLog.i(TAG, "JSONException: " + e.toString());
            ret = false;
            if (listener != null) {
                listener.OnVideoOttIdGetFail(ERROR_INTERFACE);
            }
        } catch (Exception e) {
            TVCommonLog.i(TAG, "Exception: " + e.toString());
            ret = false;
        }
        return ret;
    }

    /**
     * When "ret" is 0, each "vipInfos" element becomes one OttVipInfo. For example,
     * {"vip_bid":3,"vip":1,"start":100,"end":200} gives vipBid 3, isVip 1, startTime 100 and
     * endTime 200.
     */
    private static boolean parseOttVipInfo(String result) {
        boolean ret = true;
        try {
            TVCommonLog.i(TAG, "parseOttVipInfo: " + result);
            JSONObject object = new JSONObject(result);
            if (object.getInt("ret") == 0) {
                JSONArray arr = object.getJSONArray("vipInfos");
                int length = arr.length();
                ArrayList<OttVipInfo> infos = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    JSONObject mediaInfo = (JSONObject) arr.getJSONObject(i);
                    OttVipInfo info = new OttVipInfo();
                    info.vipBid = mediaInfo.getInt("vip_bid");
                    info.isVip = mediaInfo.getInt("vip");
                    info.startTime = mediaInfo.getLong("start");
                    info.endTime = mediaInfo.getLong("end");
                    infos.add(info);
                }
                if (mOnHBOVipInfoListener != null) {
                    mOnHBOVipInfoListener.OnOttVipInfoGetSuccess(infos);
                }
            } else if (100031 == object.getInt("ret")) {// 返回ERROR_NOPRIVILEGE
                TVCommonLog.e(TAG, "parseHBOVipInfo url fail");
                if (mOnHBOVipInfoListener != null) {
                    mOnHBOVipInfoListener.OnOttVipInfoGetFail(ERROR_NOPRIVILEGE);
                }
                ret = false;
            } else {
                ret = false;
                if (mOnHBOVipInfoListener != null) {
                    mOnHBOVipInfoListener.OnOttVipInfoGetFail(ERROR_INTERFACE);
                }
            }
        } catch (JSONException e) {
            TVCommonLog.i(TAG, "JSONException: " + e.toString());
            ret = false;
            if (mOnHBOVipInfoListener != null) {
                mOnHBOVipInfoListener.OnOttVipInfoGetFail(ERROR_INTERFACE);
            }
        } catch (Exception e) {
            TVCommonLog.i(TAG, "Exception: " + e.toString());
            ret = false;
        }
        return ret;
    }

    /**
     * Ott视频信息请求处理
     */
    private static void sendOttVideoDetailRequset(final String pt, final String pfid,
                                                  final String cid, final OnVideoOttIdListener listener) {
        // Passes the caller's listener straight to parseOttVideoInfo, so concurrent video queries
        // each report to their own listener.
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                String videoUrl = makeOttVideoDetailUrl(pt, pfid, cid);
                TVCommonLog.d(TAG, "videotUrl :" + videoUrl);
                String result = VipChargeUtils.connentUrl(videoUrl, null);
                parseOttVideoInfo(result, listener);
            }
        });
    }

    private static void setOnOttVipInfoListener(OnOttVipInfoListener listener) {
        mOnHBOVipInfoListener = listener;
    }

    /**
     * Reloads the stored record and sets the new token, isExpired "0" and the current time on it.
     * With no stored account nothing is written, and the save result is not checked.
     */
    private static void saveNewToken(String token) {
        TVCommonLog.i(TAG, "### token is " + (TextUtils.isEmpty(token) ? "" : "***"));
        AccountBaseInfo info = AccountDBHelper.getInstance().getAccountInfoByDB();
        if (info != null) {
            info.accessToken = token;
            info.isExpired = "0";
            info.timestamp = System.currentTimeMillis();
            AccountDBHelper.getInstance().saveAccountInfo(info);
        }
    }
}
