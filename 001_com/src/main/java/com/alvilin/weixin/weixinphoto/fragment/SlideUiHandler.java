package com.alvilin.weixin.weixinphoto.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The slide fragment's play (1, its obj the start position) and stop (2) messages, run on the
 * looper it is built with.
 */
class SlideUiHandler extends Handler {
    final SlideLayoutFragment fragment;

    SlideUiHandler(SlideLayoutFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            fragment.doPlayImage((Integer) msg.obj);
        } else if (msg.what == 2) {
            fragment.doStopPlayImage();
        }
    }
}
