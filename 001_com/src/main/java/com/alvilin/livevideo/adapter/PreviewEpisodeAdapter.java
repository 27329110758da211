/*
 * Shows episode previews in a RecyclerView with poster, title and duration, and tracks a single
 * selected row. The duration comes either from preformatted text or from a numeric value, chosen
 * by the layoutType given at construction. Selection is held twice: selectedIndex marks the
 * matching row during binding, and selectedView is the row currently highlighted, so it can be
 * cleared without a rebind. Row clicks notify the listener and move the highlight. onEpisodeChange
 * applies an outside change and scrolls to it. Each row's animations force a redraw of the whole
 * window.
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
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.adapter.holder.PreviewHolder;
import com.alvilin.livevideo.core.EpisodeChangeListener;
import com.alvilin.livevideo.widget.ProgramRecommendVarietyItem;
import app.display.scale.ScaleUtil;

import java.util.Collection;

public final class PreviewEpisodeAdapter extends BaseEpisodeAdapter implements EpisodeChangeListener{
    private RecyclerView recyclerView;
    /**
     * Selects the duration source in onBindViewHolder: 3 uses preformatted text, and any other
     * value formats the numeric duration.
     */
    private int layoutType;
    int selectedIndex;
    View selectedView;
    EpisodeChangeListener episodeChangeListener;

    @Override
    protected final ImageFetcher createImageFetcher(Context context) {
        return ImageFetcher.getProgramInfoImageFetcher(context);
    }

    public PreviewEpisodeAdapter(Context context, RecyclerView recyclerView, int layoutType) {
        super(context);
        this.recyclerView = recyclerView;
        this.layoutType = layoutType;
    }

    public void setOnEpisodeChangeListener(EpisodeChangeListener listener) {
        episodeChangeListener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder a(ViewGroup parent) {
        ProgramRecommendVarietyItem view = (ProgramRecommendVarietyItem) inflater.inflate(R.layout.episode_selector_preview_item, parent, false);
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
        // Scaling is applied after the listener is attached and before the holder wraps the view.
        ScaleUtil.scaleView(view);
        return new PreviewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PreviewHolder previewHolder = (PreviewHolder) holder;
        Episode episode = (Episode) items.get(position);
        // Clearing the old drawable first keeps a recycled row from briefly showing another
        // episode's poster.
        previewHolder.poster.setImageDrawable(null);
        imageFetcher.loadImage(episode.playUrl, previewHolder.poster);
        previewHolder.title.setText(episode.title);
        // Layout type 3 shows durationText as is. Other types multiply duration by 1000 before
        // formatting, e.g. 90 becomes 90000. The 1000L makes the product a long, so large values
        // cannot overflow int.
        if (layoutType == 3) {
            previewHolder.duration.setText(episode.durationText);
        } else {
            previewHolder.duration.setText(DateTimeUtil.formatTimeDynamic(episode.duration * 1000L));
        }
        // A new listener is set on each bind. The holder's d() value read at click time goes both
        // to the listener and into selectedIndex.
        previewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (episodeChangeListener != null) {
                    episodeChangeListener.onEpisodeChange(previewHolder.d());
                }
                selectedIndex = previewHolder.d();
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                previewHolder.itemView.setSelected(true);
                selectedView = previewHolder.itemView;
            }
        });

        // Recycled rows must be explicitly unselected, or a reused view would keep a stale
        // highlight.
        if (position == selectedIndex) {
            previewHolder.itemView.setSelected(true);
            selectedView = previewHolder.itemView;
        } else {
            previewHolder.itemView.setSelected(false);
        }
    }

    public void showEpisodes(Collection<Episode> episodes, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        super.setData(episodes);
        // Scrolls without animation so the chosen episode is visible immediately.
        recyclerView.scrollToPosition(selectedIndex);
    }

    @Override
    public void onEpisodeChange(int index) {
        selectedIndex = index;
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        // The smooth scroll starts before the holder lookup, but the lookup only finds rows
        // already laid out.
        recyclerView.smoothScrollToPosition(index);
        // If no holder exists for index, only selectedIndex changes, and the row is highlighted
        // later when it is bound.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
        if (viewHolder != null) {
            selectedView = viewHolder.itemView;
            selectedView.setSelected(true);
        }
    }
}
