// Stands in for the Tencent TV SDK's account and VIP module interface (TvTencentSdk
// .getVipchargeObj()), which com.tencent.ktsdk.vipcharge.VipchargeInstance implements: the
// methods, records and callbacks its implementer and callers use.
package com.tencent.ktsdk.main.sdk_interface;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;

public interface VipchargeInterface {

    enum CHARGE_MONTH {
        CHARGE_MONTH_ONE,
        CHARGE_MONTH_THREE,
        CHARGE_MONTH_TWELVE
    }

    enum CHARGE_SCENES {
        CHARGE_FROM_CH,
        CHARGE_FROM_BTN
    }

    /** The signed-in account as the SDK stores it (one table row). */
    class AccountInfo {
        public String open_id;
        public String access_token;
        public String nick;
        public String nick_encode;
        public String logo;
        public String thd_account_id;
        public String thd_account_name;
        public String md5;
        public String kt_login;
        public String kt_userid;
        public String vuserid;
        public String vusession;
        public String main_login;
        public String is_login;
        public String is_expired;
        public long timestamp;
    }

    /** The short account record of the first SDK version. */
    class AccountBaseInfo {
        public String openId;
        public String accessToken;
        public String nick;
        public String face;
        public String thirdAccountId;
        public String thirdAccountName;
        public String isExpired;
        public long timestamp;
    }

    class OttVipInfo {
        public int vipBid;
        public int isVip;
        public int isLost;
        public long startTime;
        public long endTime;
    }

    class ChargeOrder {
        public int orderMonth;
        public float orderMoney;
        public String orderNumber;
    }

    interface OnLoginExpireListener {
        void OnLoginExpire(int code, String msg);
    }

    interface OnChargeStatusListener {
        void OnChargeFail(int code);

        void OnChargeSuccess(ChargeOrder order);

        void OnLogin();

        void OnPlay();

        void OnTry();
    }

    interface OnVipChargeListener {
    }

    interface OnWebActivityListener {
    }

    interface OnLoginStatusListener {
        void OnLoginSuccess(AccountBaseInfo info);

        void OnLoginFail(int code);
    }

    interface OnLoginListener {
        void OnLoginSuccess(AccountInfo info);

        void OnLoginFail(int code);
    }

    interface OnAuthRefreshTokenListener {
        void OnAuthRefreshTokenSuc(String token);

        void OnAuthRefreshTokenFail(int code);
    }

    interface OnTokenExpiredListener {
        void OnTokenExpiredSuc(boolean expired);

        void OnTokenExpiredFail(int code);
    }

    interface OnLoginViewEventListener {
        void OnLoginViewGetQrcodeSuccess();

        void OnLoginViewGetQrcodeFail();

        void OnLoginViewLoginSuccess();

        void OnLoginViewLoginFail();
    }

    interface OnVipChargeInfoListener {
        void OnVipInfoGetSuccess(String content);

        void OnVipInfoGetFail(int code);
    }

    interface OnGetInfoListener {
        void OnGetInfoRsp(String content);

        void OnGetInfoErr(int code);
    }

    interface OnGetDataListener {
        void onResponse(String data);
    }

    interface OnOttVipInfoListener {
        void OnOttVipInfoGetSuccess(ArrayList<OttVipInfo> infos);

        void OnOttVipInfoGetFail(int code);
    }

    interface OnVideoOttIdListener {
        void OnVideoOttIdGetSuccess(int[] ids);

        void OnVideoOttIdGetFail(int code);
    }

    void setLoginExpireListener(OnLoginExpireListener lsn);

    void startCharge(Context context, CHARGE_MONTH chargeMonth, CHARGE_SCENES sence, int vipbid, String cid,
                     OnChargeStatusListener lsn);

    void startVipCharge(Context context, int from, int vipbid, String cid, String vid, String pid, String mid,
                        Map<String, String> params, OnVipChargeListener lsn);

    void startLogin(Context context, boolean isNew, OnLoginStatusListener lsn);

    void startLogin(Context context, OnLoginListener lsn);

    void startPlayerVipCharge(Context context, int ridtype, String rid, String vid, OnChargeStatusListener lsn);

    void startWebActivity(Context context, String url, Map<String, String> params, OnWebActivityListener lsn);

    AccountInfo getAccountInfo();

    boolean setAccountInfo(AccountBaseInfo accountInfo);

    boolean setAccountInfo(AccountInfo accountInfo);

    AccountBaseInfo getLoginUserBaseInfo();

    void authRefreshToken(String openId, String token, OnAuthRefreshTokenListener lsn);

    void isTokenExpired(String token, OnTokenExpiredListener lsn);

    View createLoginQrcodeView(OnLoginViewEventListener lsn);

    void destroyLoginQrcodeView();

    void Logout();

    void getVipChargeInfo(OnVipChargeInfoListener lsn);

    void queryVoucherInfo(Map<String, String> parm, OnGetInfoListener lsn);

    void queryCouponInfo(Map<String, String> parm, OnGetInfoListener lsn);

    void querySingleRecordInfo(Map<String, String> parm, OnGetInfoListener lsn);

    void getLoginInfo(String loginType, String first, String second, Map<String, String> parm,
                      OnGetDataListener lsn);

    void getOttVipInfo(OnOttVipInfoListener listener);

    void getOttIdByCid(String cid, OnVideoOttIdListener lsn);
}
