package com.alvilin.common.widget;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Messages of MarqueeTextView: 1 restarts the loop after the pause at its end, 2 measures the
 * new text and starts scrolling when it is wider than the view.
 */
final class MarqueeHandler extends Handler {

    private static final int MSG_RESTART = 1;
    private static final int MSG_CHANGE = 2;

    private final WeakReference<MarqueeTextView> viewRef;

    MarqueeHandler(MarqueeTextView view) {
        viewRef = new WeakReference<MarqueeTextView>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        MarqueeTextView view = viewRef.get();
        if (view == null) {
            return;
        }
        switch (msg.what) {
            case MSG_RESTART:
                view.init();
                break;
            case MSG_CHANGE:
                view.init();
                view.checkScroll();
                break;
            default:
                break;
        }
    }
}
