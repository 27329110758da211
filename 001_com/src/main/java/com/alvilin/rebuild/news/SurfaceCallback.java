package com.alvilin.rebuild.news;

import android.view.SurfaceHolder;

/** The player's surface: the clip shows on it once it exists. */
final class SurfaceCallback implements SurfaceHolder.Callback {
    private final NewsActivity mActivity;

    SurfaceCallback(NewsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mActivity.mMediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
