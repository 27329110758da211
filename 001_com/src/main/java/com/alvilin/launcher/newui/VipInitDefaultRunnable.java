/*
 * Runnable posted on a VIP info change; it calls initVipView on the callback's activity with 0.
 */
package com.alvilin.launcher.newui;

class VipInitDefaultRunnable implements Runnable {

    final AccountCallback callback;

    VipInitDefaultRunnable(AccountCallback accountCallback) {
        super();
        this.callback = accountCallback;
    }

    @Override
    public void run() {
        this.callback.activity.initVipView(0);
    }

}
