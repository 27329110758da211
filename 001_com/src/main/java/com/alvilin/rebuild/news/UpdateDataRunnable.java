package com.alvilin.rebuild.news;

import com.alvilin.rebuild.news.model.NewsEntity;

import java.util.List;

/** The news fetched: both lists show them. */
final class UpdateDataRunnable implements Runnable {
    private final NewsActivity mActivity;
    private final List<NewsEntity> mNews;

    UpdateDataRunnable(NewsActivity activity, List<NewsEntity> news) {
        mActivity = activity;
        mNews = news;
    }

    @Override
    public void run() {
        mActivity.mNewsListAdapter.setData(mNews);
        mActivity.mNewsPlayerAdapter.setData(mNews);
    }
}
