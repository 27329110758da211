package com.alvilin.launcher.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Updates the time view and schedules the next update after the view's update period.
 */
class TimeHandler extends Handler {
    final TimeView view;

    TimeHandler(TimeView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == TimeView.MSG_UPDATE_TIME) {
            view.updateTime();
            sendEmptyMessageDelayed(TimeView.MSG_UPDATE_TIME, view.getSleepTime());
        }
    }
}
