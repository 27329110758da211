package com.alvilin.livevideo.widget.tvrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. Binding and recycling of a holder go to
 * onBindItem and onItemRecycled; clicks and focus of items are reported to the
 * ItemEventListener.
 */
public abstract class BaseCategoryAdapter<VH extends BaseViewHolder, T> extends RecyclerView.Adapter<VH> {

    public interface ItemEventListener {
        void onItemClick(View itemView, int position);

        void onItemFocus(View itemView, int position);
    }

    protected final Context mContext;
    public List<T> items;
    protected ItemEventListener itemListener;

    public BaseCategoryAdapter(Context context) {
        this(context, null);
    }

    public BaseCategoryAdapter(Context context, List<T> data) {
        mContext = context;
        items = data != null ? data : new ArrayList<T>();
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * The same list as getItems, under the name the category adapters read it by.
     */
    public List<T> getData() {
        return items;
    }

    /**
     * Appends the items and redraws the list; a null list adds nothing.
     */
    public void addItems(List<T> data) {
        if (data != null) {
            if (items == null) {
                items = new ArrayList<T>();
            }
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void setItemEventListener(ItemEventListener listener) {
        itemListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindItem(holder, position);
    }

    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
        onItemRecycled(holder);
    }

    protected abstract void onBindItem(VH holder, int position);

    protected abstract void onItemRecycled(VH holder);
}
