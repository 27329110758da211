/*
 * Layout manager for a D-pad driven list that scrolls the focused item toward the middle of the
 * list. CenterRecyclerView passes each key event to handleKeyEvent with the focused adapter
 * position and the item count. When a D-pad move has a neighbour to go to, it starts a
 * CenterSmoothScroller toward that neighbour and still lets the system move focus. The scroller
 * centres the target and, through its listener, reports when the scroll starts and requests focus
 * on the target when it stops.
 */
package com.alvilin.rebuild.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

public class CenterLinearLayoutManager extends LinearLayoutManager {
    /**
     * Supplies the scroller's context. scrollToPositionSmooth does nothing while this is null, so
     * setRecyclerView must be called before key navigation can scroll.
     */
    private RecyclerView mRecyclerView = null;
    /**
     * When false, up on item 0 or down on the last item of a vertical list is consumed, so focus
     * cannot leave the list.
     */
    private boolean endSwitchFocusAble = true;

    public CenterLinearLayoutManager(final Context context) {
        super(context, VERTICAL, false);
    }

    public CenterLinearLayoutManager(final Context context, final int orientation, final boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 调整RecyclerView item的位置
     */
    protected void scrollToPositionSmooth(final int targetPosition, final int itemCount) {
        scrollToPositionSmooth(targetPosition, itemCount, null);
    }

    protected void scrollToPositionSmooth(final int targetPosition, final int itemCount, final CenterSmoothScroller.CenterScrollListener stopListener) {
        scrollToPositionSmooth(targetPosition, itemCount, false, stopListener);
    }

    /**
     * Targets outside 0 to itemCount - 1 are ignored, so an itemCount of 0 never starts a scroll.
     * Each call builds a new scroller, and instant true gives it no animation time.
     */
    protected void scrollToPositionSmooth(final int targetPosition, final int itemCount, final boolean instant, final CenterSmoothScroller.CenterScrollListener stopListener) {
        if (mRecyclerView == null) {
            return;
        }
        if (targetPosition < 0 || targetPosition >= itemCount) {
            return;
        }
        CenterSmoothScroller smoothScroller = new CenterSmoothScroller(mRecyclerView.getContext(), instant, stopListener);
        smoothScroller.setTargetPosition(targetPosition);
        startSmoothScroll(smoothScroller);
    }

    public void setRecyclerView(RecyclerView mRecyclerView) {
        this.mRecyclerView = mRecyclerView;
    }

    public void setEndSwitchFocusAble(boolean endSwitchFocusAble) {
        this.endSwitchFocusAble = endSwitchFocusAble;
    }

    /**
     * 根据按键事件进行item焦点调度，返回true表示消费按键，返回false表示交给系统调度
     */
    boolean handleKeyEvent(final KeyEvent event, final int currentFocusPosition, final int count) {
        // -1 means no child holds focus, so there is nothing to scroll from and the key goes to
        // the system unchanged.
        if (currentFocusPosition < 0) {
            return false;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (VERTICAL == getOrientation()) {

                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && currentFocusPosition > 0) {

                        // Returns false after starting the scroll, so the system still moves focus
                        // to the previous item while the list recentres.
                        scrollToPositionSmooth(currentFocusPosition - 1, count);
                        return false;
                    }
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && currentFocusPosition < count - 1) {

                        scrollToPositionSmooth(currentFocusPosition + 1, count);
                        return false;
                    }

                    // Reached only at an end: up on item 0 or down on item count - 1. Example:
                    // count 5, focus on 4, down pressed, flag false, so the key is consumed.
                    if (!endSwitchFocusAble) {
                        return true;
                    }
                }
            } else {
                // Horizontal lists never consume a key. Left and right only start a scroll away
                // from the ends.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && currentFocusPosition > 0) {

                    scrollToPositionSmooth(currentFocusPosition - 1, count);
                    return false;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && currentFocusPosition < count - 1) {

                    scrollToPositionSmooth(currentFocusPosition + 1, count);
                }
            }
        }
        return false;
    }

    /**
     * Uses the base class scroller, so positions requested through this path are not centred.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        super.smoothScrollToPosition(recyclerView, state, position);
    }

    protected static class CenterSmoothScroller extends LinearSmoothScroller {
        private CenterScrollListener listener;//滑动到中间后执行的逻辑
        /**
         * True makes calculateSpeedPerPixel return 0, so the scroll has no animation time.
         */
        private boolean instant;

        CenterSmoothScroller(Context context, boolean instant, CenterScrollListener listener) {
            super(context);
            this.listener = listener;
            this.instant = instant;
        }

        /**
         * Returns the offset that moves the view's centre onto the box centre, and snapPreference
         * is ignored. Example: box 0 to 1000 and view 700 to 900 give 500 - 800 = -300, moving the
         * view 300 px toward the start.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }


        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            if (instant) {
                return 0;
            }
            // Milliseconds per pixel. At 320 dpi this is about 0.156, so a 1000 px scroll takes
            // about 157 ms.
            return 50 / (float) displayMetrics.densityDpi;
        }

        @Override
        protected void onStart() {
            // Any non-null listener must be a CenterFocusListener, because both callbacks cast it
            // to that type.
            if (listener != null) {
                ((CenterFocusListener) listener).onScrollStart();
            }
        }

        @Override
        protected void onStop() {
            super.onStop();
            if (listener != null) {
                CenterFocusListener focusListener = (CenterFocusListener) listener;
                // Once the scroll ends, asks the list to focus the target. This only happens if
                // the listener's focus flag is set and the item is laid out.
                focusListener.recyclerView.requestItemViewFocus(focusListener.position, focusListener.focus);
            }
        }

        public interface CenterScrollListener {
        }
    }
}
