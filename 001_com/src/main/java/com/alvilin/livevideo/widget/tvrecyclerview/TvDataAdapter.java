/*
 * A base adapter that also supplies Glide preload data for a TV recycler view. Its constructors
 * take the request manager, request options and image size holder from the ImageLoadManager's
 * loader. createScrollListener hands these, with this adapter as model provider, to a
 * TvScrollListener. Subclasses supply getItem and getTitle, and getTitle's result is the model
 * Glide loads. A TvScrollCallback, if set, receives the scroll state changes that the listener
 * forwards.
 */
package com.alvilin.livevideo.widget.tvrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.livevideo.newprogramlist.ImageSizeHolder;
import com.alvilin.livevideo.newprogramlist.PreloadScrollListener;

import java.util.Collections;
import java.util.List;

/**
 *
 * DataAdapter used for tv recycler view
 *
 */
public abstract class TvDataAdapter<VH extends BaseViewHolder, T> extends BaseCategoryAdapter<VH, T> implements PreloadScrollListener.PreloadModelProvider<T> {

    protected RequestManager requestManager;
    protected RequestOptions requestOptions;
    protected ImageSizeHolder<T> dataLoader;
    protected ImageLoadManager config;

    public TvDataAdapter(Context context,
                         ImageLoadManager imageLoadManager) {
        super(context);
        this.config = imageLoadManager;
        requestManager = imageLoadManager.getLoader().requestManager;
        requestOptions = imageLoadManager.getLoader().getOptions();
        // The cache object is used as the preload size provider when createScrollListener builds
        // the listener.
        dataLoader = imageLoadManager.getLoader().getCache();
    }

    public TvDataAdapter(Context context, List<T> data,
                         ImageLoadManager imageLoadManager) {
        super(context, data);
        this.config = imageLoadManager;
        requestManager = imageLoadManager.getLoader().requestManager;
        requestOptions = imageLoadManager.getLoader().getOptions();
        dataLoader = imageLoadManager.getLoader().getCache();
    }

    protected abstract T getItem(int position);

    protected abstract String getTitle(T object);

    public RecyclerView.OnScrollListener createScrollListener(int totalToPreload) {
        // Each call builds a new listener; totalToPreload is passed unchanged to
        // PreloadScrollListener.
        return new TvScrollListener(this, requestManager, this, dataLoader, totalToPreload);
    }

    /**
     * Returns the item at the given position as a list.
     */
    @Override
    public List<T> getPageItems(int position) {
        // Each preload position maps to exactly one item, so the list always has a single element.
        T item = getItem(position);
        return Collections.singletonList(item);
    }

    /**
     * Returns a request that loads the given item.
     *
     * @param item the item to load
     */
    @Override
    public RequestBuilder loadImage(T item) {
        // The string returned by getTitle is what Glide loads, so subclasses must return an image
        // source from it.
        return requestManager.load(getTitle(item)).apply(requestOptions);
    }

    /**
     * Package-private so that TvScrollListener can read it on every scroll state change. It may be
     * null, and it may be set after the listener is created.
     */
    TvScrollCallback scrollCallback;

    public interface TvScrollCallback {
        /**
         * onScroll call back
         */
        void onScroll(RecyclerView view, int newState);
    }

    public void setScrollCallback(TvScrollCallback callback) {
        scrollCallback = callback;
    }
}
