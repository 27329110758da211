package com.alvilin.rebuild.widget;

import android.support.v7.widget.RecyclerView;

/** Draws the focused item of the centred list last, so that it shows over its neighbours. */
final class ChildOrderCallback implements RecyclerView.ChildDrawingOrderCallback {
    private final CenterRecyclerView mRecyclerView;

    ChildOrderCallback(CenterRecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public int onGetChildDrawingOrder(int childCount, int i) {
        return TopChildOrderCallback.order(mRecyclerView.getCurrentFocusViewPosition(), childCount, i);
    }
}
