package com.alvilin.rebuild.news;

import android.media.MediaPlayer;

/** The player buffering: the loading mark shows until it plays on. */
final class InfoListener implements MediaPlayer.OnInfoListener {
    private final NewsActivity mActivity;

    InfoListener(NewsActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mActivity.startLoading();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mActivity.stopLoading();
        }
        return false;
    }
}
