/*
 * ListPreloader that also relays each scroll to the adapter's scrollListener.
 */
package com.alvilin.common.imageloader;

import android.widget.AbsListView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestManager;

class PreloadScrollListener extends ListPreloader {
    final ImageListAdapter adapter;

    PreloadScrollListener(ImageListAdapter adapter
            , RequestManager requestManager
            , ListPreloader.PreloadModelProvider preloadModelProvider
            , ListPreloader.PreloadSizeProvider preloadDimensionProvider
            , int preloadLimit) {
        super(requestManager, preloadModelProvider, preloadDimensionProvider, preloadLimit);
        this.adapter = adapter;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // super runs first, so preloading is scheduled before the relay. scrollListener is read on
        // each event, so a listener set on the adapter after creation still gets calls.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (adapter.scrollListener != null) {
            adapter.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
