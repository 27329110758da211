package com.alvilin.launcher.newui.controller;

import android.text.TextUtils;

import com.alvilin.account.VideoAccountCenter;

/**
 * Launcher start-up on PreLoadController's worker: reports the account's login state at start, so
 * the listener loads what depends on it (the VIP voucher count).
 */
public class LauncherController {
    private final LauncherListener listener;

    public LauncherController(LauncherListener listener) {
        this.listener = listener;
    }

    public void init() {
        listener.onLoginResult(!TextUtils.isEmpty(VideoAccountCenter.getOpenId()), 0);
    }

    public interface LauncherListener {
        void onLoginResult(boolean result, int errorCode);
    }
}
