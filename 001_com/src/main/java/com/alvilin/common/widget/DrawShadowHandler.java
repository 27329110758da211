package com.alvilin.common.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Shows the selection shadow of a ProgramHorizontalListView again once the selection has rested
 * (message 1, sent 100 ms after the last move).
 */
final class DrawShadowHandler extends Handler {

    private static final int MSG_DRAW_SHADOW = 1;

    private final WeakReference<ProgramHorizontalListView> listRef;

    DrawShadowHandler(ProgramHorizontalListView list, Looper looper) {
        super(looper);
        listRef = new WeakReference<ProgramHorizontalListView>(list);
    }

    @Override
    public void handleMessage(Message msg) {
        ProgramHorizontalListView list = listRef.get();
        if (msg.what == MSG_DRAW_SHADOW && list != null) {
            list.mShowShadow = true;
            list.invalidate();
        }
    }
}
