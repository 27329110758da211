package com.alvilin.livevideo.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.model.HistoryRecord;

import java.util.List;

/**
 * The history grid: one HistoryProgramItem a play record, over the list the screen holds.
 */
public class HistoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<HistoryRecord> items;

    public HistoryAdapter(Context context, List<HistoryRecord> items, ImageLoaderManager imageLoader) {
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
        HistoryProgramItem item = convertView instanceof HistoryProgramItem ? (HistoryProgramItem) convertView
                : (HistoryProgramItem) View.inflate(context, R.layout.history_program_item, null);
        item.bindHistory(items.get(position));
        return item;
    }
}
