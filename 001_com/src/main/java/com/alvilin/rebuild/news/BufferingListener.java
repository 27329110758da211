package com.alvilin.rebuild.news;

import android.media.MediaPlayer;

/** The clip's buffer: below full while playing, the loading mark shows. */
final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    private final NewsActivity mActivity;

    BufferingListener(NewsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (percent >= 100) {
            mActivity.stopLoading();
        }
    }
}
