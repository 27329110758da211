/*
 * Forwards a click on an episode item to the selector view's episode change listener, passing the
 * holder's adapter position at click time rather than a position captured at bind time; without a
 * listener the click does nothing.
 */
package com.alvilin.livevideo.widget;

import android.view.View;

/**
 * episode on item click call back
 */
class EpisodeClickListener implements View.OnClickListener {

    final EpisodeCartoonSelectorView.EpisodeAdapter adapter;
    final EpisodeCartoonSelectorView.EpisodeHolder holder;

    EpisodeClickListener(EpisodeCartoonSelectorView.EpisodeAdapter episodeAdapter, EpisodeCartoonSelectorView.EpisodeHolder episodeHolder) {
        adapter = episodeAdapter;
        holder = episodeHolder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.selectorView.mOnEpisodeChangeListener != null) {
            adapter.selectorView.mOnEpisodeChangeListener.onEpisodeChange(holder.getAdapterPosition());
        }
    }
}
