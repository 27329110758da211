/*
 * When run, asks the held VideoPlayFragment to advance by calling next(false, true, false).
 */
package com.alvilin.livevideo.fragment;

/**
 * 切换下一个片
 */
class NextEpisodeTask implements Runnable {
    NextEpisodeTask(VideoPlayFragment videoPlayFragment) {
        fragment = videoPlayFragment;
    }

    @Override
    public void run() {
        fragment.next(false, true, false);
    }

    final VideoPlayFragment fragment;
}
