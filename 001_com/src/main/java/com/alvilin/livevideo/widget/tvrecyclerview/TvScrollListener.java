/*
 * Preloads images through PreloadScrollListener and then passes each scroll state change to the
 * adapter's TvScrollCallback.
 */
package com.alvilin.livevideo.widget.tvrecyclerview;

import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvilin.livevideo.newprogramlist.PreloadScrollListener;

 /**
 *
 * Preloading scroll listener that also passes scroll state changes to the adapter's callback
 *
 */
 class TvScrollListener extends PreloadScrollListener {

    final TvDataAdapter adapter;

    TvScrollListener(TvDataAdapter adapter, RequestManager requestManager, PreloadScrollListener.PreloadModelProvider modelProvider, PreloadScrollListener.PreloadSizeProvider sizeProvider, int totalToPreload) {
        super(requestManager, modelProvider, sizeProvider, totalToPreload);
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // The superclass runs first, so its preload handling happens before the callback sees the
        // new state.
        super.onScrollStateChanged(recyclerView, newState);
        // The callback is read from the adapter on every change, so a callback set or cleared
        // later takes effect immediately.
        if (adapter.scrollCallback != null) {
            adapter.scrollCallback.onScroll(recyclerView, newState);
        }
    }
}
