package com.alvilin.rebuild.news;

import android.media.MediaPlayer;

/** A clip prepared: it plays, its loading mark goes and the loading check starts. */
final class PreparedListener implements MediaPlayer.OnPreparedListener {
    private final NewsActivity mActivity;

    PreparedListener(NewsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        mActivity.stopLoading();
        mActivity.checkLoading();
    }
}
