package com.alvilin.livevideo.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.model.HistoryRecord;

import java.util.List;

/**
 * The history grid: one HistoryProgramItem a play record, over the list the screen holds.
 */
public class HistoryAdapter extends BaseDataAdapter<HistoryRecord> {
    private final Context context;

    public HistoryAdapter(Context context, List<HistoryRecord> items, ImageLoaderManager imageLoader) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryProgramItem item = convertView instanceof HistoryProgramItem ? (HistoryProgramItem) convertView
                : (HistoryProgramItem) View.inflate(context, R.layout.history_program_item, null);
        item.bindHistory(items.get(position));
        return item;
    }
}
