package com.alvilin.livevideo;

import com.alvilin.account.LoginListener;

/**
 * Answers of the VIP renewal QR code: once the account is VIP again the renewal page closes.
 */
class RenewStateListener implements LoginListener {

    final VipRenewActivity activity;

    RenewStateListener(VipRenewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onPlay() {
        activity.finish();
    }

    @Override
    public void onVipState(boolean isVip) {
        if (isVip) {
            activity.finish();
        }
    }
}
