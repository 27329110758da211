/*
 * When the list comes to rest, it schedules a status load after 2 s and an item refresh after 10
 * s. Any other scroll state cancels both pending messages, so neither runs while the list moves.
 * Codes 4 and 5 match the activity's MSG_REFRESH_ITEMVIEWS and MSG_LOAD_LIVESTATUS.
 */
package com.alvilin.liveprogram;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import shared.util.text.helper.LogHelper;

class LiveProgramScrollListener extends RecyclerView.OnScrollListener {
    final LiveProgramActivity activity;

    LiveProgramScrollListener(LiveProgramActivity liveprogramactivity) {
        this.activity = liveprogramactivity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // 0 is RecyclerView.SCROLL_STATE_IDLE.
        if (newState == 0) {
            activity.sendUiMessage(4, null, 10000);
            activity.sendUiMessage(5, null, 2000);
        } else {
            // The handler becomes null after onDestroy, so it is checked before each removal.
            Handler handler = activity.mHandler;
            if (handler != null) {
                handler.removeMessages(5);
            }
            handler = activity.mHandler;
            if (handler != null) {
                handler.removeMessages(4);
            }
        }
        LogHelper.log("onScrollStateChanged ~~~~newState = ", newState, "LiveProgramActivity");
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

}
