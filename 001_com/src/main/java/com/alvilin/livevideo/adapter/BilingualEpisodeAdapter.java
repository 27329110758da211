/*
 * Shows episodes in a RecyclerView, each as a poster and title, and tracks a single selected row.
 * Selection is held twice: selectedIndex marks the matching row during binding, and selectedView
 * is the row currently highlighted, so it can be cleared without a rebind. A row click notifies
 * the registered listener and moves the highlight. onEpisodeChange sets the selection from outside
 * and also scrolls to it. showEpisodes stores the index before loading data, so the first bind
 * already marks the right row.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.adapter.holder.BilingualHolder;
import com.alvilin.livevideo.util.EpisodeChangeListener;
import app.display.scale.ScaleUtil;

import java.util.Collection;

public final class BilingualEpisodeAdapter extends BaseEpisodeAdapter implements EpisodeChangeListener{
    /**
     * Kept so selection changes can scroll to a row and look up its holder by index.
     */
    private RecyclerView recyclerView;
    int selectedIndex;
    View selectedView;
    EpisodeChangeListener episodeChangeListener;

    @Override
    protected final ImageFetcher createImageFetcher(Context context) {
        return ImageFetcher.getProgramInfoImageFetcher(context);
    }

    public BilingualEpisodeAdapter(Context context, RecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView;
    }

    public void setOnEpisodeChangeListener(EpisodeChangeListener listener) {
        episodeChangeListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so layout params come from the parent while
        // RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.episode_selector_bilingual_item, parent, false);
        ScaleUtil.scaleView(view);
        return new BilingualHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BilingualHolder bilingualHolder = (BilingualHolder) holder;
        Episode episode = (Episode) items.get(position);
        // Clearing the old drawable first stops a recycled row from showing the previous episode's
        // poster while the new one loads.
        bilingualHolder.poster.setImageDrawable(null);
        imageFetcher.loadImage(episode.playUrl, bilingualHolder.poster);
        bilingualHolder.title.setText(episode.title);
        // A new listener is set on every bind. The position is read from the holder at click time
        // because the bound position can go stale after data changes.
        bilingualHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (episodeChangeListener != null) {
                    episodeChangeListener.onEpisodeChange(bilingualHolder.getAdapterPosition());
                }
                selectedIndex = bilingualHolder.getAdapterPosition();
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                bilingualHolder.itemView.setSelected(true);
                selectedView = bilingualHolder.itemView;
            }
        });

        // Recycled rows must be explicitly unselected, otherwise a reused view would keep the
        // highlight of the row it showed before.
        if (position == selectedIndex) {
            bilingualHolder.itemView.setSelected(true);
            selectedView = bilingualHolder.itemView;
        } else {
            bilingualHolder.itemView.setSelected(false);
        }
    }

    public void showEpisodes(Collection<Episode> episodes, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        super.setData(episodes);
        // Scrolls without animation so the chosen episode is in view at once.
        recyclerView.scrollToPosition(selectedIndex);
    }

    @Override
    public void onEpisodeChange(int index) {
        selectedIndex = index;
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        recyclerView.smoothScrollToPosition(index);
        // This returns null when the row is not laid out. Then only selectedIndex is stored, and
        // the highlight is applied when that row gets bound.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
        if (viewHolder != null) {
            selectedView = viewHolder.itemView;
            selectedView.setSelected(true);
        }
    }
}
