/*
 * Shows a horizontal-style list of episode previews in a RecyclerView and keeps one of them marked
 * as selected. The selection is held in two shared fields, the index used when binding and the
 * view currently marked, and three paths change it: setEpisodes for the starting episode, a click
 * on an item, and onEpisodeChange for a change made elsewhere. setEpisodes must supply the items
 * before anything is bound, because binding casts every item to Episode.
 */
package com.alvilin.livevideo.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.adapter.holder.PreviewHolder;
import com.alvilin.livevideo.focus.EpisodeChangeListener;
import com.alvilin.livevideo.widget.ProgramRecommendVarietyItem;
import com.alvilin.ui.ViewScaler;

import java.util.Collection;

public final class EpisodeSelectorAdapter extends BaseGlideAdapter implements EpisodeChangeListener {
    RecyclerView recyclerView;
    /**
     * The item view currently marked selected; each selection path clears it before marking the
     * new view, so only one view carries the mark.
     */
    View selectedView;
    /**
     * Adapter position that binding compares against, so the mark survives scrolling and view
     * reuse.
     */
    int selectedIndex;
    EpisodeChangeListener listener;
    /**
     * A value of 3 replaces the duration label with the episode title.
     */
    private int displayMode;

    @Override
    protected Object getItem(int i) {
        return items.get(i);
    }

    public EpisodeSelectorAdapter(Context context, RecyclerView recyclerView, int displayMode) {
        super(context);
        this.recyclerView = recyclerView;
        this.displayMode = displayMode;
    }

    public void setOnEpisodeChangeListener(EpisodeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The index is stored before setItems so the rebind it triggers marks the right row; e.g.
     * currentIndex 4 marks position 4 and scrolls it into view.
     */
    public void setEpisodes(Collection<Episode> episodes, int currentIndex) {
        this.selectedIndex = currentIndex;
        setItems(episodes);
        recyclerView.scrollToPosition(currentIndex);
    }

    @Override
    protected String getItemTitle(Object obj) {
        Episode episode = (Episode) obj;
        // Returns the poster field rather than a title; a null item gives null.
        return episode != null ? episode.poster : null;
    }

    @Override
    public RecyclerView.t a(ViewGroup parent, int viewType) {
        ProgramRecommendVarietyItem view = (ProgramRecommendVarietyItem) inflater.inflate(R.layout.episode_selector_preview_item,
                parent, false);
        view.setOnAnimatorEndListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (recyclerView.getRootView() != null) {
                    recyclerView.getRootView().invalidate();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (recyclerView.getRootView() != null) {
                    recyclerView.getRootView().invalidate();
                }
            }
        });
        ViewScaler.scaleLayoutParamsPerAxis((View) view);
        final PreviewHolder previewHolder = new PreviewHolder(view);
        sizeProvider.a(previewHolder.poster);

        return previewHolder;
    }

    @Override
    public void a(final RecyclerView.t holder, int position) {
        final PreviewHolder previewHolder = (PreviewHolder) holder;
        Episode episode = (Episode) items.get(position);
        requestManager.a(episode.poster).a(previewHolder.poster);
        previewHolder.title.setText(episode.intro);

        // display mode 3 shows the episode title in place of the duration
        if (displayMode == 3) {
            previewHolder.duration.setText(episode.title);
        } else {
            // Duration is multiplied by 1000L so the product is computed in long arithmetic, e.g.
            // 90 becomes 90000.
            previewHolder.duration.setText(DateTimeUtil.formatTimeDynamic(episode.duration * 1000L));
        }

        // The position is read at click time rather than captured at bind time, so it stays
        // correct if items shift; the listener is told first, then the local mark moves.
        previewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.networkbench.agent.impl.l.b_2.a(view);
                if (listener != null) {
                    listener.onEpisodeChange(previewHolder.getAdapterPosition());
                }
                selectedIndex = previewHolder.getAdapterPosition();
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                previewHolder.itemView.setSelected(true);
                selectedView = previewHolder.itemView;
                com.networkbench.agent.impl.l.b_2.a();
            }
        });
        // Views are reused, so every bind must set the selected state explicitly or a reused view
        // would keep an old highlight.
        if (position == selectedIndex) {
            previewHolder.itemView.setSelected(true);
            selectedView = previewHolder.itemView;
        } else {
            previewHolder.itemView.setSelected(false);
        }
    }


    @Override
    public void onEpisodeChange(int newPosition) {
        selectedIndex = newPosition;
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        recyclerView.smoothScrollToPosition(newPosition);
        RecyclerView.t holder = recyclerView.findViewHolderForAdapterPosition(newPosition);
        if (holder != null) {
            selectedView = holder.itemView;
            selectedView.setSelected(true);
        }
    }
}
