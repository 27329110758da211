/*
 * Defines the account operations that VideoAccountCenter delegates to: access to user and vip
 * info, login and logout, vip requests tagged with an entrance label, and registration of expiry,
 * vip-check and user-info listeners.
 */
package com.alvilin.account;

import com.alvilin.launcher.widget.LastUserInfoView;

public interface AccountManager2 {
    public void addVipCheckListener(AccountListener listener);

    public void checkVipState();

    public UserInfo2 getUserInfo();

    public VipInfo getVipInfo();

    public void login(int type);

    public void logout(String from);

    public void refreshVipInfo();

    public void requestVipInfo(AccountCallback listener, String entrance);

    public void setExpireCallback(ExpireCallback listener);

    public void setUserInfoListener(LastUserInfoView.UserInfoCallback listener);

    public void updateUserInfo(UserInfo2 info);
}
