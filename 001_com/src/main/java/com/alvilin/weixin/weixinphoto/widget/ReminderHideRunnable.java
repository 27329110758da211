package com.alvilin.weixin.weixinphoto.widget;

import android.view.View;

/**
 * Posted by ReminderView.show to hide the reminder once its time is up.
 */
final class ReminderHideRunnable implements Runnable {
    private final ReminderView view;

    ReminderHideRunnable(ReminderView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.GONE);
    }
}
