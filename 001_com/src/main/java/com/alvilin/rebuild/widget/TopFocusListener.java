package com.alvilin.rebuild.widget;

/** A scroll that brings a position to the top and focuses the item there. */
final class TopFocusListener extends TopFocusFlagListener {

    TopFocusListener(TopFocusedRecyclerView recyclerView, int position) {
        super(recyclerView, true, position);
    }
}
