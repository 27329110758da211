/*
 * Marks the activity as timed out when a delayed message arrives whose arg1 equals the activity's
 * current mLastRequestTimeStamp; a message carrying any other stamp is ignored.
 */
package com.alvilin.launcher;

import android.os.Handler;
import android.os.Message;

class ShoppingTimeoutHandler extends Handler {
    final ShoppingActivity activity;

    ShoppingTimeoutHandler(ShoppingActivity _activity) {
        activity = _activity;
    }

    @Override
    public void handleMessage(Message _msg) {
        super.handleMessage(_msg);
        if (_msg.arg1 == activity.mLastRequestTimeStamp) {
            activity.mTimeOut = true;
        }
    }
}
