/*
 * Subclasses supply the item and image URL for a position through getItemAt and getImageUrl, and
 * the Glide preload hooks turn these into one request per position with the shared requestOptions.
 * getPreloadScrollListener wraps a ListPreloader in a scroll listener that reports the visible
 * range on each scroll. setItems, getItem and getItemCount all work on the adapter's own list.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.ViewPreloadSizeProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Base RecyclerView adapter that keeps its own list of items, separate from the caller's
 * collection, and preloads the images of the items ahead of the scroll.
 */
public abstract class BaseListAdapter<VH extends RecyclerView.ViewHolder, 
		DATA> extends RecyclerView.Adapter<VH> implements ListPreloader.PreloadModelProvider<Object> {
    protected final List<DATA> items = new ArrayList<DATA>();
    protected final Context context;
    protected final LayoutInflater inflater;
    protected RequestManager glideManager;
    /**
     * These options start empty, so preload requests use Glide defaults unless a subclass replaces
     * or changes them.
     */
    protected RequestOptions requestOptions = new RequestOptions();
    /** Takes the size of the first poster view handed to it, for all preloads. */
    protected final ViewPreloadSizeProvider<Object> imageLoader = new ViewPreloadSizeProvider<Object>();

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.glideManager = Glide.with(context);
    }

    protected abstract Object getItemAt(int position);

    protected abstract String getImageUrl(Object item);

    @Override
    public List<Object> getPreloadItems(int position) {
        return Collections.singletonList(getItemAt(position));
    }

    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(Object item) {
        return glideManager.load(getImageUrl(item)).apply(requestOptions);
    }

    /**
     * Preloads up to maxPreload items beyond the visible ones in the scroll direction. The list
     * needs a LinearLayoutManager.
     */
    public RecyclerView.OnScrollListener getPreloadScrollListener(int maxPreload) {
        // Each call makes a new ListPreloader, so each returned listener keeps its own preload
        // state.
        final ListPreloader<Object> preloader = new ListPreloader<Object>(glideManager, this, imageLoader, maxPreload);
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = layoutManager.findFirstVisibleItemPosition();
                // Positions 4 to 9 on screen give first 4 and visible 5.
                int visible = Math.abs(first - layoutManager.findLastVisibleItemPosition());
                // The total is read from whatever adapter the RecyclerView holds when the scroll
                // happens.
                preloader.onScroll(null, first, visible, recyclerView.getAdapter().getItemCount());
            }
        };
    }

    public void setItems(Collection<DATA> items) {
    	// Replaces the whole content and rebinds all rows.
    	this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public final DATA getItem(int position) {
        // Out-of-range positions, including -1 for RecyclerView.NO_POSITION, return null instead
        // of throwing.
        return (position < 0 || position >= items.size()) ? null : items.get(position);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
