package com.alvilin.rebuild.news;

import com.alvilin.rebuild.news.adapter.NewsListAdapter;

/** A title of the news list clicked: its clip plays. */
final class NewsListItemListener implements NewsListAdapter.ItemListener {
    private final NewsActivity mActivity;

    NewsListItemListener(NewsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemClick(int position) {
        ((NewsPresenterImpl) mActivity.mPresenter).play(position);
    }
}
