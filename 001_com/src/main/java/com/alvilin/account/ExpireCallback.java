package com.alvilin.account;

/**
 * Told when the server reports the login expired (code 452).
 */
public interface ExpireCallback {
    void onExpire(int event, String msg);

    void saveLoginExpiredState(String openId);
}
