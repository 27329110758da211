/*
 * When run, shows the seek-to-head notice on the fragment's main view and writes a debug log line.
 */
package com.alvilin.dramevo.fragment;

import com.alvilin.base.R;
import com.alvilin.base.util.LogUtil;

class SeekHeaderNoticeTask implements Runnable {
    final ZoneVideoFragment fragment;

    SeekHeaderNoticeTask(ZoneVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.mMainView.showNotice(R.string.seek_to_head);
        LogUtil.d("ZoneVideoFragment", "on seek to header.....");
    }
}
