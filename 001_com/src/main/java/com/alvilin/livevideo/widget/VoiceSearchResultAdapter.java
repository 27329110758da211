/*
 * Binds VideoDetail items to ProgramVoiceSearchResultItem rows for voice search results, reusing
 * recycled views. A repeat request for the first row within 100 ms returns the recycled view
 * without rebinding it.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.video.model.VideoDetail;
import com.alvilin.livevideo.R;

public final class VoiceSearchResultAdapter extends BaseItemAdapter<VideoDetail> {
	private Context context;
	private LayoutInflater inflater;
	private ViewGroup parent;
	
	// 100毫秒内再次请求第一项时直接复用convertView
	private long lastViewTime = 0;

	public VoiceSearchResultAdapter(Context context, ViewGroup parent) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.parent = parent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position == 0) {
			long now = System.currentTimeMillis();
			if((now - lastViewTime < 100) && (convertView != null)) {
				lastViewTime = now;
				return convertView;
			}
			lastViewTime = now;
		}
		if (convertView == null) {
			// Inflates against the parent given to the constructor, not getView's own argument;
			// attachToRoot is false, so that parent only supplies layout params.
			convertView = inflater.inflate(R.layout.program_voice_search_item, this.parent, false);
		}
		VideoDetail videoDetail = getItem(position);
		((ProgramVoiceSearchResultItem)convertView).setItemData(videoDetail);
		return convertView;
	}

}
