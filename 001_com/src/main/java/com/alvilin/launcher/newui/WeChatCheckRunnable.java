/*
 * Runnable that builds a dialog on the activity and calls its check method when run, so the check
 * can be posted for later.
 */
package com.alvilin.launcher.newui;

import com.alvilin.livevideo.wechat.WeChatDialog;

class WeChatCheckRunnable implements Runnable {

    final NewUiMainActivity activity;

    WeChatCheckRunnable(NewUiMainActivity newUiMainActivity) {
        super();
        activity = newUiMainActivity;
    }

    @Override
    public void run() {
        new WeChatDialog(activity).check();
    }

}
