package com.alvilin.account;

/**
 * Result of a vip info request (AccountManager2.requestVipInfo).
 */
public interface AccountCallback {
    void onVipInfoFailed();

    void onAccountUpdated();
}
