package com.alvilin.livevideo.adapter;

import android.view.View;

import com.alvilin.livevideo.adapter.holder.TrailerHolder;

/**
 * Click on a trailer: tells the episode listener first, then moves the selection to the clicked
 * row, read from the holder at click time.
 */
final class TrailerItemClickListener implements View.OnClickListener {
    final TrailerAdapter adapter;
    final TrailerHolder holder;

    TrailerItemClickListener(TrailerAdapter adapter, TrailerHolder holder) {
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
