/*
 * Drives a vertical list so that D-pad steps and programmatic jumps scroll the target item's
 * centre onto the list's centre. CenterRecyclerView passes each key event, the focused adapter
 * position and the item count to handleKeyEvent, which starts a CenterScroller towards the
 * neighbouring item. CenterRecyclerView.scrollToPosition uses the centre-aligned variant with a
 * ScrollFocusListener. When that scroller stops, it focuses the item at the listener's position.
 */
package com.alvilin.launcher.pay;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

public class CenterLinearLayoutManager extends LinearLayoutManager {
    /**
     * List whose context is used to build each CenterScroller.
     */
    private RecyclerView mRecyclerView;

    public CenterLinearLayoutManager(Context context, RecyclerView recyclerView) {
        super(context, LinearLayoutManager.VERTICAL, false);
        this.mRecyclerView = recyclerView;
    }

    public void smoothScrollTo(int position, int count) {
        smoothScrollTo(position, count, null);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        super.smoothScrollToPosition(recyclerView, state, position);
    }

    public void smoothScrollTo(int position, int count, CenterScroller.ScrollStopListener listener) {
        smoothScrollTo(position, count, false, listener);
    }

    /**
     * Only targets from 1 to count - 1 start a scroll; 0 and out-of-range values do nothing.
     * centerAligned = true makes the scroll effectively instant, and the listener is read only
     * when the scroll stops.
     */
    public void smoothScrollTo(int position, int count, boolean centerAligned, CenterScroller.ScrollStopListener listener) {
        if (position > 0 && position < count) {
            RecyclerView.SmoothScroller centerScroller = new CenterScroller(mRecyclerView.getContext(), centerAligned, listener);
            centerScroller.setTargetPosition(position);
            startSmoothScroll(centerScroller);
        }
    }

    /**
     * Only ACTION_DOWN counts, with UP and LEFT stepping back and DOWN and RIGHT stepping forward;
     * for example, focused 2 of 5 with DPAD_DOWN calls smoothScrollTo(3, 5). Every path returns
     * false, so the caller still runs the default dispatch that moves focus.
     */
    boolean handleKeyEvent(KeyEvent event, int focused, int count) {
        if (focused == -1) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && focused > 0) {
                smoothScrollTo(focused - 1, count);
                return false;
            }

            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && focused < count - 1) {
                smoothScrollTo(focused + 1, count);
                return false;
            }

            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && focused > 0) {
                smoothScrollTo(focused - 1, count);
                return false;
            }

            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && focused < count - 1) {
                smoothScrollTo(focused + 1, count);
            }
        }

        return false;
    }

    public static class CenterScroller extends LinearSmoothScroller {

        private ScrollStopListener listener;
        private boolean centerAligned;

        CenterScroller(Context context, boolean centerAligned, ScrollStopListener listener) {
            super(context);
            this.listener = listener;
            this.centerAligned = centerAligned;
        }

        // Offset that puts the center of the view on the center of the box.
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Example: box 0..1000 and view 100..300 give 500 - 200 = 300, so the view moves 300
            // px until its centre meets the box centre; snapPreference is ignored.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // The smallest positive time per pixel makes centre-aligned scrolls effectively
            // instant. Otherwise it is 50 ms per inch; at 320 dpi that is about 0.156 ms per pixel.
            if (centerAligned) {
                return Float.MIN_VALUE;
            }
            return 50f / displayMetrics.densityDpi;
        }

        @Override
        protected void onStop() {
            super.onStop();
            if (listener != null) {
                // A non-null listener is cast to ScrollFocusListener, the only implementation
                // passed in this code, to read the list and the target position.
                ScrollFocusListener focusListener = (ScrollFocusListener) this.listener;

                RecyclerView.ViewHolder viewHolder = focusListener.recyclerView.findViewHolderForAdapterPosition(focusListener.position);

                // The holder is null when the target is not laid out, and then focus stays where
                // it is.
                if (viewHolder != null && viewHolder.itemView != null) {
                    viewHolder.itemView.requestFocus();
                }
            }
        }

        /**
         * Marker with no methods; the implementing class carries the data onStop reads.
         */
        public interface ScrollStopListener {

        }

    }

}
