package com.alvilin.common.imageloader;

import android.widget.AbsListView;

import com.bumptech.glide.g_2;

/**
 * Wraps the preloader so the adapter's own ScrollListener still gets events, because an
 * AbsListView holds only one OnScrollListener.
 */
class PreloadScrollListener extends g_2 {
    final ImageListAdapter adapter;

    PreloadScrollListener(ImageListAdapter adapter
            , com.bumptech.glide.o requestManager
            , g_2.a_2 preloadModelProvider
            , g_2.b_2 preloadDimensionProvider
            , int preloadLimit) {
        super(requestManager, preloadModelProvider, preloadDimensionProvider, preloadLimit);
        this.adapter = adapter;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // super runs first so preloading is scheduled before the callback. The listener is read on
        // every call, so a later setScrollListener still takes effect.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (adapter.scrollListener != null) {
            adapter.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
