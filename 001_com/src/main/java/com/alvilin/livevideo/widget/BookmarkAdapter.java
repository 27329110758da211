package com.alvilin.livevideo.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.model.Bookmark;

import java.util.List;

/**
 * The favourite and chase-drama grid: one CollectionProgramItem a bookmark, over the list the screen
 * holds (clearing that list and notifying empties the grid).
 */
public class BookmarkAdapter extends BaseDataAdapter<Bookmark> {
    private final Context context;

    public BookmarkAdapter(Context context, List<Bookmark> items, ImageLoaderManager imageLoader) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectionProgramItem item = convertView instanceof CollectionProgramItem ? (CollectionProgramItem) convertView
                : (CollectionProgramItem) View.inflate(context, R.layout.collection_program_item, null);
        item.setProgram(items.get(position));
        return item;
    }
}
