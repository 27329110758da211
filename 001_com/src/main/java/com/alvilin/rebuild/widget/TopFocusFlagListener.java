package com.alvilin.rebuild.widget;

import android.support.v7.widget.RecyclerView;

/** A scroll that brings a position to the top: once it stops, the item there takes focus if asked to. */
class TopFocusFlagListener implements TopFocusedLinearLayoutManager.TopSmoothScroller.StopListener {
    private final TopFocusedRecyclerView mRecyclerView;
    private final boolean mFocus;
    private final int mPosition;

    TopFocusFlagListener(TopFocusedRecyclerView recyclerView, boolean focus, int position) {
        mRecyclerView = recyclerView;
        mFocus = focus;
        mPosition = position;
    }

    @Override
    public void onStop() {
        RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(mPosition);
        if (mFocus && vh != null) {
            vh.itemView.requestFocus();
        }
    }
}
