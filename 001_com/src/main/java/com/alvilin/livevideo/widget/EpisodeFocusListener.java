package com.alvilin.livevideo.widget;

import android.graphics.Typeface;
import android.view.View;

import com.bumptech.glide.d.g;

/**
 * episode list item focus change call back
 */
class EpisodeFocusListener implements View.OnFocusChangeListener {

    final EpisodeCartoonSelectorView.EpisodeAdapter adapter;
    final EpisodeCartoonSelectorView.EpisodeHolder holder;

    EpisodeFocusListener(EpisodeCartoonSelectorView.EpisodeAdapter episodeAdapter, EpisodeCartoonSelectorView.EpisodeHolder episodeHolder) {
        adapter = episodeAdapter;
        holder = episodeHolder;
    }

    /**
     * Gaining focus selects the tab holding this episode (ten per tab, so position 15 selects tab
     * 1), calls g.animateScale with 1.13 and makes the title bold. Losing focus calls g.animateScale with 1.0 and
     * restores normal weight.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            adapter.selectorView.mTabAdapter.selectTab(holder.getAdapterPosition() / 10);
            g.animateScale(v, 1.13f, 1.13f);
            holder.title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        } else {
            g.animateScale(v, 1.0f, 1.0f);
            holder.title.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        }
        holder.title.checkState(hasFocus);
    }
}
