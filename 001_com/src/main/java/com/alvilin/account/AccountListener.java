package com.alvilin.account;

/**
 * Vip state check listener (VideoAccountCenter.addVipCheckListener): isVip is 1 for a vip
 * account, 0 otherwise or on failure.
 */
public interface AccountListener {
    void onVipState(int isVip);
}
