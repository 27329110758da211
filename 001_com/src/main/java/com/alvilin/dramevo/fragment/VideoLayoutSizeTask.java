/*
 * When run, asks the fragment to recompute its video layout size.
 */
package com.alvilin.dramevo.fragment;

class VideoLayoutSizeTask implements Runnable {
    final ZoneVideoFragment fragment;

    VideoLayoutSizeTask(ZoneVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.setVideoLayoutSize();
    }
}
