/*
 * Keeps a fixed ring of child views in a horizontal strip and, when cycling, drags them by hand
 * and reuses them to page through a longer adapter list. Touch events arrive in
 * dispatchTouchEvent, which shifts every child by the finger's step through moveChildren, treats a
 * release without real movement as an item click, and starts a Scroller to settle the strip at the
 * ends of the list. moveChildren decides whether the current slot may switch, then hands off to
 * recycleLeftViews or recycleRightViews, which move a child that left the screen to the opposite
 * side and rebind it to the item visibleCount positions away. preIndex, currentIndex and nextIndex
 * form a ring over child slots that all these methods advance together; resetViews must seed it
 * first, and computeScroll replays scrolls in small steps through the same moveChildren path.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Scroller;
import android.widget.TextView;

import com.alvilin.base.util.Logger;
import com.alvilin.common.widget.DividerLinearLayout;
import com.alvilin.livevideo.adapter.CycleScrollAdapter;

/**
 * The superclass layout places children until a drag or click turns onLayout off; after that,
 * their positions come only from the manual layout() calls below. Each child's tag holds the
 * Integer adapter position it currently shows.
 */
public class CycleScrollView<T> extends DividerLinearLayout implements GestureDetector.OnGestureListener {
    /**
     * Receives click, fling and scroll-finished callbacks, each given this view's parent rather
     * than the view itself.
     */
    private CycleScrollListener scrollListener;
    /**
     * Must be set before any cycling drag or release, since the end checks and rebinding read its
     * count and items.
     */
    private CycleScrollAdapter<T> adapter;
    // touchMoved表示是否在当前MotionEvent中有过Move事件,用于区分整个MotionEvent是Click还是Scroll，
    // 当touchMoved为true，Click事件被拦截，ScrollView用来处理滑动
    // 当touchMoved为false，Click事件交给onItemClicked处理
    private boolean touchMoved = false;
    /**
     * When false, drags don't move children, the release settle is skipped and computeScroll does
     * nothing.
     */
    private boolean cycling = false;
    /**
     * True when currentView is the child at the left edge of the visible run; false when it tracks
     * the right edge, where checks compare against the last slot position itemWidth *
     * (visibleCount - 1).
     */
    private boolean currentViewAtLeft = true;
    /**
     * Set on every press; callers read or clear it through isTouchConsumed and setTouchConsumed.
     */
    private boolean touchConsumed = false;
    /**
     * Cleared on any single-finger move and on a detected click, so onLayout stops putting
     * children back in their linear positions; only setLayoutEnabled turns it back on.
     */
    private boolean layoutEnabled = true;
    /**
     * When true, moveChildren always switches and recycling wraps around the list by modulo
     * instead of stopping at either end.
     */
    private boolean loop = false;
    /**
     * Total distance of the current Scroller run; computeScroll subtracts the scroller's progress
     * from it to get the distance still left.
     */
    private int scrollOffset = 0;
    /**
     * Ring size, and also the gap between the adapter positions a recycled child shows before and
     * after; slot indices up to visibleCount - 1 are read with getChildAt, so it is expected to
     * match the child count.
     */
    private int visibleCount = 10;
    private int defaultOffset = 0;
    private int baseOffset = 0;
    private int startOffset = baseOffset;
    /**
     * Top coordinate given to recycled children; together with itemHeight it fixes their vertical
     * box.
     */
    private int itemTop = defaultOffset;
    // selectedIndex用于确保当View被复用到另一个位置后，保持它先前的被选中状态。
    private int selectedIndex = -1;
    /**
     * Slot indices of the current child and its ring neighbours; they wrap, so with visibleCount
     * 10 the neighbours of slot 0 are 9 and 1.
     */
    private int preIndex;
    private int currentIndex;
    private int nextIndex;
    private int itemWidth;
    private int itemHeight;
    /**
     * Press position, the centre of the 10-pixel box that separates a click from a drag.
     */
    private float downX;
    private float downY;
    /**
     * Previous x of the finger, used to turn each move event into a step.
     */
    private float lastX;
    private View preView;
    private View currentView;
    private View nextView;
    /**
     * Runs 2000 ms scrolls from 0 to scrollOffset; its position is only consumed in computeScroll.
     */
    private Scroller scroller;
    private GestureDetector gestureDetector = new GestureDetector(this);
    /**
     * Kept for children only; addView applies them to each child as it is added.
     */
    private android.view.View.OnClickListener clickListener;
    private android.view.View.OnFocusChangeListener focusListener;
    private android.view.View.OnKeyListener keyListener;

    public CycleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    /**
     * Seeds the ring with the last slot, slot 0 and slot 1, slot 0 at the left, either on request
     * or when no current child exists yet; it needs at least two children, as getChildAt gives
     * null past the child count. The trailing divider follows the cycling flag either way.
     */
    final public void resetViews(boolean resetChildren) {
        if (cycling && (resetChildren || currentView == null)) {
            preIndex = visibleCount - 1;
            currentIndex = 0;
            nextIndex = 1;
            preView = getChildAt(preIndex);
            currentView = getChildAt(currentIndex);
            nextView = getChildAt(nextIndex);
            currentViewAtLeft = true;
        }
        showTrailingDivider = cycling;
    }

    final public void setAdapter(CycleScrollAdapter<T> adapter) {
        this.adapter = adapter;
    }

    final public void setScrollListener(CycleScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Tracks the gesture before children see it, then still passes every event to the gesture
     * detector and the normal dispatch, so children keep their own click, focus and key handling.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A hidden strip reports the event as unhandled and does no tracking.
        if (!isShown()) {
            return false;
        }
        float touchX = event.getX();
        float touchY = event.getY();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchMoved = false;
                downX = touchX;
                downY = touchY;
                lastX = touchX;
                touchConsumed = true;
                break;
            case MotionEvent.ACTION_UP:
                // A release with no move outside the 10-pixel box is a click; the hit test
                // compares raw screen coordinates with each child's global visible rect, and the
                // first child containing the point wins.
                if (!touchMoved) {
                    View clickedItem = null;
                    for (int i = 0; i < getChildCount(); i++) {
                        View tmpView = getChildAt(i);
                        Rect rect = new Rect();
                        tmpView.getGlobalVisibleRect(rect);
                        if (rect.contains(rawX, rawY)) {
                            clickedItem = tmpView;
                            break;
                        }
                    }
                    if (clickedItem != null && scrollListener != null) {
                        // 点击后停止onLayout重新布局
                        layoutEnabled = false;
                        scrollListener.onItemClicked(getParent(), clickedItem);
                    }
                } else {
                    // After a drag, settling only happens at the ends of the list; the breaks
                    // below leave the switch, so the event still reaches the gesture detector.
                    if (cycling && currentView != null) {
                        int index = (Integer) currentView.getTag();
                        int currentLeft = currentView.getLeft();
                        int currentRight = currentView.getRight();
                        // Left-anchored: only the first window (tag 0) or the last window (tag
                        // count - visibleCount) settles. A gap at the start, say currentLeft 40,
                        // gives scrollOffset 40; a child wholly past the left edge with right -30
                        // gives 30.
                        if (currentViewAtLeft) {
                            if (index != 0 && index != adapter.getCount() - visibleCount) {
                                break;
                            }
                            if (currentLeft > 0) {
                                scrollOffset = currentLeft;
                                scroller.startScroll(0, 0, scrollOffset, 0, 2000);
                                invalidate();
                            } else if (currentRight < 0) {
                                scrollOffset = -currentRight;
                                scroller.startScroll(0, 0, scrollOffset, 0, 2000);
                                invalidate();
                            }
                        } else {
                            // Right-anchored: the reference is the last slot's left edge. With
                            // itemWidth 100 and visibleCount 10 that is 900, so currentLeft 950
                            // gives scrollOffset 50 and currentRight 860 gives -40.
                            if (index != visibleCount - 1 && index != adapter.getCount() - 1) {
                                break;
                            }
                            if (currentLeft > itemWidth * (visibleCount - 1)) {
                                scrollOffset = currentLeft - itemWidth * (visibleCount - 1);
                                scroller.startScroll(0, 0, scrollOffset, 0, 2000);
                                invalidate();
                            }
                            if (currentRight < itemWidth * (visibleCount - 1)) {
                                scrollOffset = currentRight - itemWidth * (visibleCount - 1);
                                scroller.startScroll(0, 0, scrollOffset, 0, 2000);
                                invalidate();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the 10-pixel box marks the gesture as a drag for good; a press at (100,
                // 50) followed by a move to (108, 55) is still a click, though the children still
                // shift by the step.
                boolean dragTooSmall = touchX > (downX - 10) && touchX < (downX + 10) && touchY > (downY - 10) && touchY < (downY + 10);
                if (!dragTooSmall) {
                    touchMoved = true;
                }
                // With more than one pointer the step is neither applied nor recorded, so lastX
                // keeps the last single-finger position.
                if (event.getPointerCount() != 1) {
                    break;
                }
                layoutEnabled = false;
                // lastX is reset on every move, so deltaX is the step since the last event, not
                // since the press.
                int deltaX = (int) (touchX - lastX);
                lastX = touchX;
                if (cycling) {
                    moveChildren(deltaX);
                }
            default:
                break;
        }
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Shifts every child by deltaX, negative for a leftward drag, then, if the list end allows it,
     * moves the ring's current slot and recycles children that left the screen. With loop false,
     * switching stops at the end positions 0, count - visibleCount, visibleCount - 1 and count -
     * 1, though the children still move.
     */
    private void moveChildren(int deltaX) {
        if (deltaX == 0) {
            return;
        }
        boolean switchLeft = deltaX < 0;
        boolean shouldSwitch;
        if (loop) {
            shouldSwitch = true;
        } else if (currentView == null) {
            shouldSwitch = false;
        } else {
            int switchIndex = (Integer) currentView.getTag();
            // Leftward, more items exist unless the last item (right-anchored) or the last
            // window's first item (left-anchored) is current; rightward mirrors this with item 0
            // and item visibleCount - 1.
            if (switchLeft) {
                if ((!currentViewAtLeft && switchIndex == adapter.getCount() - 1)
                        || (currentViewAtLeft && switchIndex == adapter.getCount() - visibleCount)) {
                    shouldSwitch = false;
                } else {
                    shouldSwitch = true;
                }
            } else {
                if ((currentViewAtLeft && switchIndex == 0)
                        || (!currentViewAtLeft && switchIndex == visibleCount - 1)) {
                    shouldSwitch = false;
                } else {
                    shouldSwitch = true;
                }
            }
        }
        // Moving by relayout rather than scrolling keeps getLeft and getRight in step with the
        // drag, so the recycling checks can read them directly.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.layout(v.getLeft() + deltaX, v.getTop(), v.getRight() + deltaX, v.getBottom());
        }
        if (shouldSwitch) {
            if (switchLeft) {
                Logger.d("CycleScrollView", "switchCurrentViewToLeft mCurrentViewAtLeft = " + currentViewAtLeft);
                // From the right-anchored state a leftward step only advances the ring by one slot
                // and flips to left-anchored.
                if (!currentViewAtLeft) {
                    preIndex = currentIndex;
                    currentIndex = nextIndex;
                    nextIndex = nextIndex + 1;
                    if (nextIndex > visibleCount - 1) {
                        nextIndex = 0;
                    }
                    currentView = getChildAt(currentIndex);
                    preView = getChildAt(preIndex);
                    nextView = getChildAt(nextIndex);
                    currentViewAtLeft = !currentViewAtLeft;
                } else {
                    // Otherwise the current slot becomes the child with the smallest left edge,
                    // neighbours wrapped around the ring, and each time a smaller edge is found
                    // the current child is rebound from a neighbour's tag.
                    int childCount = getChildCount();
                    int minLeft = currentView.getLeft();
                    for (int i = 0; i < childCount; i++) {
                        View child = getChildAt(i);
                        int tmpLeft = child.getLeft();
                        if (minLeft > tmpLeft) {
                            minLeft = tmpLeft;
                            currentIndex = i;
                            nextIndex = currentIndex + 1;
                            preIndex = currentIndex - 1;
                            if (preIndex < 0) {
                                preIndex = visibleCount - 1;
                            }
                            if (nextIndex > visibleCount - 1) {
                                nextIndex = 0;
                            }
                            currentView = getChildAt(currentIndex);
                            preView = getChildAt(preIndex);
                            nextView = getChildAt(nextIndex);
                            // With visibleCount 10, a preView tag of 14 gives 5; when preIndex is
                            // the last slot, a nextView tag of 3 gives 12. Only results above zero
                            // are applied, taken modulo the adapter count.
                            int switchIndex = -1;
                            if (preIndex != visibleCount - 1) {
                                switchIndex = (Integer) preView.getTag() + 1 - visibleCount;
                            } else if (nextIndex != 0) {
                                switchIndex = (Integer) nextView.getTag() - 1 + visibleCount;
                            }
                            if (switchIndex > 0) {
                                switchIndex = switchIndex % adapter.getCount();
                                adapter.bindItemView(currentView, adapter.getItem(switchIndex));
                                currentView.setTag(switchIndex);
                            }
                        }
                    }
                }
                // Runs after the slot update so recycling starts from the new current child.
                recycleLeftViews();
            } else {
                switchCurrentViewToRight();
                recycleRightViews();
            }
        }
        invalidate();
    }

    /**
     * From left-anchored it steps the ring back one slot and flips to right-anchored; otherwise it
     * picks the child with the largest right edge and rebinds it from a neighbour's tag, applying
     * any result other than -1.
     */
    private void switchCurrentViewToRight() {
        Logger.d("CycleScrollView", "switchCurrentViewToRight mCurrentViewAtLeft = " + currentViewAtLeft);
        if (currentViewAtLeft) {
            nextIndex = currentIndex;
            currentIndex = preIndex;
            preIndex = preIndex - 1;
            if (preIndex < 0) {
                preIndex = visibleCount - 1;
            }
            currentView = getChildAt(currentIndex);
            preView = getChildAt(preIndex);
            nextView = getChildAt(nextIndex);
            currentViewAtLeft = !currentViewAtLeft;
        } else {
            int childCount = getChildCount();
            int maxRight = currentView.getRight();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int tmpRight = child.getRight();
                if (maxRight < tmpRight) {
                    maxRight = tmpRight;
                    currentIndex = i;
                    preIndex = i - 1;
                    nextIndex = currentIndex + 1;
                    if (preIndex < 0) {
                        preIndex = visibleCount - 1;
                    }
                    if (nextIndex > visibleCount - 1) {
                        nextIndex = 0;
                    }
                    currentView = getChildAt(currentIndex);
                    preView = getChildAt(preIndex);
                    nextView = getChildAt(nextIndex);
                    int switchIndex = -1;
                    // A preView tag of 4 gives 5; when preIndex is the last slot, a nextView tag
                    // of 3 with visibleCount 10 gives 12, then modulo the adapter count.
                    if (preIndex != visibleCount - 1) {
                        switchIndex = (Integer) preView.getTag() + 1;
                    } else if (nextIndex != 0) {
                        switchIndex = (Integer) nextView.getTag() - 1 + visibleCount;
                    }
                    if (switchIndex != -1) {
                        switchIndex = switchIndex % adapter.getCount();
                        adapter.bindItemView(currentView, adapter.getItem(switchIndex));
                        currentView.setTag(switchIndex);
                    }
                }
            }
        }
    }

    /**
     * While the current child lies wholly left of the strip, it is placed just right of preView,
     * the rightmost child in the ring, and rebound to the item visibleCount positions later.
     * currentView must be set; the loop ends when preView is null, the child is partly visible
     * again, or the list end is reached with loop false.
     */
    private void recycleLeftViews() {
        while (true) {
            if (currentView.getRight() >= 0) {
                break;
            }
            if (preView != null) {
                // The log casts children to TextView, so every child must be a TextView when this
                // runs.
                Logger.d("CycleScrollView", "mCurrentView : " + ((TextView) currentView).getText() + "; mCurrentIndex = " + currentIndex);
                if (currentView.getTag() != null) {
                    int listIndex = (Integer) currentView.getTag();
                    // With visibleCount 10 and 25 items, tag 3 becomes 13; with loop true, tag 20
                    // wraps to 5.
                    int index = (visibleCount + listIndex) % adapter.getCount();
                    // Stops when the next item would pass the end of the list, leaving the child
                    // off-screen and the ring unchanged.
                    if (visibleCount + listIndex >= adapter.getCount() && !loop) {
                        break;
                    }
                    // Uses itemTop and itemHeight, so the recycled child takes the fixed item box
                    // whatever its old height.
                    currentView.layout(preView.getLeft() + itemWidth, itemTop, preView.getLeft() + itemWidth + itemWidth,
                            itemTop + itemHeight);
                    // Remembering the old position of a selected child makes the selection follow
                    // the item, not the reused view; a child later rebound to that position is
                    // selected again and every other rebound child is cleared.
                    if (currentView.isSelected()) {
                        selectedIndex = listIndex;
                    }
                    // 当改变View数据时，将其放置到List的下一项,保持原有的选中状态
                    Logger.d("CycleScrollView", "moveToNext index = " + index + "; listIndex = " + listIndex
                            + "; mCurrentView text : " + ((TextView) currentView).getText() + "; mPreView text : "
                            + ((TextView) preView).getText() + "; mAdapter.getCount() = " + adapter.getCount());
                    adapter.bindItemView(currentView, adapter.getItem(index));
                    currentView.setTag(index);
                    if (selectedIndex == index) {
                        currentView.setSelected(true);
                    } else {
                        currentView.setSelected(false);
                    }
                }
                preIndex = currentIndex;
                currentIndex = nextIndex;
                nextIndex = nextIndex + 1;
                if (nextIndex > visibleCount - 1) {
                    nextIndex = 0;
                }
                currentView = getChildAt(currentIndex);
                preView = getChildAt(preIndex);
                nextView = getChildAt(nextIndex);
            } else {
                break;
            }
        }
    }

    /**
     * While the current child's left edge is past the strip's width, it is placed just left of
     * nextView, rebound to the item visibleCount positions earlier, and the ring steps back. The
     * loop ends when the child is back in view or, with loop false, no earlier item exists.
     */
    private void recycleRightViews() {
        while (true) {
            if (currentView != null && currentView.getLeft() > getWidth()) {
                Logger.d("CycleScrollView", "mCurrentView : " + ((TextView) currentView).getText() + "; mCurrentIndex = "
                        + currentIndex + "; mPreIndex = " + preIndex + "; mNextView = " + nextView);
                if (currentView.getTag() != null) {
                    int listIndex = (Integer) currentView.getTag();
                    // Adding the count keeps the modulo non-negative: with visibleCount 10 and 25
                    // items, tag 12 becomes 2, and with loop true tag 4 becomes 19.
                    int index = (listIndex - visibleCount + adapter.getCount()) % adapter.getCount();
                    if (listIndex - visibleCount < 0 && !loop) {
                        break;
                    }
                    currentView.layout(nextView.getLeft() - itemWidth, itemTop, nextView.getLeft(), itemTop + itemHeight);
                    if (currentView.isSelected()) {
                        selectedIndex = listIndex;
                    }
                    // 当改变View数据时，将其放置到List的上一项,保持原有的选中状态
                    Logger.d("CycleScrollView", "moveToPre index = " + index + "; listIndex = " + listIndex);
                    adapter.bindItemView(currentView, adapter.getItem(index));
                    currentView.setTag(index);
                    if (selectedIndex == index) {
                        currentView.setSelected(true);
                    } else {
                        currentView.setSelected(false);
                    }
                }
                // Steps the ring back one slot, wrapping slot -1 to visibleCount - 1.
                nextIndex = currentIndex;
                currentIndex = preIndex;
                preIndex = preIndex - 1;
                if (preIndex < 0) {
                    preIndex = visibleCount - 1;
                }
                currentView = getChildAt(currentIndex);
                preView = getChildAt(preIndex);
                nextView = getChildAt(nextIndex);
            } else {
                break;
            }
        }
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Always returns false, leaving the gesture unclaimed. Outside cycling, a rightward fling
     * faster than itemWidth / 3 * 2 goes to the listener; integer maths makes itemWidth 300 give
     * 200. Otherwise flings slower than 1000 either way are ignored, and the rest start a 2000 ms
     * scroll of e1.x - e2.x.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (null == e1 || null == e2) {
            return false;
        }
        if (!cycling && velocityX > itemWidth / 3 * 2) {
            if (scrollListener != null) {
                scrollListener.onFlingRequested(getParent());
            }
        } else if (Math.abs(velocityX) < 1000) {
        } else {
            // Positive for a leftward fling; computeScroll only applies it while cycling.
            scrollOffset = (int) (e1.getX() - e2.getX());
            scroller.startScroll(0, 0, scrollOffset, 0, 2000);
        }
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Called during drawing; while the scroller runs, each pass moves the children a tenth of the
     * distance still left and asks for another frame. At the list ends the distance is replaced by
     * the gap to the edge, or the step is skipped, so the strip lands flush. Once the scroller has
     * finished, onScrollFinished is called on every pass while cycling with a current child.
     */
    public void computeScroll() {
        if (!cycling || currentView == null) {
        } else {
            if (scroller.computeScrollOffset()) {
                // scrollOffset 200 with currX 50 leaves 150, a step of -15; a remainder under 10
                // in size gives an integer step of 0 and moveChildren does nothing.
                int newOffset = scrollOffset - scroller.getCurrX();
                boolean shouldSwitch = true;
                int currentLeft = currentView.getLeft();
                int currentRight = currentView.getRight();
                if (currentView.getTag() != null) {
                    int index = (Integer) currentView.getTag();
                    if (currentViewAtLeft) {
                        // Left-anchored ends: a gap at the start (left 40) pulls back by 40, a
                        // child past the left edge uses its negative right edge, and a negative
                        // remainder with the child in place skips the step.
                        if (index == 0 || index == adapter.getCount() - visibleCount) {
                            if (currentLeft > 0) {
                                newOffset = currentLeft;
                            } else if (currentRight < 0) {
                                newOffset = currentRight;
                            } else if (newOffset < 0) {
                                shouldSwitch = false;
                            }
                        }
                    } else if (index == visibleCount - 1) {
                        // Right-anchored first window: the child's left edge is pulled back to the
                        // last slot, and once it sits exactly there a positive remainder skips the
                        // step.
                        if (currentLeft > itemWidth * (visibleCount - 1)) {
                            newOffset = currentLeft - itemWidth * (visibleCount - 1);
                        } else if (currentLeft == itemWidth * (visibleCount - 1) && newOffset > 0) {
                            shouldSwitch = false;
                        }
                    } else if (index == adapter.getCount() - 1) {
                        // Right-anchored last item: a right edge short of the last slot's left
                        // edge gives a negative remainder, which moves the children right.
                        if (currentRight < itemWidth * (visibleCount - 1)) {
                            newOffset = currentRight - itemWidth * (visibleCount - 1);
                        } else if (currentRight == itemWidth * (visibleCount - 1) && newOffset > 0) {
                            shouldSwitch = false;
                        }
                    }
                }
                if (shouldSwitch) {
                    // Negated so a positive remainder drags the children left, matching the sign
                    // convention of a drag's deltaX.
                    moveChildren(-newOffset / 10);
                }
                postInvalidate();
            } else {
                if (scrollListener != null) {
                    scrollListener.onScrollFinished(getParent());
                }
            }
        }
    }

    public final int getVisibleCount() {
        return visibleCount;
    }

    /**
     * Changes the ring size only; the slots are re-seeded just by resetViews.
     */
    public final void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public final void setLayoutEnabled(boolean layoutEnabled) {
        this.layoutEnabled = layoutEnabled;
    }

    public final void setCycling(boolean cycling) {
        this.cycling = cycling;
    }

    public final void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public final int getItemWidth() {
        return itemWidth;
    }

    /**
     * Width used for recycled positions and for the last-slot reference; the children's own widths
     * are not changed here.
     */
    public final void setItemWidth(int width) {
        this.itemWidth = width;
    }

    public final int getItemHeight() {
        return itemHeight;
    }

    public final void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public final int getBaseOffset() {
        return baseOffset;
    }

    public final void setTouchConsumed(boolean touchConsumed) {
        this.touchConsumed = touchConsumed;
    }

    public final boolean isTouchConsumed() {
        return touchConsumed;
    }

    /**
     * Gives each child the listeners stored at the time it is added; a listener set later does not
     * reach children already added.
     */
    public void addView(View child) {
        child.setOnClickListener(clickListener);
        child.setOnFocusChangeListener(focusListener);
        child.setOnKeyListener(keyListener);
        super.addView(child);
    }

    /**
     * Stored for the children instead of being set on the strip, so the strip itself gets no click
     * listener; the focus and key setters below behave the same way.
     */
    public void setOnClickListener(android.view.View.OnClickListener l) {
        clickListener = l;
    }

    public void setOnFocusChangeListener(android.view.View.OnFocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }

    public void setOnKeyListener(android.view.View.OnKeyListener l) {
        keyListener = l;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Skipped while layoutEnabled is false so a layout pass cannot undo the child positions set
     * during dragging.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutEnabled) {
            super.onLayout(changed, l, t, r, b);
        }
    }

    final public void updateAdapterItem(int index, int currentViewIndex) {
        adapter.relayout(index, currentViewIndex);
    }

    final public CycleScrollAdapter<T> getAdapter() {
        return adapter;
    }

    /**
     * When right-anchored the current child is the rightmost slot and its ring successor is the
     * leftmost, so both branches return the child at the left edge.
     */
    final public View getActiveView() {
        if (currentViewAtLeft) {
            return currentView;
        }
        else {
            return nextView;
        }
    }

    /**
     * Callbacks raised by the strip; each receives the strip's parent.
     */
    public static abstract interface CycleScrollListener {
        public abstract void onFlingRequested(ViewParent parent);

        public abstract void onItemClicked(ViewParent parent, View item);

        public abstract void onScrollFinished(ViewParent parent);
    }
}
