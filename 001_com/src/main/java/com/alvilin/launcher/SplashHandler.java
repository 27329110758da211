/*
 * Drives the splash exit: message 1 jumps to the main screen and schedules message 2 five seconds
 * later on the activity's handler, which finishes the splash; other codes are ignored.
 */
package com.alvilin.launcher;

import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler {
    final SplashActivity activity;

    SplashHandler(SplashActivity splashActivity) {
        activity = splashActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            activity.jumpToMain();
            activity.mHandler.sendEmptyMessageDelayed(2, 5000);
            break;
        case 2:
            activity.finishActivity();
            break;
        }
    }
}
