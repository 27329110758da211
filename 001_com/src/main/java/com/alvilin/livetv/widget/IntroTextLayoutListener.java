package com.alvilin.livetv.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hides LiveTvMainView's channel title (message 2) and its top and bottom bars (message 3) once
 * their show time is over.
 */
class IntroTextLayoutListener extends Handler {
    final LiveTvMainView view;

    IntroTextLayoutListener(LiveTvMainView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                view.autoShowOrHideChannelTitle(false);
                break;
            case 3:
                view.autoShowOrHideTopAndBottom(false);
                break;
            default:
                break;
        }
    }
}
