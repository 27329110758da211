package com.alvilin.tog;

import android.os.Handler;
import android.os.Message;

/**
 * TogActivity's back timeout: a message still tagged with the last request time when it comes due
 * marks the page as not answering.
 */
class TogHandler extends Handler {
    final TogActivity activity;

    TogHandler(TogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.arg1 == activity.mLastRequestTimeStamp) {
            activity.mTimeOut = true;
        }
    }
}
