/*
 * Keeps the item list for a RecyclerView adapter and leaves binding each view holder to subclasses
 * through the abstract a(VH, int). When the constructor got a null list, getItems and addItems
 * create an empty one on first use, and the count a() reads 0 until then.
 */
package com.alvilin.livevideo.widget.tvrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<VH extends ItemViewHolder, T> extends RecyclerView.a_2<ItemViewHolder> {

    public LayoutInflater inflater;
    public List<T> items;

    public OnItemListener itemListener;

    public BaseListAdapter(Context context, List<T> dataList) {
        this.inflater = LayoutInflater.from(context);
        this.items = dataList;
        super.a(true);
    }

    public final List<T> getItems() {
        if (null == items) {
            items = new ArrayList<>();
        }
        return items;
    }

    public final void addItems(List<T> pList) {
        if (null == items) {
            items = new ArrayList<>();
        }
        items.addAll(pList);
    }

    @Override
    protected abstract void a(VH pVH, int pPosition);

    @Override
    public final void a(boolean pHasStableIds) {
        super.a(pHasStableIds);
    }

    @Override
    public final int a() {
        return (null == items) ? 0 : items.size();
    }

    @Override
    public final long b(int pPosition) {
        // Each position is its own id: the item at position 3 has id 3, and if an item is inserted
        // before it, that same item then gets id 4.
        return pPosition;
    }

    public interface OnItemListener {

        void onItemClick(View view, int position);

        void onItemSelected(int position);
    }
}
