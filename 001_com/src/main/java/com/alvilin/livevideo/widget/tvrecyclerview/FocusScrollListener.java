/*
 * After a selection is requested on the TVRecyclerView, this listener moves focus to that item on
 * the next scroll callback, once the item's view is laid out. It shares the view's
 * mIsSetItemSelected, mSelectedPosition, mNextFocused, mIsAutoProcessFocus and mIsNeedMoved
 * fields.
 */
package com.alvilin.livevideo.widget.tvrecyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * Recycler View ScrollListener, mainly for handle auto focus change
 */
 class FocusScrollListener extends RecyclerView.OnScrollListener {

     final TVRecyclerView recyclerView;

    FocusScrollListener(TVRecyclerView tvRecyclerView) {
        recyclerView = tvRecyclerView;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // The flag is cleared first, so one selection request is handled on a single scroll
        // callback only.
        if (recyclerView.mIsSetItemSelected) {
            recyclerView.mIsSetItemSelected = false;
            int firstVisibleItemPosition = recyclerView.getFirstVisiblePosition();
            // The child index is relative to the first visible item. With mSelectedPosition 12 and
            // first visible 8, child 4 is taken. An index outside the laid-out children yields
            // null, and focus is left unchanged.
            recyclerView.mNextFocused = recyclerView.getChildAt(recyclerView.mSelectedPosition - firstVisibleItemPosition);
            if (recyclerView.mNextFocused != null) {
                if (recyclerView.mIsAutoProcessFocus) {
                    recyclerView.handleNextFocus(recyclerView.mNextFocused);
                } else {
                    recyclerView.mIsNeedMoved = true;
                    recyclerView.mNextFocused.requestFocus();
                }
            }
        }
    }
}
