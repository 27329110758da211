/*
 * Layout manager that scrolls the focused item of a list to its top edge, rather than just into
 * view. Key handling mirrors CenterLinearLayoutManager: TopFocusedRecyclerView passes each key
 * with the focused adapter position. A D-pad move that has a neighbour starts a TopSmoothScroller
 * toward it while the system still moves focus. The scroller aligns the target's start with 0.
 * requestChildRectangleOnScreen, which the list calls when a child gains focus, scrolls that
 * child's rectangle to the top. A StopListener, when given, is told when a scroller stops.
 */
package com.alvilin.rebuild.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

public class TopFocusedLinearLayoutManager extends LinearLayoutManager {
    /**
     * Supplies the context for each scroller and is read without a null check. setRecyclerView
     * must therefore be called before any scroll or navigation key.
     */
    private RecyclerView mRecyclerView = null;
    /**
     * When false, up on item 0 or down on the last item of a vertical list is consumed, so focus
     * stays in the list.
     */
    private boolean endSwitchFocusAble = true;

    public TopFocusedLinearLayoutManager(final Context context) {
        super(context, VERTICAL, false);
    }

    public TopFocusedLinearLayoutManager(final Context context, final int orientation, final boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public TopFocusedLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 调整RecyclerView item的位置
     */
    public void scrollToPositionSmooth(final int targetPosition, final int itemCount) {
        scrollToPositionSmooth(targetPosition, itemCount, null);
    }

    public void scrollToPositionSmooth(final int targetPosition, final int itemCount, final TopFocusedLinearLayoutManager.TopSmoothScroller.StopListener stopListener) {
        scrollToPositionSmooth(targetPosition, itemCount, false, stopListener);
    }

    /**
     * Targets outside 0 to itemCount - 1 are ignored. instant true makes the scroller take no
     * animation time.
     */
    public void scrollToPositionSmooth(final int targetPosition, final int itemCount, final boolean instant, final TopFocusedLinearLayoutManager.TopSmoothScroller.StopListener stopListener) {
        if (targetPosition < 0 || targetPosition >= itemCount) {
            return;
        }
        TopFocusedLinearLayoutManager.TopSmoothScroller smoothScroller = new TopFocusedLinearLayoutManager.TopSmoothScroller(mRecyclerView.getContext(), instant, stopListener);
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
        // -1 means no child holds focus, so the key goes to the system without scrolling.
        if (currentFocusPosition < 0) {
            return false;
        }

        // Releases never scroll and fall through to the final return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (VERTICAL == getOrientation()) {

                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && currentFocusPosition > 0) {

                        // Returns false after starting the scroll, so the system still moves focus
                        // to the previous item.
                        scrollToPositionSmooth(currentFocusPosition - 1, count);
                        return false;
                    }
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && currentFocusPosition < count - 1) {

                        scrollToPositionSmooth(currentFocusPosition + 1, count);
                        return false;
                    }

                    // Reached only at an end. Example: count 3, focus on 2, down pressed, flag
                    // false, so the key is consumed.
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

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
        return requestChildRectangleOnScreen(parent, child, rect, immediate, false);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        // rect is in the child's coordinates. The next lines shift it into the list's coordinates,
        // allowing for the child's own scroll.
        int[] offsets = new int[2];
        final int parentLeft = getPaddingLeft();
        final int parentTop = getPaddingTop();
        final int parentRight = getWidth() - getPaddingRight();
        final int parentBottom = getHeight() - getPaddingBottom();
        final int childLeft = child.getLeft() + rect.left - child.getScrollX();
        final int childTop = child.getTop() + rect.top - child.getScrollY();
        final int childRight = childLeft + rect.width();
        final int childBottom = childTop + rect.height();

        // Each value is negative when the child sticks out past the start side, positive when it
        // sticks out past the end side, and 0 otherwise.
        final int offScreenLeft = Math.min(0, childLeft - parentLeft);
        final int offScreenTop = Math.min(0, childTop - parentTop);
        final int offScreenRight = Math.max(0, childRight - parentRight);
        final int offScreenBottom = Math.max(0, childBottom - parentBottom);
        // Favor the "start" layout direction over the end when bringing one side or the other
        // of a large rect into view. If we decide to bring in end because start is already
        // visible, limit the scroll such that start won't go out of bounds.
        final int dx;
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            dx = offScreenRight != 0 ? offScreenRight
                    : Math.max(offScreenLeft, childRight - parentRight);
        } else {
            dx = offScreenLeft != 0 ? offScreenLeft
                    : Math.min(childLeft - parentLeft, offScreenRight);
        }

        final int dy = offScreenTop != 0 ? offScreenTop
                : Math.min(childTop - parentTop, offScreenBottom);

        // Horizontally, the minimal amount that brings the rect into view is used. Vertically, the
        // scroll is the full childTop, so the rect's top lands on the list's top edge with padding
        // not subtracted. Example: childTop 400 scrolls the content up by 400, and childTop -120
        // scrolls back by 120.
        offsets[0] = dx;
        // 垂直方向把rect的顶部滚动到列表顶部
        offsets[1] = childTop;

        final int scrollX = offsets[0];
        final int scrollY = offsets[1];
        // Refuses to scroll when the focused child would no longer overlap the padded area after
        // shifting by scrollX and scrollY. Having no focused child also counts as not visible.
        if (focusedChildVisible) {
            final View focusedChild = parent.getFocusedChild();
            final boolean visible;
            if (focusedChild != null) {
                final int visibleLeft = getPaddingLeft();
                final int visibleTop = getPaddingTop();
                final int visibleRight = getWidth() - getPaddingRight();
                final int visibleBottom = getHeight() - getPaddingBottom();
                Rect focusedBounds = new Rect();
                getDecoratedBoundsWithMargins(focusedChild, focusedBounds);
                visible = focusedBounds.left - scrollX < visibleRight && focusedBounds.right - scrollX > visibleLeft
                        && focusedBounds.top - scrollY < visibleBottom && focusedBounds.bottom - scrollY > visibleTop;
            } else {
                visible = false;
            }
            if (!visible) {
                return false;
            }
        }
        // Returns true only when it scrolled. A rect already at the top with no horizontal
        // overflow returns false.
        if (scrollX != 0 || scrollY != 0) {
            if (immediate) {
                parent.scrollBy(scrollX, scrollY);
            } else {
                parent.smoothScrollBy(scrollX, scrollY);
            }
            return true;
        }
        return false;
    }

    /**
     * Uses the base class scroller, so this path does not align the item to the top.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        super.smoothScrollToPosition(recyclerView, state, position);

    }

    /**
     * Scroller created by scrollToPositionSmooth. It aligns the target to the top and reports when
     * it stops.
     */
    public static class TopSmoothScroller extends LinearSmoothScroller {
        private StopListener listener;
        private boolean instant;


        TopSmoothScroller(Context context, boolean instant, StopListener listener) {
            super(context);
            this.listener = listener;
            this.instant = instant;
        }

        /**
         * Ignores the box and the snap preference. The two halves cancel, so the result is always
         * -viewStart. Example: a view starting at 240 gives -240, moving its start to 0 rather
         * than to the padded start.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // 把view的起始位置移动到0
            final int halfWidth = (viewEnd - viewStart) / 2;
            return halfWidth - (viewStart + halfWidth);
        }


        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            if (instant) {
                return 0;
            }
            // Milliseconds per pixel. At 320 dpi this is about 0.094, so a 1000 px scroll takes
            // about 94 ms.
            return 30 / (float) displayMetrics.densityDpi;
        }


        @Override
        protected void onStop() {
            super.onStop();
            // The listener runs only after the base class stop handling has finished.
            if (listener != null) {
                listener.onStop();
            }
        }

        /**
         * 滑动结束回调
         */
        public interface StopListener {
            void onStop();
        }
    }

}
