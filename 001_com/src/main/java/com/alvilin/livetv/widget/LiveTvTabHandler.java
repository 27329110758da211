/*
 * Runs LiveTvTab's scroll and selection steps on the looper passed in, one step per message code 1
 * to 5. Unknown codes are ignored, and any exception from the tab is logged instead of thrown.
 */
package com.alvilin.livetv.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LiveTvTabHandler extends Handler {

    final LiveTvTab tab;

    LiveTvTabHandler(LiveTvTab tbar, Looper looper) {
        super(looper);
        tab = tbar;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
            case 1:
                // mSelectView and mCurrentCategory are read when the message is handled, not when
                // it was sent.
                tab.smoothScrollBar(tab.mSelectView);
                break;
            case 2:
                tab.smoothChangeBarWithAndMargin();
                break;
            case 3:
                tab.checkSelectViewPosition();
                break;
            case 4:
                tab.setCurrentCategory(tab.mCurrentCategory);
                break;
            case 5:
                tab.checkSelectPositionFinished();
                break;
            default:
                break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return;
    }
}
