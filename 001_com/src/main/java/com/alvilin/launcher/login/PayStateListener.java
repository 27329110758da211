package com.alvilin.launcher.login;

import com.alvilin.account.AccountStateAdapter;
import com.alvilin.account.LoginListener;

/**
 * The pay pages' account listener as QrCodeBaseController tells it: the VIP delivered after paying
 * (message 7) is the pay success, and the VIP state of the account that scanned (message 5) is
 * its login state.
 */
class PayStateListener implements LoginListener {
    private final AccountStateAdapter listener;

    PayStateListener(AccountStateAdapter listener) {
        this.listener = listener;
    }

    @Override
    public void onLogin() {
        listener.onPaySuccess();
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onVipState(boolean isVip) {
        listener.onLoginStateChanged(isVip);
    }
}
