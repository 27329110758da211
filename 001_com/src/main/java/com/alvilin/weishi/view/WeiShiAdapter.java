package com.alvilin.weishi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.image.ImageLoader;
import com.alvilin.common.widget.HorizontalListView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.BaseDataAdapter;
import com.alvilin.weishi.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The weishi list's cards. With selected index 0 a card loads its picture; with 1 (keys held down)
 * it shows the placeholder, and updateItems loads the pictures of the cards on screen afterwards.
 */
public class WeiShiAdapter extends BaseDataAdapter<VideoItem> {
    private final ImageLoader imageLoader;
    private final LayoutInflater inflater;
    private final HorizontalListView listView;
    private int selectedIndex;

    public WeiShiAdapter(ImageLoader imageLoader, Context context, HorizontalListView listView) {
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
        this.items = new ArrayList<VideoItem>();
    }

    public void setItems(ArrayList<VideoItem> items) {
        this.items = new ArrayList<VideoItem>(items);
        notifyDataSetChanged();
    }

    public void appendItems(ArrayList<VideoItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Binds the cards on screen again, from the first position for count cards. */
    public void updateItems(int first, int count) {
        for (int i = 0; i < listView.getChildCount() && i < count; i++) {
            View child = listView.getChildAt(i);
            if (child instanceof WeiShiItemView && first + i < items.size()) {
                ((WeiShiItemView) child).bind(items.get(first + i), imageLoader, selectedIndex);
            }
        }
    }

    /** Drops the cards, so that the list builds them again. */
    public void clear() {
        notifyDataSetInvalidated();
    }

    /**
     * The pictures of positions start (inclusive) to end (exclusive), clamped to the list, in
     * order for mode 0 and from the end for any other mode.
     */
    public List<String> getTimeSlots(int start, int end, int mode) {
        List<String> urls = new ArrayList<String>();
        int from = Math.max(0, start);
        int to = Math.min(items.size(), end);
        for (int i = from; i < to; i++) {
            urls.add(mode == 0 ? urls.size() : 0, items.get(i).picUrl);
        }
        return urls;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeiShiItemView view = (WeiShiItemView) convertView;
        if (view == null) {
            view = (WeiShiItemView) inflater.inflate(R.layout.weishi_item_view, parent, false);
        }
        view.bind(items.get(position), imageLoader, selectedIndex);
        return view;
    }
}
