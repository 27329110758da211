/*
 * Runs on the Looper it is given to collect page views for a VideoRecommendFragment row. For what
 * 1 it reads which items of the row are completely visible and narrows the requested arg1 to arg2
 * range to them. It then reports the positions and the visible bounds to the fragment and posts
 * the narrowed range back as what 1 on the fragment's mHandler. What 3 empties this handler's
 * queue and quits its looper.
 */
package com.alvilin.livevideo.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvilin.base.util.LogUtil;

class PvThreadHandler extends Handler {
    PvThreadHandler(VideoRecommendFragment videoRecommendFragment, Looper looper) {
        super(looper);
        fragment = videoRecommendFragment;
    }

    @Override
    public void handleMessage(Message message) {
        RecyclerView.LayoutManager layoutManager;
        switch (message.what) {
            case 1:
                LogUtil.d("VideoRecommendFragment", "====on PV_COLLECT_MSG get====");
                try {
                    VideoRecommendFragment.PvCollectArgs pvCollectArgs = (VideoRecommendFragment.PvCollectArgs) message.obj;
                    layoutManager = pvCollectArgs.row.getRecyclerView().getLayoutManager();
                    int firstVisible;
                    int lastVisible;
                    if (layoutManager instanceof LinearLayoutManager) {
                        firstVisible = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                        lastVisible = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                    } else {
                        // Layout managers other than LinearLayoutManager yield -1 for both bounds,
                        // so the clamp below is skipped and -1 reaches collectProgramPv.
                        lastVisible = -1;
                        firstVisible = -1;
                    }
                    // clamp the range to the completely visible items
                    if (firstVisible >= 0 && lastVisible >= 0 && firstVisible <= lastVisible) {
                        // Example: a request for 2 to 9 with items 4 to 7 completely visible
                        // becomes 4 to 7, while a request for 5 to 6 stays 5 to 6.
                        if (message.arg1 < firstVisible) {
                            message.arg1 = firstVisible;
                        }
                        if (message.arg2 > lastVisible) {
                            message.arg2 = lastVisible;
                        }
                    }
                    fragment.collectProgramPv(pvCollectArgs.positions, pvCollectArgs.row, firstVisible, lastVisible);
                    // Hands the narrowed range to mHandler as a what-1 message.
                    fragment.mHandler.obtainMessage(1, message.arg1, message.arg2).sendToTarget();
                    return;
                } catch (Throwable th) {
                    th.printStackTrace();
                    return;
                }
            case 3:
                LogUtil.t("VideoRecommendFragment", "== pv thread ON_THREAD_EXIT_MSG ===");
                try {
                    // Removes every pending callback and message before quitting, so no queued
                    // work runs after exit.
                    PvThreadHandler.this.removeCallbacksAndMessages(null);
                    PvThreadHandler.this.getLooper().quit();
                } catch (Throwable th2) {
                    th2.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    final VideoRecommendFragment fragment;
}
