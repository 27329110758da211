/*
 * Binds ProgramInfo items from the inherited list into ProgramGridItem cells of a grid. getView
 * passes each cell its item together with the preview mode of the hosting ProgramListActivity.
 * Around that list it offers slices through SubListProvider, poster URLs for preloading, and
 * reloading of the images in the visible cells. It also appends or clears pages in place,
 * notifying the grid after each change.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.ProgramListActivity;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:ProgramGrid适配器
 */
public class ProgramGridAdapter extends
        BaseDataAdapter<ProgramInfo> implements SubListProvider {
    private LayoutInflater inflater;
    private ImageFetcher imageFetcher;
    private Context context;
    /**
     * Time in milliseconds of the last getView call for position 0, used to throttle rebinding of
     * the first cell.
     */
    private long lastGetViewTime = 0;

    public ProgramGridAdapter(Context context, ImageFetcher fetcher) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageFetcher = fetcher;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Position 0 requested again within 100 ms with a recycled view returns that view without
        // rebinding. For example, calls at 1000 and 1050 ms return the second convertView as it
        // is. The timestamp is refreshed on every position-0 call, so calls spaced less than 100
        // ms apart keep skipping.
        if (position == 0) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastGetViewTime < 100 && v != null) {
                lastGetViewTime = currentTime;
                return v;
            }
            lastGetViewTime = currentTime;
        }
        int previewMode = 0;
        // Any other context leaves the preview mode at 0.
        if (context instanceof ProgramListActivity) {
            previewMode = ((ProgramListActivity) context).getPreviewMode();
        }

        if (v == null) {
            // Inflated without a parent. The fetcher is set only on new cells, and recycled cells
            // keep theirs.
            v = inflater.inflate(getLayoutResId(), null);
            ((ProgramGridItem) v).setImageFetcher(this.imageFetcher);
        }

        ProgramInfo data = null;
        data = getItem(position);
        ((ProgramGridItem) v).setItemData(data, previewMode);

        return v;
    }

    @Override
    public final List<ProgramInfo> getSubList(final int start,
            final int count) {
        final ArrayList<ProgramInfo> list = new ArrayList<ProgramInfo>();
        final int size = getCount();
        // Stops at the end of the list: start 8 and count 5 on 10 items gives items 8 and 9.
        for (int index = start, end = start + count; index < end && index < size; index++) {
            list.add(this.items.get(index));
        }

        return list;
    }

    /** The item layout; its root must be a ProgramGridItem. */
    protected int getLayoutResId() {
        return R.layout.program_grid_item;
    }

    /**
     * The posters of the items from start to end (end excluded, both kept inside the list), nearest
     * first: in order for direction 0 (moving down), from the end for direction 1 (moving up).
     */
    public final List<String> getPreloadUrls(int start, int end, int direction) {
        List<String> urls = new ArrayList<String>();
        for (int index = Math.max(0, start); index < Math.min(end, getCount()); index++) {
            // Inserting at index 0 reverses the order. Start 3, end 6 and direction 1 gives the
            // posters of items 5, 4, 3, while any other direction gives 3, 4, 5.
            urls.add(direction == 1 ? 0 : urls.size(), getItem(index).poster);
        }
        return urls;
    }

    public final void refreshImages(final GridView sourceView) {
        final int count = sourceView.getChildCount();

        // Only the grid's current child views are reloaded, each from the URL it already holds.
        for (int index = 0; index < count; index++) {
            ProgramGridItem item = (ProgramGridItem) sourceView.getChildAt(index);

            if (item != null) {
                imageFetcher.loadImage(item.getImageUrl(), item.getImageView());
            }
        }
        Log.v("ProgramAdapter", "refresh image for " + count + " child view");
    }

    public final void addItems(final EpisodeList<ProgramInfo> items) {
        if (items != null && items.size() != 0) {
            // Appends into the held list and notifies. With no list yet, the batch goes to the
            // base setItems instead. Null or empty batches do nothing.
            if (this.items != null) {
                this.items.addAll(items);
                notifyDataSetChanged();
            } else {
                super.setItems(items);
            }
        }
    }
    
    public final void clearItems() {
        if (this.items != null) {
            // Empties the held list in place, so the same list object stays in use. With no list,
            // nothing is notified.
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public final void setItems(final List<ProgramInfo> items) {
        super.setItems(items);
    }
}
