/*
 * Applies messages to a RecommendListActivity, chosen by the message's what code. The codes cover
 * a loaded carousel, showing and hiding the loading view, a server error, a background URL, and
 * head and tail values carried in arg1 and arg2.
 */
package com.alvilin.livevideo;

import android.os.Handler;
import android.os.Message;

import com.alvilin.livevideo.program.model.ProgramCarousel;

class RecommendListHandler extends Handler {
    final RecommendListActivity activity;

    RecommendListHandler(RecommendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                ProgramCarousel program = (ProgramCarousel) msg.obj;
                // A null carousel leaves the current items and background as they are.
                if (program != null) {
                    activity.mPrograms = program;
                    activity.mAdapter.setItems(program.getItems());
                    activity.setBackground(activity.mPrograms.background);
                    // Runs only after the adapter items and background have been set from the new
                    // carousel.
                    activity.onDataReadyForCollect();
                }
                break;
            case 258:
                activity.showServerError();
                break;
            case 260:
                activity.mLastCollectHead = msg.arg1;
                activity.mLastCollectTail = msg.arg2;
                break;
            case 256:
                activity.showLoading();
                break;
            case 257:
                activity.hideLoading();
                break;
            case 259:
                String bg = (String) msg.obj;
                activity.setBackground(bg);
                break;
            default:
                break;
        }
    }
}
