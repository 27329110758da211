package com.alvilin.rebuild.widget;

/** A centring scroll to a position: once it stops, the item there takes focus if asked to. */
final class CenterFocusListener implements CenterLinearLayoutManager.CenterSmoothScroller.CenterScrollListener {
    final CenterRecyclerView recyclerView;
    final int position;
    final boolean focus;

    CenterFocusListener(CenterRecyclerView recyclerView, int position, boolean focus) {
        this.recyclerView = recyclerView;
        this.position = position;
        this.focus = focus;
    }

    /** The scroll begins: the item there takes focus already if it is laid out. */
    void onScrollStart() {
        recyclerView.requestItemViewFocus(position, focus);
    }
}
