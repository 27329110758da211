package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over its own copy of the items; subclasses create and bind the holders.
 */
public abstract class BaseItemAdapter<VH extends RecyclerView.ViewHolder, DATA> extends RecyclerView.Adapter<VH> {
    protected final List<DATA> mItems = new ArrayList<DATA>();
    protected final Context mContext;
    protected final LayoutInflater mInflater;

    public BaseItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the items with a copy of the given ones and refreshes; a null collection throws.
     */
    public void setData(Collection<DATA> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
