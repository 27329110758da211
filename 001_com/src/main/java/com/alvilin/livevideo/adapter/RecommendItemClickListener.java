package com.alvilin.livevideo.adapter;

import android.view.View;

import com.alvilin.livevideo.adapter.holder.PreviewHolder;

/**
 * Click on a recommended episode: tells the episode listener first, then moves the selection to
 * the clicked row, read from the holder at click time.
 */
final class RecommendItemClickListener implements View.OnClickListener {
    final ProgramRecommendAdapter adapter;
    final PreviewHolder holder;

    RecommendItemClickListener(ProgramRecommendAdapter adapter, PreviewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (adapter.episodeListener != null) {
            adapter.episodeListener.onEpisodeChange(holder.getAdapterPosition());
        }
        adapter.onEpisodeChange(holder.getAdapterPosition());
    }
}
