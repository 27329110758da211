/*
 * A GridLayoutManager whose smooth scrolls run through PositionSmoothScroller. When such a scroll
 * stops, the view at the target position requests focus if it is laid out. getScrollVector exposes
 * the superclass's scroll vector so that the scroller can delegate to it.
 */
package com.alvilin.livevideo.widget.tvrecyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 *
 * GridLayoutManager used for tv
 *
 */
public class TvGridLayoutManager extends GridLayoutManager {

    abstract class TvSmoothScroller extends LinearSmoothScroller {

        public TvSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected void onStop() {
            super.onStop();
            // The target view is looked up only after scrolling ends, when it is most likely
            // attached. A position still off screen gives null, and focus does not move.
            final View target = findViewByPosition(getTargetPosition());
            if (target != null) {
                target.requestFocus();
            }
            super.onStop();
        }
    }

    public TvGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TvGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public TvGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public PointF getScrollVector(int targetPosition) {
        // A public wrapper, because PositionSmoothScroller is a separate class and computes its
        // direction from this method.
        return super.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is created for each call; starting it through startSmoothScroll replaces
        // any scroll already running.
        RecyclerView.SmoothScroller scroller = new PositionSmoothScroller(this, recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
