package com.alvilin.livevideo.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.model.Bookmark;

import java.util.List;

/**
 * The favourite and chase-drama grid: one CollectionProgramItem a bookmark, over the list the screen
 * holds (clearing that list and notifying empties the grid).
 */
public class BookmarkAdapter extends BaseAdapter {
    private final Context context;
    private final List<Bookmark> items;

    public BookmarkAdapter(Context context, List<Bookmark> items, ImageLoaderManager imageLoader) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectionProgramItem item = convertView instanceof CollectionProgramItem ? (CollectionProgramItem) convertView
                : (CollectionProgramItem) View.inflate(context, R.layout.collection_program_item, null);
        item.setProgram(items.get(position));
        return item;
    }
}
