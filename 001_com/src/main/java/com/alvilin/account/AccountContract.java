package com.alvilin.account;

/**
 * Callback and data types shared between VideoAccountCenter and the account implementation.
 */
public interface AccountContract {
    interface ChargeListener {
        void onChargePay();
        void onChargeLogin(boolean retry);
        void onChargePlay();
    }

    interface LoginStateListener {
        /**
         * vip state change listener.
         * @param vipInfo vip info, maybe null when not login or get failed.
         */
        void onVipStateChange(VipInfo vipInfo);
        /**
         * errorCode is 0 on success; on logout it carries the logout type, with -1 for expiry and
         * 1 for a deferred automatic logout.
         */
        void onLoginStateChange(boolean success, int errorCode);
    }

    interface VipRefreshListener {
        void onVipInfoUpdated();
        void onVipInfoFailed();
    }

    interface ExpireListener {
        void onExpire(int event, String msg);
        void onLoginExpiredSaved(String openId);
    }

    interface VipStateListener {
        void onVipStateChecked(int event);
    }

    interface AccountApi {
        void cancelVipRequest();
        UserInfo2 getAccountInfo();
        void restoreLogin(UserInfo2 userInfo2);
        VipInfo getVipInfo();
        /**
         * reason is a free-form label, such as "charge" or "init_user_info", passed through with
         * the request.
         */
        void fetchVipInfo(VipRefreshListener listener, String reason);
        void logout(int event);
        void addExpireListener(ExpireListener expireListener);
        void addVipCheckListener(VipStateListener listener);
        void checkVipState();
        void cancelGetVipInfo(String msg);
    }

    /**
     * The isVip field says 1 means VIP; callers compare against 1 exactly.
     */
    class VipInfo {
        public String isLoginVip;
        public String activityId;
        public String activityName;
        public String securityToken;
        public int vipState;
        public int boughtVipDays;
        public long remainingVipDays;
        // 1 means vip
        public int isVip;
        public long validValue;
        public long vipEndTime;
        public String cardPop = "";
    }

    /**
     * loginExpired drives VideoAccountCenter.isLoginValid; globalUserVip == 1 drives
     * isVipAccount2.
     */
    class UserInfo2 {
        public boolean loginExpired;
        public String openId;
        public String accessToken;
        public String nickName;
        public String isPayVip;
        public String accountId;
        public String accountInfo;
        public long lastFreqVip;
        public int vipPop;
        // 1 means vip
        public int globalUserVip;
        public long vipIsBeyond;
        public long currentTime;
        public String guid;
        public int loginType;
        public String email;
        public String phone;
    }
}
