package com.alvilin.livevideo.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Once the trailer list has laid out its rows, marks the row at position as the selected one and
 * stops listening.
 */
class SelectorLayoutChangeListener implements View.OnLayoutChangeListener {
    final EpisodeTrailerSelectorView selectorView;
    final RecyclerView recyclerView;
    final int position;

    SelectorLayoutChangeListener(EpisodeTrailerSelectorView selectorView, RecyclerView recyclerView,
            int position) {
        this.selectorView = selectorView;
        this.recyclerView = recyclerView;
        this.position = position;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {
        recyclerView.removeOnLayoutChangeListener(this);
        selectorView.onTrailerEpisodeChange(position);
    }
}
