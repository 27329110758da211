package com.alvilin.livevideo.widget;

import android.os.Handler;
import android.os.Message;

/**
 * Handles the top-scroll check of ProgramInfoScrollView: while the page is in its top part, a
 * page that has moved away from scrollY 0 is scrolled back to the top.
 */
class CheckTopScrollHandler extends Handler {
    private static final int MSG_CHECK_TOP_SCROLL = 1;

    final ProgramInfoScrollView scrollView;

    CheckTopScrollHandler(ProgramInfoScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_CHECK_TOP_SCROLL && scrollView.mCurrPosition == 0
                && scrollView.getScrollY() != 0) {
            scrollView.smoothScrollTo(0, 0);
        }
    }
}
