/*
 * Carries the list and adapter position that CenterScroller.onStop reads to focus the item once
 * scrolling ends.
 */
package com.alvilin.launcher.pay;

class ScrollFocusListener implements CenterLinearLayoutManager.CenterScroller.ScrollStopListener {
    final CenterRecyclerView recyclerView;
    final int position;

    ScrollFocusListener(CenterRecyclerView rcv, int position) {
        this.recyclerView = rcv;
        this.position = position;
    }
}
