/*
 * Lists trailer episodes in a RecyclerView and keeps one of them marked selected. Each bind loads
 * the poster from the episode's playUrl, shows a duration and a vip or new mark, and selects the
 * row at selectedPosition. setTrailers and onEpisodeChange move the selection and scroll the list.
 * selectedView remembers the row to deselect next time.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.display.scale.ScaleUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.adapter.holder.TrailerHolder;
import com.alvilin.livevideo.util.EpisodeChangeListener;

import java.util.ArrayList;
import java.util.Collection;

public class TrailerAdapter extends BaseListAdapter<RecyclerView.ViewHolder, Episode> implements EpisodeChangeListener {
  EpisodeChangeListener episodeListener;
  
  /**
   * High priority, no animation, and memory cache kept, but nothing is written to the disk cache,
   * so a poster dropped from memory is fetched again.
   */
  private RequestOptions posterOptions = new RequestOptions()
      .priority(Priority.HIGH)
      .dontAnimate()
      .skipMemoryCache(false)
      .diskCacheStrategy(DiskCacheStrategy.NONE)
      .placeholder(R.drawable.trailer_default);
  /**
   * Field initializers run after super(context) returns, so this uses whatever context the
   * superclass has stored by then.
   */
  private RequestManager glideManager = Glide.with(context);
  
  /**
   * Starts at 0, so the first row is selected until setTrailers or onEpisodeChange sets another
   * position.
   */
  private int selectedPosition;
  private View selectedView;
  private RecyclerView recyclerView;
  
  public TrailerAdapter(Context context, RecyclerView recyclerView) {
    super(context);
    this.recyclerView = recyclerView;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
    View view = inflater.inflate(R.layout.trailer_item_layout, parent, false);
    ScaleUtil.scaleView(view);
    return new TrailerHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    TrailerHolder trailer = (TrailerHolder) holder;
    Episode episode = items.get(position);
    // Cleared first so a recycled row does not show the previous poster while the new one loads.
    trailer.poster.setImageDrawable(null);
    glideManager.load(episode.playUrl)
        .apply(posterOptions)
        .into(trailer.poster);
    trailer.title.setText(episode.title);
    
    ArrayList sources = episode.sources;
    final TextView durationLabel = trailer.duration;
    if (sources != null && sources.size() > 0) {
      // The first source's size is multiplied by 1000L in long arithmetic, so 95 becomes 95000
      // before formatting.
      durationLabel.setText(DateTimeUtil.formatTimeDynamic(episode.sources.get(0).size * 1000L));
      durationLabel.setVisibility(View.VISIBLE);
    } else {
      durationLabel.setVisibility(View.INVISIBLE);
    }
        
    trailer.itemView.setOnClickListener(new TrailerItemClickListener(this, trailer));
    
    // A paid episode shows the vip mark even when it is also checked.
    if (episode.isPaid()) {
      trailer.mark.setImageResource(R.drawable.tag_vip);
    } else if (episode.isChecked()) {
      trailer.mark.setImageResource(R.drawable.tag_new);
    } else {
      trailer.mark.setImageBitmap(null);
    }

    // Binding the selected row marks it, remembers it and scrolls to it again.
    if (position == selectedPosition) {
      trailer.itemView.setSelected(true);
      selectedView = trailer.itemView;
      recyclerView.scrollToPosition(selectedPosition);
    } else {
      trailer.itemView.setSelected(false);
    }
  }
  
  @Override
  protected Object getItemAt(int position) {
    return items.get(position);
  }

  @Override
  protected String getImageUrl(Object item) {
    Episode episode = (Episode) item;
    return episode != null ? episode.playUrl : null;
  }

  @Override
  public void onEpisodeChange(final int position) {
    this.selectedPosition = position;
    if (selectedView != null) {
      selectedView.setSelected(false);
    }
    
    if (position != -1) {
      recyclerView.smoothScrollToPosition(position);
    }
    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
    if (holder != null) {
      selectedView = holder.itemView;
      selectedView.setSelected(true);
    }
  }
  
  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    TrailerHolder trailer = (TrailerHolder) holder;
    if (glideManager != null) {
      trailer.poster.setImageDrawable(null);
      // Stops any pending Glide load into this view so it cannot land in the reused row.
      glideManager.clear(trailer.poster);
    }
  }
  
  public void setEpisodeChangeListener(EpisodeChangeListener listener) {
    this.episodeListener = listener;
  }

  /**
   * The selection is set before the refresh so binding marks the right row. episodes must not be
   * null.
   */
  public void setTrailers(Collection<Episode> episodes, int position) {
    this.selectedPosition = position;
    items.clear();
    items.addAll(episodes);
    notifyDataSetChanged();
    recyclerView.scrollToPosition(position);
  }
}
