/*
 * Adapts a list of VideoDetail items into ProgramGridItem grid cells, using the preview mode of
 * the hosting ProgramListActivity when there is one. Items are replaced by setItems, extended by
 * appendItems or emptied by clearItems, and both appendItems and clearItems call
 * notifyDataSetChanged after changing the list. getSubList copies a clamped range out of the held
 * items, and refreshImages asks the shared ImageFetcher to reload images for the cells the grid
 * currently shows.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alvilin.common.video.model.ItemList;
import com.alvilin.common.video.model.VideoDetail;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.ProgramListActivity;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 节目展示gridView 的 适配器
 * 
 */
public final class ProgramAdapter2 extends BaseItemAdapter<VideoDetail> {
	private Context context;
	private LayoutInflater inflater;
	private ImageFetcher imageFetcher;

	// 100毫秒内再次请求第一项时直接复用convertView
	private long lastViewTime = 0;

	public ProgramAdapter2(Context context, ImageFetcher imageFetcher) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.imageFetcher = imageFetcher;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position == 0) {
			long now = System.currentTimeMillis();
			// A second request for position 0 within 100 ms that comes with a recycled view
			// returns that view without rebinding it; the timestamp is refreshed either way.
			if((now - lastViewTime < 100) && (convertView != null)) {
				lastViewTime = now;
				return convertView;
			}
			lastViewTime = now;
		}
		int previewType = 0;
		// Any other context leaves previewType at 0.
		if(context instanceof ProgramListActivity) {
			previewType = ((ProgramListActivity)context).getPreviewMode();
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.program_grid_item, null);
			((ProgramGridItem)convertView).setImageFetcher(imageFetcher);
		}
		VideoDetail videoDetail = getItem(position);
		((ProgramGridItem)convertView).setItemData(videoDetail, previewType);
		return convertView;
	}

	/**
	 * 从适配器中获取部分item list
	 * 
	 * @param startPos
	 * @param count
	 * @return
	 */
	public List<VideoDetail> getSubList(int startPos, int count) {
		List<VideoDetail> subList = new ArrayList<VideoDetail>();
		int total = getCount();
		int end = startPos + count;
		// Stops at the end of the requested range or at getCount(), whichever comes first:
		// startPos 8, count 5 and total 10 give items 8 and 9.
		while (startPos < end && startPos < total) {
			VideoDetail vd = itemList.get(startPos);
			subList.add(vd);
			startPos++;
		}
		return subList;
	}
	
	@Override
	public void setItems(ItemList<VideoDetail> items) {
		super.setItems(items);
	}
	
	/**
	 * 刷新网格中的图片
	 * @param grid
	 */
	public void refreshImages(GridView grid) {
		int count = grid.getChildCount();
		for(int i = 0; i < count; i++) {
			ProgramGridItem item = (ProgramGridItem) grid.getChildAt(i);
			if(item == null)
				continue;
			imageFetcher.loadImage(item.getImageUrl(), item.getImageView());
		}
		Log.v("ProgramAdapter", "refresh image for " + count
				+ " child view");
	}
	
	public void appendItems(ItemList<VideoDetail> items) {
		// Null or empty input changes nothing and sends no notification.
		if (items == null || items.size() == 0)
			return;
		if (itemList != null) {
			itemList.addAll(items);
			this.notifyDataSetChanged();
		} else {
			// With no list yet, the new items become the list through setItems.
			super.setItems(items);
		}
	}
	
	public void clearItems() {
		if(itemList != null) {
			itemList.clear();
			this.notifyDataSetChanged();
		}
	}

}
