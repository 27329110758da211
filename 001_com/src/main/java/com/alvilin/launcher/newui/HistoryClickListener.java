package com.alvilin.launcher.newui;

import androidx.recyclerview.widget.RecyclerView;

import com.alvilin.launcher.newui.module.ModuleAdapter;

/**
 * Hands the scroll state of a tab page's rows to the page's image-loading strategy.
 */
class HistoryClickListener implements ModuleAdapter.ScrollListener {
    final NewUIFragment fragment;

    HistoryClickListener(NewUIFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(RecyclerView recyclerView, int newState) {
        fragment.loadImageWhenFastScroll(newState);
    }
}
