package com.alvilin.rebuild.widget;

import android.support.v7.widget.RecyclerView;

/** Draws the focused item of the top-focused list last, so that it shows over its neighbours. */
final class TopChildOrderCallback implements RecyclerView.ChildDrawingOrderCallback {
    private final TopFocusedRecyclerView mRecyclerView;

    TopChildOrderCallback(TopFocusedRecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public int onGetChildDrawingOrder(int childCount, int i) {
        return order(mRecyclerView.getCurrentFocusViewPosition(), childCount, i);
    }

    /** The child drawn i-th: the focused one last, the others in their order. */
    static int order(int focused, int childCount, int i) {
        if (focused < 0 || focused >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return focused;
        }
        return i >= focused ? i + 1 : i;
    }
}
