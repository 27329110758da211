/*
 * Posted as a Runnable to apply the fragment's stored video width, height and full-screen flag to
 * its video layout, logging the size first.
 */
package com.alvilin.livevideo.fragment;

import shared.util.text.helper.LogHelper;

class LayoutSizeUpdater implements Runnable {
    private static final String TAG = "VideoPlayFragment";

    final VideoPlayFragment fragment;

    LayoutSizeUpdater(VideoPlayFragment f) {
        this.fragment = f;
    }
    @Override
    public void run() {
        LogHelper.logWithTag(LogHelper.newMessage("set video layout when prepared:").append(fragment.mWidth).append(" x "), fragment.mHeight, TAG);
        fragment.mVideoLayout.setSurfaceSize(fragment.mWidth,
                fragment.mHeight, fragment.mIsFullScreenModel);
    }
}
