package com.alvilin.rebuild.news;

import com.alvilin.rebuild.news.adapter.NewsPlayerAdapter;

/** The playing card laid out: the clip moves over its picture. */
final class PlayerCallback implements NewsPlayerAdapter.PlayerCallback {
    private final NewsActivity mActivity;

    PlayerCallback(NewsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemLaidOut(int position) {
        if (position == mActivity.mIndex && !mActivity.mIsFullScreen) {
            mActivity.smallScreen();
        }
    }
}
