/*
 * Runnable that, when run, shows the state view's bottom notice with the channel-list text and
 * plays its entry animation, but only while the view is still showing.
 */
package com.alvilin.livevideo.widget;

import android.view.View;

import com.alvilin.livevideo.R;

class BottomNoticeTask implements Runnable {
    final VideoStateView stateView;

    BottomNoticeTask(VideoStateView videoStateView) {
        this.stateView = videoStateView;
    }

    @Override
    public void run() {
        // mShow is read when the task runs, not when it is built, so a task that runs after the
        // view stopped showing changes nothing.
        if (this.stateView.mShow) {
            this.stateView.mBottomNoticeText.setText(R.string.livetv_ad_channel_list);
            this.stateView.mBottomNotice.setVisibility(View.VISIBLE);
            this.stateView.mBottomNotice.startAnimation(this.stateView.mAnimIn);
        }
    }
}
