/*
 * Shows a row of episodes, each with a poster and intro text, and keeps one of them marked
 * selected. The selection lives in selectedIndex and selectedView. onBindViewHolder,
 * onEpisodeChange and the package-level BilingualItemClickListener all read and write them, and
 * binding re-marks the row at selectedIndex so a recycled view gets the right state. setEpisodes
 * replaces the items and scrolls the given index into view.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.adapter.holder.BilingualHolder;
import com.alvilin.livevideo.focus.EpisodeChangeListener;
import com.alvilin.ui.ViewScaler;

import java.util.Collection;

public final class BilingualEpisodesAdapter extends BaseListAdapter<BilingualHolder, Episode> 
		implements EpisodeChangeListener {
    EpisodeChangeListener listener;
    /**
     * The item view last marked selected, kept so the previous row can be unselected without a
     * search; package-visible for the click listener.
     */
    View selectedView;
    int selectedIndex;
    private RecyclerView recyclerView;
    
    public BilingualEpisodesAdapter(Context context, RecyclerView recyclerView) {
    	super(context);
        this.recyclerView = recyclerView;
    }
    
    public final void setEpisodeChangeListener(EpisodeChangeListener listener) {
    	this.listener = listener;
    }
    
    public final void setEpisodes(Collection<Episode> objects, int index) {
    	// The index is stored before the items change, so the rows bound afterwards mark it
    	// selected.
    	selectedIndex = index;
        super.setItems(objects);
        recyclerView.scrollToPosition(index);
    }

	@Override
	public final void onEpisodeChange(int position) {
    	selectedIndex = position;
    	if (selectedView != null) {
    		selectedView.setSelected(false);
    	}
    	
    	// Smooth scrolling is asynchronous, so the holder looked up next exists only if the row is
    	// already laid out; otherwise onBindViewHolder marks it when it binds.
    	recyclerView.smoothScrollToPosition(position);
        
    	RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
    	if (holder != null) {
			selectedView = holder.itemView;
    		selectedView.setSelected(true);
    	}
    }

	@Override
	public final BilingualHolder onCreateViewHolder(ViewGroup parent, 
			int viewType) {
		View view = inflater.inflate(R.layout.episode_selector_bilingual_item, 
				parent, false);
		ViewScaler.scaleLayoutParamsPerAxis(view);
		return new BilingualHolder(view);
	}

	@Override
	public final void onBindViewHolder(BilingualHolder holder, int position) {
		final Episode episode = items.get(position);
		// Clearing the poster first stops a recycled holder from showing the previous episode's
		// image while the new one loads.
		holder.poster.setImageDrawable(null);
        ImageLoaderManager.getInstance().displayImage(context, holder.poster, 
        		new ImageRequest.Builder()
        				.setImageUrl(episode.poster)
        				.setPriority(3)
        				.build());
        holder.title.setText(episode.intro);
        // A new listener per bind captures this holder, whose adapter position is read at click
        // time.
        holder.itemView.setOnClickListener(new BilingualItemClickListener(this, holder));
        if (position == selectedIndex) {
			holder.itemView.setSelected(true);
			selectedView = holder.itemView;
		} else {
			holder.itemView.setSelected(false);
		}
	}
}
