/*
 * Lists label items, showing each title in a marquee text view and a point marker only on items
 * flagged selected. setItems replaces the adapter's own list. getView recycles rows through a
 * ViewHolder that ButterKnife fills. selectItem sets the flag on a matching item and triggers a
 * redraw.
 */
package com.alvilin.dramevo.adapter;

import app.zone.model.ItemList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.widget.MarqueeTextView;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ZoneLabelAdapter extends BaseAdapter {

    private final List<ItemList.Item> items = new ArrayList<ItemList.Item>();
    private final LayoutInflater inflater;

    public ZoneLabelAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null collection just clears the list; the list holds the caller's Item objects themselves,
     * so selectItem changes those objects too.
     */
    public void setItems(Collection<ItemList.Item> mItems) {
        items.clear();
        if(mItems != null) {
            items.addAll(mItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null) {
            view = inflater.inflate(R.layout.zone_play_label_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ItemList.Item item = items.get(i);
        holder.textView.setText(item.title);
        // INVISIBLE rather than GONE keeps the marker's layout space reserved in every row.
        holder.point.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    static class ViewHolder {

        MarqueeTextView textView;
        ImageView point;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Stops at the first item whose programId matches id under StringUtil.isEquals; flags already
     * set on other items are left as they are, and no match means no redraw.
     */
    public void selectItem(String id) {
        for (ItemList.Item theItem: items ) {
            if( StringUtil.isEquals(id, theItem.programId) ) {
                theItem.selected = true;
                notifyDataSetChanged();
                return;
            }
        }
    }
}
