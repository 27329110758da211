/*
 * Binds an ItemList of Video entries to search result item views for a list widget, using each
 * position as its stable id. getView inflates a view when none is offered and hands it the Video
 * at that position. It also remembers which view currently shows position 0, so quick repeated
 * requests for that position can reuse it without rebinding.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvilin.common.api.impl.types.ItemList;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.livevideo.R;

public class SearchResultAdapter extends BaseAdapter {
    protected ItemList data = null;
    private LayoutInflater inflater;
    private ViewGroup parent;
    private long lastViewTime = 0;
    /**
     * View last bound to position 0; cleared when new data is set or when that view is rebound to
     * another position.
     */
    private View firstView = null;

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public SearchResultAdapter(Context context, ViewGroup parent) {
        inflater = LayoutInflater.from(context);
        this.parent = parent;
    }

    public void setData(ItemList list) {
        data = list;
        // Clearing firstView makes the next request for position 0 rebind with the new data.
        firstView = null;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null || position < 0 || position >= data.size() ? null : data.get(position);
    }

    @Override
    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 首项在短时间内重复刷新时直接复用已有视图
        if (position == 0) {
            // If position 0 is requested again within 100 ms and the view last bound to it is
            // offered, that view is returned without rebinding. Each such hit renews the
            // timestamp, so steady repeats keep skipping.
            long now = System.currentTimeMillis();
            if (now - lastViewTime < 100 && convertView != null && convertView == firstView) {
                lastViewTime = now;
                return convertView;
            }
            lastViewTime = now;
        }
        if (convertView == null) {
            // Inflates against the parent given to the constructor, not the call's argument,
            // without attaching. The layout root must be a ProgramVoiceSearchResultItem for the
            // cast below.
            convertView = inflater.inflate(R.layout.search_result_page_item, this.parent, false);
        }
        Video item = (Video) getItem(position);
        ProgramVoiceSearchResultItem view = (ProgramVoiceSearchResultItem) convertView;
        view.setItemData(item);
        if (position == 0) {
            firstView = convertView;
        } else if (convertView == firstView) {
            firstView = null;
        }
        return convertView;
    }
}
