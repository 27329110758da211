/*
 * Declares the contract that a QQ SDK adapter implements: startup, identity and token getters,
 * login, token refresh and expiry checks, VIP and charge flows, log upload, a string key-value
 * passthrough and WebSocket factory handling. Most operations return void and report results
 * through the nested listener interfaces, which usually split into a success method and a failure
 * method that takes an int code. The nested classes are plain data holders for account, VIP and
 * order details, and callers and implementations fill and read them through public fields.
 */
package com.alvilin.media.tencent;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Map;

public interface QQSdkAdapter {
    /**
     * Returns nothing, so the only completion signal declared is onLibsLoadFinished, which carries
     * no success or error value.
     */
    public void initQQSdk(Context ctx, DynamicLibsLoadCallBack cb);
    public String getPlatformId();
    public String getAppId();
    public String getAppKey();
    public String getLicense();
    public String getEncodeQua();
    public String getQua();
    public String getGuid();
    public String getAccessToken();
    public String getOpenId();
    /**
     * The plan is given twice, as a CHARGE_MONTH constant and as the int payMonth. The result
     * arrives on the listener, with an int code on failure and a ChargeOrder on success.
     */
    public void startCharge(Context ctx, CHARGE_MONTH ad_month, CHARGE_SCENES chargeFrom, int payMonth, String payText, OnChargeStatusListener l);
    public void triggerUploadLog(OnLogUploadListener l);
    public String getPT();
    public String getGuidToken();
    public String getPR();
    /**
     * Either a key string or a failure code with a message is delivered to the listener.
     * getSKeyAsync below uses the same listener type but takes only a context.
     */
    public void getVirtualTVSKey(final Context ctx, long uin, String openId, String access_token, final OnTVSKeyListener l);
    public void getSKeyAsync(Context ctx, OnTVSKeyListener l);

    public ReportInterface getReportObj();

    public void startPlayerVipCharge(final Context ctx, final int vipBid, final String cid, final String vid, final OnChargeStatusListener l);
    public Map<String, String> getSDKInfo();
    public void setSubModel(String model);

    /**
     * Pairs with destroyLoginQrCodeView, which takes no reference to the returned view.
     */
    public View createLoginQrCodeView(OnLoginViewEventListener l);
    public void destroyLoginQrCodeView();

    public void startH5CheckSpeed(Context ctx);

    public String getChannel();

    public void authRefreshToken(String appId, String refreshToken, final OnAuthRefreshTokenListener l);

    /**
     * A completed check reports through onTokenExpiredSuccess with the boolean answer, so an
     * expired token is still a success callback. onTokenExpiredFail is kept for a check that could
     * not complete.
     */
    public void isTokenExpired(String accessToken, final OnTokenExpiredListener l);

    public void startLogin(Context ctx, boolean forceLogin, OnLoginStatusListener l);
    public AccountBaseInfo getLoginUserBaseInfo();

    public void logout();

    public void setLoginExpireListener(OnLoginExpireListener l);

    public void getOttVipInfo(OnOttVipInfoListener l);

    public void getOttIdByCid(String cid, OnVideoOttIdListener l);

    public void startVipCharge(Context activity, int version, int vipType, String qqLoginOpenid, String qqLoginAccessToken, String cid, String vid, Map<String, String> extraPayInfo, OnVipChargeListener l);

    /**
     * Keys and values are plain strings, and getValueFromSdk reads values back by the same key.
     */
    public void setValue2Sdk(String key, String value);
    public String getValueFromSdk(String key);
    /**
     * Returns Object, so callers keep the factory opaque and hand that same object to
     * closeWebSocketFactory.
     */
    public Object getWebSocketFactory(WebView webView);
    public void closeWebSocketFactory(Object wsFactory);

    /**
     * Unlike the login flow, this sets the account directly and reports the outcome as a boolean
     * return.
     */
    public boolean setAccountInfo(AccountBaseInfo accountBaseInfo);

    /**
     * Three plans are offered: one, three and twelve months.
     */
    public enum CHARGE_MONTH {
        CHARGE_MONTH_ONE,
        CHARGE_MONTH_THREE,
        CHARGE_MONTH_TWELVE,
    }

    public static enum CHARGE_SCENES {
        CHARGE_FROM_CH,
        CHARGE_FROM_BTN,
    }

    public interface ReportInterface {
        public void mtaReport(String msg);
    }

    public interface OnLogUploadListener {
        void onLogUpload(boolean isFinished);
    }

    public interface OnLoginStatusListener {
        public void onLoginSuccess(AccountBaseInfo info);
        public void onLoginFail(int code);
        public void onRegister();
    }

    /**
     * A class nested in an interface is implicitly public and static. isExpired is held as a
     * String rather than a boolean, and the fields start null or zero until filled.
     */
    class AccountBaseInfo {
        public long timestamp;// 时间戳
        public String accessToken;
        public String openId;
        public String nick; // 昵称
        public String face; // 头像
        public String thirdAccountId;
        public String thirdAccountName;
        public String isExpired;
    }

    public interface OnVideoOttIdListener {
        public void onVideoOttIdGetSuccess(int[] ottIdArr);
        public void onVideoOttIdGetFail(int code);
    }
    public interface OnOttVipInfoListener {
        public void onOttVipInfoGetSuccess(ArrayList<OttVipInfo> ottVipInfoArr);
        public void onOttVipInfoGetFail(int code);
    }

    public interface OnTokenExpiredListener {
        public void onTokenExpiredSuccess(boolean expired);
        public void onTokenExpiredFail(int code);
    }
    public interface OnAuthRefreshTokenListener {
        public void onAuthRefreshTokenSuccess(String accessToken);
        public void onAuthRefreshTokenFail(int code);
    }

    public interface OnLoginExpireListener {
        public void onLoginExpire(int code, String info);
    }

    /**
     * 动态库加载完成的回调接口
     */
    public interface DynamicLibsLoadCallBack {
        void onLibsLoadFinished();
    }

    public interface OnLoginViewEventListener {
        void onLoginViewLoginSuccess();
        void onLoginViewLoginFail();
        void onLoginViewGetQrCodeSuccess();
        void onLoginViewGetQrCodeFail();
    }

    /**
     * isLost and isVip are int flags rather than booleans. All fields default to zero, so an
     * unfilled entry reads as no VIP type and no time range.
     */
    static class OttVipInfo {
        /**
         * ott vip的类型
         */
        public int vipBid = 0;

        /**
         * 此vip生效的开始时间
         */
        public long startTime = 0L;

        /**
         * 此vip失效的时间
         */
        public long endTime = 0L;

        /**
         * 此vip是否已失效
         */
        public int isLost = 0;

        /**
         * 此vip是否生效
         */
        public int isVip = 0;
    }

    /**
     * onPay reports money as an int, while ChargeOrder stores orderMoney as a float, so the two
     * charge paths are not the same shape.
     */
    interface OnVipChargeListener {
        public void onPay(String orderNum, int orderMoney, int orderMonth);
        public void OnPlay();
        public void OnLogin();
        public void OnTry();
        public void OnClosePage(int vipWay);
        public void OnNotify(int type, String title, String content);
    }

    /**
     * 用户令牌信息获取回调接口
     */
    public interface OnTVSKeyListener {
        public void onTVSKeySuccess(String tvSkey);

        public void onTVSKeyFailed(int result, String msg);
    }

    /**
     * 播放器充值状态回调接口
     */
    public interface OnChargeStatusListener {
        /**
         * onPlay, onTry and onLogin take no arguments, so only the choice of method tells the
         * caller which outcome occurred.
         */
        public void onPlay();

        public void onTry();

        public void onLogin();

        /**
         * 充值失败回调
         * @param result 错误代码
         */
        public void onChargeFail(int result);

        /**
         * 充值成功回调
         * @param orderInfo 订单信息
         */
        public void onChargeSuccess(ChargeOrder orderInfo);
    }

    /**
     * Delivered to onChargeSuccess, and it holds the month count, the amount and the order number
     * of a completed charge.
     */
    public static class ChargeOrder {
        public int orderMonth;
        public float orderMoney;
        public String orderNumber;
    }

}
