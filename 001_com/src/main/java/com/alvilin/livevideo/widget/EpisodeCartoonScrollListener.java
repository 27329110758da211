package com.alvilin.livevideo.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Episode list scroll listener, selects the tab of the first visible item when the scroll state changes
 */
class EpisodeCartoonScrollListener extends RecyclerView.OnScrollListener {

    final EpisodeCartoonSelectorView selector;

    EpisodeCartoonScrollListener(EpisodeCartoonSelectorView selectorView) {
        selector = selectorView;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    /**
     * Each tab covers ten episodes, so the first visible position divided by ten is the tab index;
     * position 23 selects tab 2. This runs on every scroll state change, and only if a tab adapter
     * exists.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (selector.mTabAdapter != null) {
            selector.mTabAdapter.selectTab(
                    ((LinearLayoutManager)selector.mEpisodeView.getLayoutManager()).findFirstVisibleItemPosition() / 10);
        }
    }
}
