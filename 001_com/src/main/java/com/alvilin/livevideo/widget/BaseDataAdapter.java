package com.alvilin.livevideo.widget;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list that may be null (then it has no items). The list is kept by
 * reference, not copied. Subclasses make the views.
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {
    protected List<T> items;

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Null for a position outside the list.
     */
    @Override
    public T getItem(int position) {
        return (items == null || position < 0 || position >= items.size()) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
