/*
 * Binds Episode items into preview cards in a RecyclerView and keeps one selected position
 * highlighted. onBindViewHolder loads each poster through the inherited Glide manager with the
 * options built in the constructor, fills the text and mark, and marks the card at
 * selectedPosition selected while remembering its view in selectedView. onEpisodeChange moves the
 * selection by deselecting the remembered view and selecting the new card if it is already laid
 * out. setData replaces all items and jumps to the given position. A recycled holder has its
 * poster cleared and its Glide request cancelled.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import app.display.scale.ScaleUtil;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.adapter.holder.PreviewHolder;
import com.alvilin.livevideo.util.EpisodeChangeListener;
import com.alvilin.livevideo.widget.ProgramRecommendBaseItem;
import com.alvilin.livevideo.widget.ProgramRecommendVarietyItem;

import java.util.Collection;

/**
 * 推荐视频列表adapter
 */
public class ProgramRecommendAdapter extends BaseListAdapter<RecyclerView.ViewHolder, Episode> implements EpisodeChangeListener {

    private int selectedPosition;
    private int displayMode;
    RecyclerView recyclerView;
    private View selectedView;
    EpisodeChangeListener episodeListener;

    public ProgramRecommendAdapter(Context context, RecyclerView recyclerView,int displayMode) {
        super(context);
        // Posters load with high priority, a default placeholder, no animation, memory caching
        // left on and disk caching of the fetched source data.
        requestOptions = new RequestOptions()
            .priority(Priority.HIGH)
            .placeholder(R.drawable.program_default_bg)
            .dontAnimate()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA);
        this.recyclerView = recyclerView;
        this.displayMode = displayMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PreviewHolder previewHolder = (PreviewHolder) holder;
        final Episode gi = items.get(position);
        glideManager.load(gi.playUrl)
            .apply(requestOptions)
            .into(previewHolder.poster);
        previewHolder.title.setText(gi.subtitle);
        previewHolder.titleFocus.setText(gi.subtitle);
        // Display mode 3 shows the episode title in the duration field. Other modes show
        // updateTime formatted by DateTimeUtil after multiplying it by 1000 as a long, since an
        // int product would overflow once the value passes 2,147,483.
        if(displayMode == 3){
            previewHolder.duration.setText(gi.title);
        }else {
            previewHolder.duration.setText(DateTimeUtil.formatTimeDynamic(gi.updateTime * 1000L));
        }
        previewHolder.itemView.setOnClickListener(new RecommendItemClickListener(this, previewHolder));
        // Paid is tested first, so an episode that is both paid and checked shows the bill mark;
        // an episode that is neither has its mark image cleared.
        if(gi.isPaid()){
            previewHolder.mark.setImageResource(R.drawable.bill_mark);
        }else if(gi.isChecked()){
            previewHolder.mark.setImageResource(R.drawable.activity_tag);
        }else {
            previewHolder.mark.setImageBitmap(null);
        }
        if(position == selectedPosition){
            previewHolder.itemView.setSelected(true);
            selectedView = previewHolder.itemView;
        } else {
            previewHolder.itemView.setSelected(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated root must be a ProgramRecommendVarietyItem or the cast throws.
        ProgramRecommendBaseItem item = (ProgramRecommendVarietyItem) inflater.inflate(R.layout.favorite_recommend_item, parent, false);
        item.setOnAnimatorEndListener(new RecommendAnimatorEndListener(this));

        ScaleUtil.scaleView(item);
        PreviewHolder holder = new PreviewHolder(item);
        imageLoader.setView(holder.poster);
        return holder;
    }

    @Override
    protected Object getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public void onEpisodeChange(int position) {
        selectedPosition = position;
        if (null != selectedView){
            selectedView.setSelected(false);
        }
        if(position != -1){
            recyclerView.smoothScrollToPosition(position);
        }
        // findViewHolderForAdapterPosition returns null for a position that is not laid out. That
        // card is then selected when it is bound, because selectedPosition already holds the new
        // value.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if(viewHolder != null){
            selectedView = viewHolder.itemView;
            selectedView.setSelected(true);
        }
    }

    @Override
    protected String getImageUrl(Object object) {
        Episode video = (Episode)object;
        return video != null ? video.playUrl : null;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        PreviewHolder viewHolder = (PreviewHolder) holder;
        if (null != glideManager){
            viewHolder.poster.setImageDrawable(null);
            glideManager.clear(viewHolder.poster);
        }
    }

    public void setEpisodeListener(EpisodeChangeListener listener) {
        this.episodeListener = listener;
    }

    public void setData(Collection<Episode> episodes, int position) {
        // selectedPosition is set before the refresh so the rebind highlights it, and
        // scrollToPosition jumps there without animation.
        selectedPosition = position;
        items.clear();
        items.addAll(episodes);
        notifyDataSetChanged();
        recyclerView.scrollToPosition(position);
    }
}
