/*
 * Sets the child drawing order so that the focused child is drawn last.
 */
package com.alvilin.launcher.pay;

import android.support.v7.widget.RecyclerView;

class FocusDrawingOrderCallback implements RecyclerView.ChildDrawingOrderCallback {
    private int drawnCount;
    final CenterRecyclerView recyclerView;

    FocusDrawingOrderCallback(CenterRecyclerView rcv) {
        recyclerView = rcv;
    }

    // Draws the focused child last so that it stays on top of its neighbours.
    @Override
    public int onGetChildDrawingOrder(int childCount, int i) {
        // Trace with childCount 4 and focus 1: i = 0 gives 0, i = 1 skips to 2, i = 2 gives 3, and
        // i = 3 resets drawnCount and gives 1, so the order is 0, 2, 3, 1.
        int focusPosition = this.recyclerView.getCurrentFocusViewPosition();
        if (focusPosition == -1) {
            return i;
        }
        if (i == childCount - 1) {
            drawnCount = 0;
            return focusPosition;
        }

        if (drawnCount == focusPosition) {
            ++drawnCount;
        }

        return drawnCount++;
    }

}
