package com.alvilin.livevideo;

import androidx.recyclerview.widget.RecyclerView;

import com.alvilin.launcher.newui.module.ModuleAdapter;

/**
 * Hands the purchase-history grid's scroll state to the screen's image-loading strategy.
 */
class ItemSelectListener implements ModuleAdapter.ScrollListener {
    final TvodHistoryActivity activity;

    ItemSelectListener(TvodHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(RecyclerView recyclerView, int newState) {
        if (activity.mImageLoadStrategy != null) {
            activity.mImageLoadStrategy.dispatchScrollStart(newState);
        }
    }
}
