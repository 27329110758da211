/*
 * Handler on a given Looper that refreshes the bottom view's state icon when it receives message
 * 1; every other message is ignored.
 */
package com.alvilin.videoplayer.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class BottomViewHandler extends Handler {
    final BottomView bottomView;

    BottomViewHandler(BottomView v, Looper l) {
        super(l);
        bottomView = v;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            bottomView.refreshStateIcon();
        }
    }
}
