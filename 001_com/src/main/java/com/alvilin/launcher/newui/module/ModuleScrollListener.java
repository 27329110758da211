/*
 * A PreloadScrollListener that also forwards each scroll state change to the ScrollListener
 * registered on its ModuleAdapter.
 */
package com.alvilin.launcher.newui.module;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

class ModuleScrollListener extends PreloadScrollListener {
    final ModuleAdapter owner;

    ModuleScrollListener(
            ModuleAdapter adapter,
            RequestManager requestManager,
            ItemSource adapter1,
            com.alvilin.livevideo.newprogramlist.PreloadScrollListener.PreloadSizeProvider dataProvider,
            int preloadCount, int windowSize) {
        super(requestManager, adapter1, dataProvider, preloadCount, windowSize);
        this.owner = adapter;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int i) {
        // Preloads are cleared or started first; the outside listener runs afterwards, and only if
        // one is set at that moment.
        super.onScrollStateChanged(recyclerView, i);
        if (owner.scrollListener != null) {
            owner.scrollListener.onScroll(recyclerView, i);
        }
    }
}
