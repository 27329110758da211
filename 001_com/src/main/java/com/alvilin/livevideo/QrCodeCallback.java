package com.alvilin.livevideo;

import com.alvilin.account.LoginListener;

/**
 * Answers of the TVOD pay QR code. A finished purchase returns result 1, which makes the program
 * page check the playable state again; a new VIP state changes the prices shown.
 */
class QrCodeCallback implements LoginListener {

    final TvodActivity activity;

    QrCodeCallback(TvodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onPlay() {
        activity.setResult(1);
        activity.finish();
    }

    @Override
    public void onVipState(boolean isVip) {
        activity.mUIHandler.sendEmptyMessage(TvodActivity.MSG_UPDATE_PRICE);
    }
}
