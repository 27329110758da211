/*
 * Main-side message handler for a VideoRecommendFragment. Message what 1 passes its arg1 to arg2
 * range to the fragment's focus listener as the record range. Message what 2 clears pending
 * collection work and resets that listener, but only when the container has no focus and no click
 * is under way.
 */
package com.alvilin.livevideo.fragment;

import android.os.Handler;
import android.os.Message;

import com.alvilin.base.util.LogUtil;

class PvCollectHandler extends Handler {
    PvCollectHandler(VideoRecommendFragment videoRecommendFragment) {
        fragment = videoRecommendFragment;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                LogUtil.d("VideoRecommendFragment", "handle PV_COLLECT_MSG update collect record:" + message.arg1
                        + ", " + message.arg2);
                fragment.mOnItemFocusChangeListener.setRecordRange(message.arg1, message.arg2);
                break;
            case 2:
                // Drops any other queued what-2 messages, so only this pass does the check.
                removeMessages(2);
                try {
                    if (!fragment.mContainer.hasFocus() && !fragment.mForClick) {
                        LogUtil.d("VideoRecommendFragment", "on REMOVE_PV_COLLECT_MSG remove pv event");
                        // Cancels queued range updates here and the what-1 work still waiting on
                        // the fragment's pv handler.
                        removeMessages(1);
                        fragment.getPvHandler().removeMessages(1);
                        fragment.mOnItemFocusChangeListener.reset();
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    final VideoRecommendFragment fragment;
}
