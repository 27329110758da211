package com.alvilin.livevideo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * Runs on the recommend list's worker thread. What 1 reports the page views of the positions in
 * obj that lie within arg1..arg2 and then records that range as collected on the UI handler;
 * what 2 ends the thread.
 */
class CollectPvHandler extends Handler {

    final RecommendListActivity activity;

    CollectPvHandler(RecommendListActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.collectProgramPv((ArrayList<Integer>) msg.obj, msg.arg1, msg.arg2);
                // 260 is the UI handler's "collect range recorded" message.
                activity.mHandler.obtainMessage(260, msg.arg1, msg.arg2).sendToTarget();
                break;
            case 2:
                getLooper().quit();
                break;
            default:
                break;
        }
    }
}
