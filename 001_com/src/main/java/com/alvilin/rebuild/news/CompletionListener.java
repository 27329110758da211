package com.alvilin.rebuild.news;

import android.media.MediaPlayer;

/** A clip played to its end: the next one plays. */
final class CompletionListener implements MediaPlayer.OnCompletionListener {
    private final NewsActivity mActivity;

    CompletionListener(NewsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mActivity.mLastCompletedTime = System.currentTimeMillis();
        ((NewsPresenterImpl) mActivity.mPresenter).moveUp();
    }
}
