package com.alvilin.dramevo.zoneplay;

import com.alvilin.account.ChargeCallback;
import com.alvilin.base.util.LogUtil;

/**
 * Pay-page result for the zone player: after a paid play the episode recorded for payment is
 * switched to (startPlayForVip); pay and login results need nothing here.
 */
class ChargeListener implements ChargeCallback {
    final ZonePlayActivity activity;

    ChargeListener(ZonePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlay() {
        LogUtil.d("ZonePlayActivity", "charge onPlay");
        activity.startPlayForVip();
    }

    @Override
    public void onPay() {
    }

    @Override
    public void onLogin(boolean success) {
    }
}
