package com.alvilin.account;

/**
 * Account observer added with VideoAccountCenter.addAccountObserver: told of login results and of
 * new vip info (null when the vip info could not be fetched).
 */
public interface UserInfoChangeListener {
    void onLoginResult(boolean isComplete, int type);

    void onVipInfoChanged(VipInfo vipInfo);
}
