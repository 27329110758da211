/*
 * Receives charge results for the program info activity: on a play result it logs and, unless the
 * activity is of the TVOD type, reports payment success; the pay and login results are ignored.
 */
package com.alvilin.livevideo;

import com.alvilin.account.ChargeCallback;
import com.alvilin.base.util.LogUtil;

class ChargeResultListener implements ChargeCallback {
    final ProgramInfoActivity activity;
    ChargeResultListener(ProgramInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlay() {
        LogUtil.d("ProgramInfoActivity", "onPlay");
        if (!activity.isTvodType()) {
            activity.onPaySuccess();
        }
    }

    @Override
    public void onPay() {
    }

    @Override
    public void onLogin(boolean success) {
    }
}
