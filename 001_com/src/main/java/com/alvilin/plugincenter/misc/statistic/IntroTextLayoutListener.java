package com.alvilin.plugincenter.misc.statistic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * StatisticEventBuilder's worker: message 1 (posted by scheduleSave) saves the event counter.
 */
class IntroTextLayoutListener extends Handler {

    IntroTextLayoutListener(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            StatisticEventBuilder.saveEventCount();
        }
    }
}
