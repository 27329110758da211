package com.alvilin.livevideo.fragment;

import com.alvilin.base.util.LogUtil;
import com.alvilin.livevideo.R;

class SeekToHeaderTask implements Runnable {
    SeekToHeaderTask(VideoPlayFragment videoPlayFragment) {
        fragment = videoPlayFragment;
    }

    @Override
    public void run() {
        // Shows the skip-opening notice on the fragment's main view, then logs the seek.
        fragment.mMainView.showNotice(R.string.skip_op);
        LogUtil.d("VideoPlayFragment", "on seek to header.....");
    }

    final VideoPlayFragment fragment;
}
