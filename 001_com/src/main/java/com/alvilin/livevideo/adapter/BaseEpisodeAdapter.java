/*
 * Base RecyclerView adapter that keeps items in one owned list, which setData replaces wholesale,
 * and derives the count and bounds-checked lookups from that list. Subclasses supply the image
 * fetcher through createImageFetcher. The base constructor calls it before the subclass
 * constructor body runs, so overrides cannot use subclass fields.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.alvilin.common.image.ImageFetcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseEpisodeAdapter<VH extends RecyclerView.ViewHolder, DATA> extends RecyclerView.Adapter<VH> {
    protected final List<DATA> items = new ArrayList<DATA>();
    protected final Context context;
    protected final LayoutInflater inflater;
    protected final ImageFetcher imageFetcher;

    /**
     * By default there is no fetcher, so subclasses that load images must override this.
     */
    protected ImageFetcher createImageFetcher(Context context) {
        return null;
    }

    public BaseEpisodeAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageFetcher = createImageFetcher(context);
    }

    /**
     * The elements are copied, so later changes to the caller's collection do not reach the
     * adapter.
     */
    public void setData(Collection<DATA> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }


    public final DATA getItemAt(int pos) {
        // Out-of-range positions such as -1 or size() yield null instead of throwing.
        return ((pos >= 0) && (pos < items.size())) ? items.get(pos) : null;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
