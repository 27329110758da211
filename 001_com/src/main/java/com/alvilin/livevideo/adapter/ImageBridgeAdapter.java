package com.alvilin.livevideo.adapter;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.alvilin.common.entity.livevideo.VoucherHistoryItem;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.launcher.newui.module.ModuleAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Bridges a grid of records to its presenter, preloading the records' images as the grid
 * scrolls. Each row of the grid's adapter is one record; rows that are no record (titles,
 * headers) have no image.
 */
public class ImageBridgeAdapter extends ModuleAdapter<VoucherHistoryItem> {
    private final ArrayObjectAdapter adapter;

    public ImageBridgeAdapter(ImageLoadManager loader, ArrayObjectAdapter adapter) {
        super(loader, adapter);
        this.adapter = adapter;
    }

    /** The listener told of the grid's scroll state. */
    public void setItemListener(ScrollListener listener) {
        setScrollListener(listener);
    }

    @Override
    protected List<VoucherHistoryItem> loadItems(int row) {
        if (row < adapter.size() && adapter.get(row) instanceof VoucherHistoryItem) {
            return Collections.singletonList((VoucherHistoryItem) adapter.get(row));
        }
        return null;
    }

    @Override
    protected String getImageUrl(VoucherHistoryItem item) {
        return item.imageUrl;
    }
}
