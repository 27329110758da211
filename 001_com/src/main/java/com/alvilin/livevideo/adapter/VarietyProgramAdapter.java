/*
 * Binds a list of Episode to VarietyProgramItem views and checks the item whose index matches the
 * selected episode. Ids are idOffset plus position. A position-0 request may return the passed
 * view unchanged, using the boundZero fields as a record of what position 0 last showed. setItems
 * invalidates the list and updateItems only signals a change; setSelectedItem notifies only when
 * the selected index changes.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.VarietyProgramItem;

import java.util.ArrayList;
import java.util.List;

public final class VarietyProgramAdapter extends BaseAdapter {
    private List<Episode> items = new ArrayList<Episode>();

    /**
     * Matched by the index field, not by identity.
     */
    private Episode selectedItem;

    private LayoutInflater inflater;

    /**
     * Time in milliseconds of the last position-0 request.
     */
    private long lastClickTime = 0;

    /**
     * The boundZero fields record the view, episode and check state last bound at position 0.
     */
    private View boundZeroView;

    private Episode boundZeroItem;

    private boolean boundZeroChecked;

    /** Episode index of the first item: the list may hold only a window of the episodes. */
    private int idOffset = 0;

    private ImageFetcher imageFetcher;

    @Override
    public final int getCount() {
        // The list can be null after setItems(null), and the count is then 0.
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // For example, with idOffset 40 the item at position 2 has id 42.
        return idOffset + position;
    }

    public final void setIdOffset(int offset) {
        idOffset = offset;
    }

    public final int getIdOffset() {
        return idOffset;
    }

    public VarietyProgramAdapter(Context context, ImageFetcher imageFetcher) {
        inflater = LayoutInflater.from(context);
        this.imageFetcher = imageFetcher;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Reuse the current view when position 0 is requested again within 100 ms and the view
        // still shows the same episode and check state
        if (position == 0) {
            long currentTime = System.currentTimeMillis();
            long timeDiffer = currentTime - lastClickTime;
            // For example, requests at 1000 ms and 1050 ms with the same view, episode and check
            // state: the second returns the view without rebinding it. The timestamp is refreshed
            // on every request, so requests kept under 100 ms apart keep taking this path.
            if (timeDiffer < 100 && convertView != null && convertView == boundZeroView
                    && getItem(0) == boundZeroItem
                    && isChecked(boundZeroItem) == boundZeroChecked) {
                lastClickTime = currentTime;
                return convertView;
            }
            lastClickTime = currentTime;
        }

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.variety_program_item, null);
            ((VarietyProgramItem) view).setImageFetcher(imageFetcher);
        }
        // setChecked runs before setItemData.
        Episode item = (Episode) getItem(position);
        boolean isSelected = isChecked(item);
        ((VarietyProgramItem) view).setChecked(isSelected);
        ((VarietyProgramItem) view).setItemData(item);
        if (position == 0) {
            boundZeroView = view;
            boundZeroItem = item;
            boundZeroChecked = isSelected;
        } else if (view == boundZeroView) {
            boundZeroView = null;
        }
        return view;
    }

    private boolean isChecked(Episode item) {
        // A null on either side counts as unchecked.
        return item != null && selectedItem != null && item.index == selectedItem.index;
    }

    public final void setSelectedItem(Episode item) {
        // Choosing the episode with the index already selected sends no notification; a null on
        // either side always notifies.
        boolean equal = (item != null && selectedItem != null && item.index == selectedItem.index);
        selectedItem = item;
        if (!equal) {
            notifyDataSetChanged();
        }
    }

    public final void setItems(List<Episode> items) {
        // The list is kept by reference, not copied.
        this.items = items;
        notifyDataSetInvalidated();
    }

    /** Replaces the data but keeps the list's scroll position and selection. */
    public final void updateItems(List<Episode> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
