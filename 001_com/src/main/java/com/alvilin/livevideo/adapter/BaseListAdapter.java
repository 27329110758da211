package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base RecyclerView adapter that keeps its own list of items, separate from the caller's
 * collection.
 */
public abstract class BaseListAdapter<VH extends RecyclerView.ViewHolder, 
		DATA> extends RecyclerView.Adapter<VH> {
    protected final List<DATA> items = new ArrayList<DATA>();
    protected final Context context;
    protected final LayoutInflater inflater;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given collection, so later changes to it are not seen. A null collection throws.
     */
    public void setItems(Collection<DATA> items) {
    	this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public final DATA getItem(int position) {
        // Out-of-range positions, negative ones included, give null.
        return (position < 0 || position >= items.size()) ? null : items.get(position);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
