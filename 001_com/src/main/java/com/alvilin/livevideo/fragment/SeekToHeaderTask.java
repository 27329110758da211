package com.alvilin.livevideo.fragment;

import com.alvilin.base.util.LogUtil;

class SeekToHeaderTask implements Runnable {
    SeekToHeaderTask(VideoPlayFragment videoPlayFragment) {
        fragment = videoPlayFragment;
    }

    @Override
    public void run() {
        // Shows the notice whose string resource id is hard-coded here on the fragment's main
        // view, then logs the seek.
        fragment.mMainView.showNotice(2131624792);
        LogUtil.d("VideoPlayFragment", "on seek to header.....");
    }

    final VideoPlayFragment fragment;
}
