/*
 * Reacts to login expiry reported by the account manager. On the main-thread handler, it shows the
 * logout toast at once and calls loginAccount(-1) one second later.
 */
package com.alvilin.account;

import android.util.Log;

import com.alvilin.base.util.SerializeUtils;

final class LoginExpireListener implements ExpireCallback {
    LoginExpireListener() {
    }

    public void onExpire(int event, String msg) {
        Log.d(VideoAccountCenter.TAG, "onExpire: event -> " + event + " msg -> " + msg);
        VideoAccountCenter.handler.post(new LogoutToastTask(this));
        VideoAccountCenter.handler.postDelayed(new DelayedLoginTask(this), 1000);
    }

    public void saveLoginExpiredState(String openId) {
        Log.d(VideoAccountCenter.TAG, "LOGIN_EXPIRED state save.");
        // onGiftVipGranted sets this flag back to false.
        SerializeUtils.getDefaultInstance().writeBoolean("key_login_expired", true);
        SerializeUtils.getDefaultInstance().writeString("key_expired_open_id", openId);
    }
}
