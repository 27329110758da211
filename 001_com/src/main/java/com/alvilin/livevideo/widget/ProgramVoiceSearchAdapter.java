/*
 * Binds VideoInfo items from the inherited list into inflated item views, casting each view to
 * ProgramVoiceSearchResultItem and passing it the item at that position. A timestamp kept across
 * getView calls lets the first row skip rebinding when it is requested again quickly.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.api.impl.types.VideoInfo;
import com.alvilin.livevideo.R;

public final class ProgramVoiceSearchAdapter extends ListDataAdapter<VideoInfo> {

    private LayoutInflater inflater;
    private ViewGroup parent;
    private long lastGetViewTime = 0;

    public ProgramVoiceSearchAdapter(final Context context, final ViewGroup parent) {
        this.inflater = LayoutInflater.from(context);
        this.parent = parent;
    }

    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {
    	// 100ms内再次请求position 0时直接复用convertView
        if(position == 0) {
            long currentTime = System.currentTimeMillis();
            // The timestamp is updated even when the view is reused, so requests at 0, 80 and 160
            // ms all reuse, because each gap is under 100.
            if(currentTime - lastGetViewTime < 100 && convertView != null) {
                lastGetViewTime = currentTime;
                return convertView;
            }
            lastGetViewTime = currentTime;
        }
        // The view is inflated against the parent given to the constructor, not the one passed to
        // getView, and is not attached to it.
        View view = convertView == null ? inflater.inflate(R.layout.program_voice_search_item, this.parent, false) : convertView;
        // This is null when the position is outside the list.
        final VideoInfo videoInfo = (VideoInfo) getItem(position);
        ((ProgramVoiceSearchResultItem) view).setItemData(videoInfo);
        return view;
    }
}
