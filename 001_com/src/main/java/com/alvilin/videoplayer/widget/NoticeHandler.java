/*
 * Handler on a given Looper that hides the notice view with GONE when it gets message 512; other
 * messages only reach the base handler.
 */
package com.alvilin.videoplayer.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

class NoticeHandler extends Handler {
    final NoticeView noticeView;

    NoticeHandler(NoticeView n, Looper l) {
        super(l);
        noticeView = n;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 512) {
            noticeView.setVisibility(View.GONE);
        }
    }
}
