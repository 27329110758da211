package com.alvilin.rebuild.news;

import com.alvilin.rebuild.news.adapter.NewsPlayerAdapter;

/** A card focused plays its clip; the playing card clicked plays it full screen. */
final class PlayerItemListener implements NewsPlayerAdapter.PlayerItemListener {
    private final NewsActivity mActivity;

    PlayerItemListener(NewsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemFocused(int position) {
        if (position != mActivity.mIndex) {
            ((NewsPresenterImpl) mActivity.mPresenter).play(position);
        }
    }

    @Override
    public void onItemClick(int position) {
        if (position == mActivity.mIndex) {
            mActivity.fullScreen();
        } else {
            ((NewsPresenterImpl) mActivity.mPresenter).play(position);
        }
    }
}
