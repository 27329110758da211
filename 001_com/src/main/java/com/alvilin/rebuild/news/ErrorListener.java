package com.alvilin.rebuild.news;

import android.media.MediaPlayer;

/** A clip that fails: the loading mark goes and the screen is told. */
final class ErrorListener implements MediaPlayer.OnErrorListener {
    private final NewsActivity mActivity;

    ErrorListener(NewsActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mActivity.stopLoading();
        mActivity.onError();
        return true;
    }
}
