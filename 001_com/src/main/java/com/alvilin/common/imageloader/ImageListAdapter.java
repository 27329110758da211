/*
 * Base list adapter that feeds Glide's ListPreloader, handing it one item and one URL request with
 * fixed options per position. createScrollListener returns a PreloadScrollListener that preloads
 * ahead as the list scrolls and passes each scroll on to the listener given to setScrollListener.
 * Subclasses supply getItemAt and getImageUrl.
 */
package com.alvilin.common.imageloader;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.ViewPreloadSizeProvider;

import java.util.Collections;
import java.util.List;

public abstract class ImageListAdapter<T> extends BaseAdapter  implements ListPreloader.PreloadModelProvider<T> {
    /**
     * ListPreloader takes target sizes from here; sizes are known only after a view is handed to
     * this provider, and items with no size are not preloaded.
     */
    protected final ViewPreloadSizeProvider<T> preloadSizeProvider = new ViewPreloadSizeProvider<>();
    protected RequestManager requestManager;
    protected RequestOptions requestOptions;

    ScrollListener scrollListener;

    public ImageListAdapter(Context context) {
        requestManager = Glide.with(context);
        // Memory cache on and disk cache off, so preloaded images live only in memory and are
        // reused only by a display request with the same URL, options and size.
        requestOptions = new RequestOptions()
                .priority(Priority.HIGH)
                .dontAnimate()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    /**
     * The adapter acts as both model provider and holder of scrollListener; the returned listener
     * takes effect only once it is set on the list.
     */
    public AbsListView.OnScrollListener createScrollListener(int preloadLimit) {
        return new PreloadScrollListener(this, requestManager, this, preloadSizeProvider, preloadLimit);
    }

    protected abstract T getItemAt(int position);
    protected abstract String getImageUrl(T item);

    @Override // ListPreloader.PreloadModelProvider
    public List<T> getPreloadItems(int position) {
        // One model per position; getItemAt receives the positions ListPreloader picks ahead of
        // the visible range.
        return Collections.singletonList(getItemAt(position));
    }

    @Override // ListPreloader.PreloadModelProvider
    public RequestBuilder<?> getPreloadRequestBuilder(T item) {
        return requestManager.load(getImageUrl(item)).apply(requestOptions);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
