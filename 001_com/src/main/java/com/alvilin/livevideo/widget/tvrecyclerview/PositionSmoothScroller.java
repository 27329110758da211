/*
 * A TvSmoothScroller that gets its scroll direction from the grid layout manager it was built for.
 */
package com.alvilin.livevideo.widget.tvrecyclerview;

import android.content.Context;
import android.graphics.PointF;

/**
 * Smooth Scroller for viewPosition change
 */
class PositionSmoothScroller extends TvGridLayoutManager.TvSmoothScroller {

    final TvGridLayoutManager layoutManager;
    PositionSmoothScroller(TvGridLayoutManager layoutManager, Context context) {
        // TvSmoothScroller is an inner class, so it must be constructed through an enclosing
        // TvGridLayoutManager instance.
        layoutManager.super(context);
        this.layoutManager = layoutManager;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return this.layoutManager.getScrollVector(targetPosition);
    }
}
