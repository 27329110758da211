/*
 * Runnable posted after a login result; it calls initVipView on the callback's activity with 1
 * when isVip is true and 2 otherwise.
 */
package com.alvilin.launcher.newui;

class VipInitRunnable implements Runnable {

    final AccountCallback callback;

    final boolean isVip;

    VipInitRunnable(AccountCallback accountCallback, boolean isVip) {
        super();
        this.callback = accountCallback;
        this.isVip = isVip;
    }

    @Override
    public void run() {
        if (isVip) {
            this.callback.activity.initVipView(1);
        } else {
            this.callback.activity.initVipView(2);
        }
    }

}
