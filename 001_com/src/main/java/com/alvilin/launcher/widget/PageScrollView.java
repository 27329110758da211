/*
 * Scrolls a launcher page horizontally and replaces the platform's directional focus search with
 * its own geometric search, scrolling each newly focused item into a narrowed visible band. D-pad
 * key-downs go through executeKeyEvent to arrowScroll, which hands horizontal moves to
 * findHorizontalFocus and vertical moves to findVerticalFocus; both build candidates with
 * findOptionalViews. Vertical moves are remembered in two maps so that reversing a move returns to
 * the previous view, and the static last vertical direction breaks ties between horizontal
 * candidates. Touch moves stop being claimed at a page edge through EdgeJudge, which reads
 * mPageLayout, so setPageLayout must be called before any touch arrives.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

import com.alvilin.base.util.CollectionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageScrollView extends HorizontalScrollView {
    private static final String TAG = "PageScrollView";
    /**
     * Set only through setIndex. It is read only when a left move finds no candidate: index 0
     * makes the key count as handled, so it does not fall through to super.executeKeyEvent.
     */
    private int mIndex = -1;

    /**
     * Static, so all instances share it. Every vertical search updates it, and horizontal searches
     * use it to prefer the topmost candidate after an UP move or the bottommost after a DOWN move.
     */
    private static int sLastVerticalDirection = FOCUS_UP;

    /**
     * Maps a view to the view that took focus when moving up from it. recordLastFocusChange fills
     * both maps in pairs, so after moving down from A to B, pressing up on B returns to A.
     */
    private Map<View, View> mUpFocusMap = new HashMap<View, View>();
    private Map<View, View> mDownFocusMap = new HashMap<View, View>();

    private PageLayout mPageLayout;
    private EdgeJudge mEdgeJudge = new EdgeJudge();
    private ViewGroup mStatus;
    /**
     * Scroller placed into HorizontalScrollView's mScroller; it stays null until setScrollerTime
     * first succeeds.
     */
    private DurationScroller scroller = null;

    public PageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(View.LAYER_TYPE_NONE,null);
        initView();
    }

    public PageScrollView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PageScrollView(Context context) {
        this(context, null);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Clears the remembered vertical pairs. In non-touch mode it also smooth-scrolls back to x 0,
     * and scroll() does nothing if the view is already there.
     */
    public void reset() {
        mUpFocusMap.clear();
        mDownFocusMap.clear();
        if (!isInTouchMode()) {
            scroll(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatch = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN :
                // Falls through into default so the down event still reaches super after the edge
                // state has been sampled at the start of the gesture.
                mEdgeJudge.resetEdgeState();
            default :
                dispatch = super.dispatchTouchEvent(ev);
                break;
        }
        return dispatch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first for every action, so dragging and flinging happen no matter what this
        // method returns.
        boolean handled = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                // Claiming the down event keeps the rest of the gesture coming to this view.
                return handled;
            case MotionEvent.ACTION_MOVE :
                // The move is claimed until isEdgeReached reports true. Up, cancel and other
                // actions return false even though super has already processed them.
                boolean canScroll = !mEdgeJudge.isEdgeReached();
                return canScroll;
            default :
                break;
        }


        return false;
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        Log.d("page",this + "arrowScroll~~~~~~~~~~~~~~~");
        if (getChildCount() == 0) return 0;

        int width = getWidth();
        int screenLeft = getScrollX();
        // Only a middle band counts as visible, with 200 px cut from each side. For example, width
        // 1920 at scrollX 0 gives a band of 200..1720 before the fading-edge trims.
        int maxLeftFadingEdge = 200;
        screenLeft += maxLeftFadingEdge;
        int screenRight = screenLeft + width - maxLeftFadingEdge*2;

        int fadingEdge = getHorizontalFadingEdgeLength();

        // leave room for left fading edge as long as rect isn't at very left
        if (rect.left > 0) {
            screenLeft += fadingEdge;
        }

        // leave room for right fading edge as long as rect isn't at very right
        if (rect.right < getChildAt(0).getWidth()) {
            screenRight -= fadingEdge;
        }

        Log.d(TAG,"computeScrollDeltaToGetChildRectOnScreen screenLeft = "+screenLeft + "screenRight = "+screenRight);
        // Uses edge alignment; computeScrollDeltaCenter would center the rectangle instead.
        return computeScrollDeltaNormal(width, screenLeft, screenRight, rect);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN of the four D-pad keys without Alt is routed to arrowScroll. Anything
        // unhandled, including Alt combinations and key-ups, goes to super.executeKeyEvent.
        boolean keyHandled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP :
                    if (!event.isAltPressed()) {
                        keyHandled = arrowScroll(FOCUS_UP);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN :
                    if (!event.isAltPressed()) {
                        keyHandled = arrowScroll(FOCUS_DOWN);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT :
                    if (!event.isAltPressed()) {
                        keyHandled = arrowScroll(FOCUS_LEFT);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT :
                    if (!event.isAltPressed()) {
                        keyHandled = arrowScroll(FOCUS_RIGHT);
                    }
                    break;
                default :
                    break;
            }

        }

        return keyHandled || super.executeKeyEvent(event);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Runs when focus enters from outside. Left or backward lands on the item with the largest
        // right edge, right or forward on the item with the smallest left edge, and up or down
        // gives no descendant focus.
        switch (direction) {
            case FOCUS_BACKWARD :
            case FOCUS_LEFT :
                return findHorizontalFocusFromEdge(FOCUS_LEFT);
            case FOCUS_FORWARD :
            case FOCUS_RIGHT :
                return findHorizontalFocusFromEdge(FOCUS_RIGHT);
        }
        return false;
    }

    @Override
    public boolean arrowScroll(int direction) {
        boolean ret = false;
        // Here FOCUS_FORWARD is searched as FOCUS_LEFT and FOCUS_BACKWARD as FOCUS_RIGHT. The
        // current focus comes from findFocus, and a null value yields false through
        // findOptionalViews.
        switch (direction) {
            case FOCUS_FORWARD:
            case FOCUS_LEFT:
                ret = findHorizontalFocus(findFocus(), FOCUS_LEFT);
                break;
            case FOCUS_BACKWARD:
            case FOCUS_RIGHT:
                ret = findHorizontalFocus(findFocus(), FOCUS_RIGHT);
                break;
            case FOCUS_UP:
                ret = findVerticalFocus(findFocus(), direction);
                break;
            case FOCUS_DOWN:
                ret = findVerticalFocus(findFocus(), direction);
                break;
            default:
                break;
        }
        return ret;
    }

    private boolean findHorizontalFocus(View currentFocus, int direction) {
        List<View> optionalViews = findOptionalViews(currentFocus, direction);
        // A null or empty candidate list returns false, which lets executeKeyEvent try super. The
        // one exception is a left move on index 0, which returns true and consumes the key.
        if (CollectionUtil.isEmpty(optionalViews)) {
            return (direction == FOCUS_LEFT && mIndex == 0);
        }
        if (optionalViews.size() == 1) {
            View focusedView = optionalViews.get(0);
            return focusedView != null ? sendFocus(focusedView) : false;
        }
        // choose the topmost or bottommost one, following the last vertical move
        int Y = sLastVerticalDirection == FOCUS_UP ? Integer.MAX_VALUE : Integer.MIN_VALUE;
        View chosen = null;
        int xy[] = new int[2];
        for (View view : optionalViews) {
            if (view != null) {
                view.getLocationInWindow(xy);
                if ((sLastVerticalDirection == FOCUS_UP && xy[1] < Y) ||
                        (sLastVerticalDirection == FOCUS_DOWN && xy[1] > Y)) {
                    Y = xy[1];
                    chosen = view;
                }
            }
        }
        return chosen != null ? sendFocus(chosen) : false;
    }

    /**
     * Scrolls first, by the band-based delta computed for the view's rectangle in this view's
     * content coordinates, then requests focus. The result reflects only requestFocus, so the
     * scroll has already started even if focus is refused.
     */
    private boolean sendFocus(View focusedView) {
        Rect rect = new Rect();
        focusedView.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(focusedView, rect);
        doScrollX(computeScrollDeltaToGetChildRectOnScreen(rect));
        return focusedView.requestFocus();
    }

    private boolean findHorizontalFocusFromEdge(int direction) {
        if (direction == FOCUS_LEFT || direction == FOCUS_RIGHT) {
            List<View> optionalViews = getFocusables(direction);
            if (CollectionUtil.isEmpty(optionalViews)) {
                return false;
            }

            // Positions come from getLocationInWindow, not content coordinates. X tracks the best
            // edge so far and Y the tie-breaking vertical position.
            int X = direction == FOCUS_RIGHT ? Integer.MAX_VALUE : Integer.MIN_VALUE;
            int Y = sLastVerticalDirection == FOCUS_UP ? Integer.MAX_VALUE : Integer.MIN_VALUE;
            View chosen = null;
            int[] xy = new int[2];
            for (View view : optionalViews) {
                if (view != null) {
                    view.getLocationInWindow(xy);

                    // compare with the chosen view
                    int width = view.getWidth();
                    switch (direction) {
                        case FOCUS_LEFT:
                            // For example, items at x 0 and x 300, each 100 wide, have right edges
                            // 100 and 400, so the one at 300 is chosen. Equal right edges fall to
                            // the vertical tie-break.
                            if (xy[0] + width > X) {
                                X = xy[0] + width;
                                Y = xy[1];
                                chosen = view;
                            } else if (xy[0] + view.getWidth() == X) {
                                if ((sLastVerticalDirection == FOCUS_UP && xy[1] < Y)
                                        || (sLastVerticalDirection == FOCUS_DOWN && xy[1] > Y)) {
                                    Y = xy[1];
                                    chosen = view;
                                }
                            }
                            break;
                        case FOCUS_RIGHT:
                            // The smallest left x wins, so entering from the left edge lands on
                            // the leftmost item.
                            if (xy[0] < X) {
                                X = xy[0];
                                Y = xy[1];
                                chosen = view;
                            } else if (xy[0] == X) {
                                if ((sLastVerticalDirection == FOCUS_UP && xy[1] < Y)
                                        || (sLastVerticalDirection == FOCUS_DOWN && xy[1] > Y)) {
                                    Y = xy[1];
                                    chosen = view;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            return chosen != null ? chosen.requestFocus() : false;
        }
        return false;
    }

    private boolean findVerticalFocus(View currentFocus, int direction) {
        View focusedView = null;
        if (direction == FOCUS_UP) {
            // A remembered target is used before any geometry and is focused without a direction
            // hint. The geometric path below passes the direction.
            focusedView = mUpFocusMap.get(currentFocus);
        } else if (direction == FOCUS_DOWN) {
            focusedView = mDownFocusMap.get(currentFocus);
        }
        // This is set before any return, so even a failed vertical move changes which candidate
        // later horizontal moves prefer.
        sLastVerticalDirection = direction;
        if (focusedView != null) {
            recordLastFocusChange(direction, currentFocus, focusedView);
            return focusedView.requestFocus();
        }

        List<View> optionalViews = findOptionalViews(currentFocus, direction);
        if (CollectionUtil.isEmpty(optionalViews)) {
            return false;
        }
        if (optionalViews.size() == 1) {
            focusedView = optionalViews.get(0);
            if (focusedView != null) {
                recordLastFocusChange(direction, currentFocus, focusedView);
                return focusedView.requestFocus(direction);
            }
            return false;
        }
        // With several candidates, the first non-null one in getFocusables order is taken and
        // remembered.
        for (View v : optionalViews) {
            if (v != null) {
                // add memory
                recordLastFocusChange(direction, currentFocus, v);
                return v.requestFocus(direction);
            }
        }
        return false;
    }

    /**
     * Writes the forward pair and the reverse pair, overwriting older entries. The entries persist
     * until reset() clears them.
     */
    private void recordLastFocusChange(int direction, View currentFocus, View focusedView) {
        if (direction == FOCUS_UP) {
            mDownFocusMap.put(focusedView, currentFocus);
            mUpFocusMap.put(currentFocus, focusedView);
        } else if (direction == FOCUS_DOWN) {
            mUpFocusMap.put(focusedView, currentFocus);
            mDownFocusMap.put(currentFocus, focusedView);
        }
    }

    private List<View> findOptionalViews(View baseView, int direction) {
        // Returns null when there is no base view or no focusables; otherwise it returns a list,
        // possibly empty, that excludes the base view.
        if (baseView == null)
            return null;
        List<View> focusables = getFocusables(direction);
        if (CollectionUtil.isEmpty(focusables)) {
            return null;
        }

        List<View> optionalViews = new ArrayList<View>();
        Rect baseRect = new Rect();
        baseView.getDrawingRect(baseRect);
        // Both rectangles are converted to this view's content coordinates, so items scrolled out
        // of sight are compared on the same axis.
        offsetDescendantRectToMyCoords(baseView, baseRect);

        Rect targetRect = new Rect();
        for (View v : focusables) {
            if (v != null && v != baseView) {
                v.getDrawingRect(targetRect);
                offsetDescendantRectToMyCoords(v, targetRect);
                // The base rectangle is shifted by half the standard item side before the overlap
                // test.
                if (besideInDirection(baseRect, targetRect, direction, PageView.ITEM_VIEW_STANDARD_SIDE_LENGTH/2)) {
                    optionalViews.add(v);
                }
            }
        }

        return optionalViews;
    }

    /**
     * For example, base 0..200 on both axes with offset 100 moving RIGHT becomes 100..300. A
     * target at 250..450 overlaps it, but one at 300..500 does not, because the test is strict.
     * Vertical overlap is required too, and any other direction returns false.
     */
    private boolean besideInDirection(Rect sourceRect, Rect targetRect, int direction, int offset) {
        boolean hasOverlappingPoints = false;
        Rect baseRect = new Rect(sourceRect);
        switch (direction) {
            case FOCUS_LEFT:
                baseRect.left -= offset;
                baseRect.right -= offset;
                break;
            case FOCUS_RIGHT:
                baseRect.left += offset;
                baseRect.right += offset;
                break;
            case FOCUS_UP:
                baseRect.top -= offset;
                baseRect.bottom -= offset;
                break;
            case FOCUS_DOWN:
                baseRect.top += offset;
                baseRect.bottom += offset;
                break;
            default:
                return false;
        }
        int rectOverLapLeft = Math.max(baseRect.left, targetRect.left);
        int rectOverLapTop = Math.max(baseRect.top, targetRect.top);
        int rectOverLapRight = Math.min(baseRect.right, targetRect.right);
        int rectOverLapBottom = Math.min(baseRect.bottom, targetRect.bottom);
        if ((rectOverLapLeft < rectOverLapRight) && (rectOverLapBottom > rectOverLapTop)) {
            hasOverlappingPoints = true;
        }
        return hasOverlappingPoints;
    }

    /**
     * Returns whether a smooth scroll was started; asking for the current position starts nothing.
     */
    boolean scroll(int scrollX) {
        if (scrollX != getScrollX()) {
            smoothScrollTo(scrollX, 0);
            return true;
        }
        return false;
    }

    public void changePageState(boolean current, boolean next) {
        // Jumps to x 0 without animation only when the flags change from not current to next;
        // every other combination does nothing.
        if (current == false && next == true) {
            scrollTo(0, 0);
        }
    }
    public void setIndex(int index) {
        mIndex = index;
    }

    public void setPageLayout(PageLayout pageLayout) {
        mPageLayout = pageLayout;
    }

    private void initView() {
        setWillNotDraw(true);
        setSmoothScrollingEnabled(true);
        // Installs the custom scroller during construction, so every later smooth scroll uses 350
        // ms.
        setScrollerTime(350);
    }

    private final class EdgeJudge {
        boolean atEdge;
        int edgeCount;
        /**
         * Returns false for the whole gesture unless the view was at an edge on the down event. If
         * it was, the first move returns false and the second returns true. Each call re-checks
         * the edge, and once a check finds the view away from both edges, later moves return false
         * until the next down.
         */
        public final boolean isEdgeReached() {
            if (atEdge) {
                atEdge = checkAtEdge();
                edgeCount++;
                if (edgeCount > 1) {
                    return true;
                }
            }
            return false;
        }

        public final void resetEdgeState() {
            atEdge = checkAtEdge();
            edgeCount = 0;
        }

        private boolean checkAtEdge() {
            boolean atEdge = false;
            int currentPageWidth = mPageLayout.getWidth();
            int thisWidth = getWidth();
            if (currentPageWidth > 0 && thisWidth > 0) {
                int thisX = getScrollX();
                // For example, with a page 3000 wide and this view 1920 wide, scrollX 1080 gives
                // 1080+1920 ≥ 3000, so the view is at the right edge. A zero width on either view
                // always gives false.
                if ((thisX == 0) || (thisX + thisWidth >= currentPageWidth)) {
                    atEdge = true;
                }
            }
            return atEdge;
        }
    }

    private void setScrollerTime(int duration) {
        try {
            if (null != scroller) {
                scroller.setDuration(duration);
            } else {
                // Replaces the base class's private mScroller through reflection. If that fails,
                // the exception is printed and the default scroller stays, so durations are not
                // forced. Later calls only change the duration.
                Field declaredField = HorizontalScrollView.class.getDeclaredField("mScroller");
                declaredField.setAccessible(true);
                scroller = new DurationScroller(getContext(), new DecelerateInterpolator());
                scroller.setDuration(duration);
                declaredField.set(this, scroller);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void doScrollX(int delta) {
        // A zero delta does nothing; otherwise the delta honors the smooth-scrolling flag.
        if(delta != 0){
            if(isSmoothScrollingEnabled()){
                smoothScrollBy(delta,0);
            }else{
                scrollBy(delta,0);
            }
        }
    }

    private int computeScrollDeltaNormal(final int width , int screenLeft, int screenRight, Rect rect) {
        int scrollXDelta = 0;
        // If the rectangle is not fully visible
        if (rect.right > screenRight && rect.left > screenLeft) {

            scrollXDelta += rect.width() > width ?
                    (rect.left - screenLeft) : (rect.right - screenRight);
            scrollXDelta = Math.min(scrollXDelta, getChildAt(0).getRight() - screenRight);

        } else if (rect.left < screenLeft && rect.right < screenRight) {

            scrollXDelta -= rect.width() > width ?
                    (screenRight - rect.right) : (screenLeft - rect.left);
            // Clamped to -getScrollX() so the scroll never goes before x 0.
            scrollXDelta = Math.max(scrollXDelta, -getScrollX());
        }
        return scrollXDelta;
    }

    private int computeScrollDeltaCenter(final int width , int screenLeft, int screenRight, Rect rect) {
        int scrollXDelta = 0;
        // The delta moves the rectangle's center to the middle of the band, clamped at either end
        // by the child's bounds measured against the band edges.
        int centerXDelta = rect.centerX() - (screenLeft + screenRight)/2;
        if (centerXDelta > 0) {
            scrollXDelta = Math.min(centerXDelta, getChildAt(0).getRight() - screenRight);
        } else {
            scrollXDelta = Math.max(centerXDelta, getChildAt(0).getLeft() - screenLeft);
        }

        return scrollXDelta;
    }

    public boolean requestInitFocus() {
        // Requires setPageLayout first; returns false when the page layout has no children.
        return mPageLayout.getChildCount() > 0 ? mPageLayout.getChildAt(0).requestFocus() : false;
    }

    /**
     * Both startScroll overloads ignore the duration the caller passes and use the field instead.
     * Because of this, smoothScrollBy animations take whatever setDuration last set, which is 500
     * until it is changed.
     */
    public final class DurationScroller extends OverScroller {

        private int duration = 500; // 滑动时长
        /**
         * 设置滑动时长
         * @param time
         */
        public final void setDuration(int time){
            duration = time ;
        }
        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }


        @Override
        public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public final void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
