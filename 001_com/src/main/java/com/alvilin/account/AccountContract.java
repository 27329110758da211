/*
 * Declares callback and service interfaces for account login, VIP state and session expiry, all
 * nested in one contract interface. AccountApi takes ExpireListener and VipStateListener through
 * its add methods, and takes a VipRefreshListener with each fetchVipInfo call.
 */
package com.alvilin.account;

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
         * The outcome comes back through the listener's updated or failed callback instead of a
         * return value.
         */
        void fetchVipInfo(VipRefreshListener listener, String reason);
        void logout(int event);
        void addExpireListener(ExpireListener expireListener);
        void addVipCheckListener(VipStateListener listener);
        void checkVipState();
        void cancelGetVipInfo(String msg);
    }
}
