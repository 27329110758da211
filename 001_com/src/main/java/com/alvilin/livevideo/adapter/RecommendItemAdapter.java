/*
 * Binds recommendation section items into RecommendItemHolder rows, built from layoutResId and
 * scaled with ScaleUtil. Each bind sets title and score, asks ImageLoaderManager for the poster
 * and picks which tag to show from the item type. It then attaches new click, focus and animator
 * callbacks that refer back to this adapter. RecommendClickListener reads itemClickListener,
 * source and extra from here when a click happens, so later changes to them take effect.
 */
package com.alvilin.livevideo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.display.scale.ScaleUtil;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.LiveVideoSection;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.livevideo.adapter.holder.RecommendItemHolder;
import com.alvilin.livevideo.fragment.VideoRecommendFragment;

public class RecommendItemAdapter extends BaseItemAdapter<RecyclerView.ViewHolder, LiveVideoSection.SectionItem> {
	
    View focusView;
	
	/**
	 * When null, clicks on items do nothing.
	 */
	VideoRecommendFragment.RecommendClickListener itemClickListener;
	VideoRecommendFragment.FocusChangeListener detailListener;
	
	Object extra;
	String source;
	
    private int layoutResId;
    private int posterSize;

	protected RecommendItemAdapter() {
		super(null);
	}
	

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// Every row uses the single layoutResId and is scaled before the holder is built.
		View view = mInflater.inflate(layoutResId, parent, false);
		ScaleUtil.scaleView(view);
		return new RecommendItemHolder(view);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			int position) {
		RecommendItemHolder itemHolder = (RecommendItemHolder) holder;
		LiveVideoSection.SectionItem item = mItems.get(position);

		itemHolder.title.setText(item.getTitle());
		itemHolder.score.setText(item.getScore());
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setImageUrl(item.getPoster());
        // posterSize is passed as the placeholder value for the request.
        builder.setPlaceholder(posterSize);
        builder.setDiskCacheStrategy(3);
        ImageLoaderManager.getInstance()
                .displayImage(mContext, itemHolder.poster ,builder.build());
		
    	// An empty type hides both tags, and "vip" shows only vipTag. Any other type is passed
    	// with the icon to com.bumptech.glide.d.g.showLabel, and vipTag is hidden.
    	if (StringUtil.isEmpty(item.getType())) {
    		itemHolder.vipTag.setVisibility(View.INVISIBLE);
			if (itemHolder.programTag != null) {
				itemHolder.programTag.setVisibility(View.INVISIBLE);
			}
    	} else if ("vip".equals(item.getType())) {
    		itemHolder.vipTag.setVisibility(View.VISIBLE);
			if (itemHolder.programTag != null) {
				itemHolder.programTag.setVisibility(View.INVISIBLE);
			}
    	} else {
			com.bumptech.glide.d.g.showLabel(itemHolder.programTag,
					item.getType(), item.getIcon());
    		itemHolder.vipTag.setVisibility(View.INVISIBLE);
    	}
    	// Fresh listener objects are set on every bind, replacing those left on a recycled row.
    	itemHolder.itemView.setOnClickListener(new RecommendClickListener(this, item));
		itemHolder.itemView.setOnFocusChangeListener(new RecommendItemFocusListener(this));
		itemHolder.setAnimatorEndListener(new RecommendItemCallback(this));
	}
	
}
