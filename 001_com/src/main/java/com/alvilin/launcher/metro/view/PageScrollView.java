/*
 * Hosts a single PageView inside a horizontal scroller and steers D-pad focus across its items.
 * Left and right moves go through focusNearestView, which picks a target from a hot point just
 * past the focused rect, scrolls it into view with computeScrollDeltaToGetChildRectOnScreen (which
 * keeps a 200 px margin at each side) and then requests focus; other moves fall back to
 * HorizontalScrollView. setPage creates the PageView on first use and forwards data to it, while
 * updateScroll and setContainer pass the paused state and status container on, also to a page
 * created later. Scrolling runs on a scroller swapped in by reflection with a fixed duration, and
 * EdgeTracker lets the scroller stop consuming a drag that keeps pushing against an edge.
 */
package com.alvilin.launcher.metro.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

import com.alvilin.launcher.model.Page;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class PageScrollView extends HorizontalScrollView {

    /**
     * The single child; created by setPage and null until then, which several methods check before
     * using it.
     */
    private PageView mPage;
    private ViewGroup mContentContainer;
    /**
     * True while this page is inactive; applied to every PageView created afterwards so a new page
     * starts in the same paused state.
     */
    private boolean mFocusLocked;
    private long lastTouchTime = 0;
    private int mIndex = -1;

    public PageScrollView(Context context) {
        this(context, null, 0);
    }

    public PageScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(true);
        setSmoothScrollingEnabled(true);
        // mScroller is still null here because field initializers run right after super() returns,
        // so the reflective branch replaces HorizontalScrollView's private scroller; if the field
        // cannot be found or set, the exception is printed and the framework scroller stays.
        try {
            ScrollerWithDuration scroller = mScroller;
            if (scroller != null) {
                scroller.setQuickDuration();
            } else {
                // replace the framework scroller with one that uses a fixed scroll duration
                Field f = HorizontalScrollView.class.getDeclaredField("mScroller");
                f.setAccessible(true);
                scroller = new ScrollerWithDuration(getContext(), new DecelerateInterpolator());
                mScroller = scroller;
                scroller.setQuickDuration();
                f.set(this, scroller);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        boolean result = false;
        // Only horizontal and sequential focus entry is handled here, and with no page the result
        // stays false, so focus does not enter; other directions use the framework search.
        switch (direction) {
            case FOCUS_LEFT:
            case FOCUS_RIGHT:
            case FOCUS_FORWARD:
            case FOCUS_BACKWARD:
                if (mPage != null) {
                    PageView.getFocusIndex();
                    
                    // Searches start from a point on the vertical centre line pushed 50 px down,
                    // e.g. a 600 px tall scroller seeds y = 350.
                    int centerY = ((getHeight() / 2) + 50);
                    // Entering from the left (right or forward) scrolls to the start and searches
                    // rightwards from x = 0, so the leftmost reachable item is taken.
                    if (direction == FOCUS_RIGHT || direction == FOCUS_FORWARD) {
                        scrollTo(0, 0);
                        Rect rect = previouslyFocusedRect;
                        if (rect == null) {
                            rect = mFocusRect;
                            rect.set(0, centerY, 0, centerY);
                        }
                        result = focusNearestView(FOCUS_RIGHT, null, rect);
                    } else {
                        // Entering from the right scrolls to the child's right edge (scrollTo
                        // clamps to the largest valid scroll) and searches leftwards from there.
                        View lastChild = getChildAt(0);
                        int right = lastChild.getRight();
                        final int destX = right;
                        scrollTo(destX, 0);
                        Rect rect = previouslyFocusedRect;
                        if (rect == null) {
                            rect = mFocusRect;
                            rect.set(destX, centerY, destX, centerY);
                        }
                        result = focusNearestView(FOCUS_LEFT, null, rect);
                    }
                }
                break;
    
            default:
                result = super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
                break;
        }
        return result;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mPage != null) {
            mPage.refreshFocus();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A new gesture records whether the content already sits at an edge and restarts the count
        // that onTouchEvent checks.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mEdgeTracker.reset();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        // The down event reports what the framework returned so the drag can start; afterwards
        // only move events are claimed, and only until checkEdgeReached says a drag that began at
        // an edge stayed there. Up and cancel still reach super but return false.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            return handled;
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && !mEdgeTracker.checkEdgeReached();
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        int scrollDelta = 0;
        
        Log.d("page", this + "arrowScroll~~~~~~~~~~~~~~~");
        if (getChildCount() == 0) return 0;

        int width = getWidth();
        // A 200 px band on each side also counts as off screen, so a focused item is scrolled well
        // clear of the edge; e.g. width 1920 at scrollX 0 with no fading edge leaves a visible
        // band of 200..1720.
        final int EDGE_MARGIN = 200;
        int screenLeft = getScrollX() + EDGE_MARGIN;
        int screenRight = getScrollX() + width - EDGE_MARGIN;

        int fadingEdge = getHorizontalFadingEdgeLength();

        // leave room for left fading edge as long as rect isn't at very left
        if (rect.left > 0) {
            screenLeft += fadingEdge;
        }

        // leave room for right fading edge as long as rect isn't at very right
        if (rect.right < getChildAt(0).getWidth()) {
            screenRight -= fadingEdge;
        }

        if (mPage != null) {
            PageView.isFocusLocked();
        }

        // A rect past the right end of the band but not the left scrolls right; e.g. with band
        // 200..1720, rect 1700..1900 gives 1900 - 1720 = 180. The opposite case scrolls left by
        // screenLeft - rect.left (screenRight - rect.right for a rect wider than the view),
        // floored at -getScrollX() so the scroll never goes below 0.
        if (rect.right > screenRight && rect.left > screenLeft) {
            // need to move right to get it in view: move right just enough so
            // that the entire rectangle is in view (or at least the first
            // screen size chunk).

            if (rect.width() > width) {
                // just enough to get screen size chunk on
                scrollDelta += (rect.left - screenLeft);
            } else {
                // get entire rect at right of screen
                scrollDelta += (rect.right - screenRight);
            }

            // make sure we aren't scrolling beyond the end of our content
            int right = getChildAt(0).getRight();
            int distanceToRight = right - screenRight;
            // Caps the step at the distance from the band's right end to the content's right edge.
            scrollDelta = Math.min(scrollDelta, distanceToRight);

        } else if (rect.left < screenLeft && rect.right < screenRight) {
            // need to move left to get it in view: move left just enough so that
            // entire rectangle is in view (or at least the first screen
            // size chunk of it).

            if (rect.width() > width) {
                // screen size chunk
                scrollDelta -= (screenRight - rect.right);
            } else {
                // entire rect at left
                scrollDelta -= (screenLeft - rect.left);
            }

            // make sure we aren't scrolling any further than the left our content
            scrollDelta = Math.max(scrollDelta, -getScrollX());
        }

        return scrollDelta;
    }

    @Override
    public boolean arrowScroll(int direction) {
        Log.d("page", this + "arrowScroll~~~~~~~~~~~~~~~");
        boolean handled = false;
        boolean result = false;
        View currentFocused = findFocus();
        // The scroller itself holding focus counts as no focused item.
        if (currentFocused == this) currentFocused = null;
        if (currentFocused != null) {
            // take care of view that currently has focus
        	Rect mTempRect = mFocusRect;
            currentFocused.getDrawingRect(mTempRect);
            offsetDescendantRectToMyCoords(currentFocused, mTempRect);
            result = focusNearestView(direction, currentFocused, mTempRect);
            if (result) {
	            handled = true;
	            int soundEffectCode = SoundEffectConstants.getContantForFocusDirection(direction);
	            playSoundEffect(soundEffectCode);
            }
        }
        
        if (!result) {
            // take care of the cases where we couldn't find anything to focus on
            handled = super.arrowScroll(direction);
        }
        // Runs after every arrow key, whether or not focus moved.
        if (mPage != null) {
            mPage.clearState();
        }
        return handled;
    }

    public final void setPage(Page page) {
        // A page view is created only the first time or when the current one is not exactly a
        // PageView; later calls just rebind data. page must not be null, since its label is logged
        // first.
        if (null == mPage || mPage.getClass() != PageView.class) {
            if (mPage != null) {
                mPage.clearPage(true);
            }
            Log.d("MetroFragment", "mPage == null   setData~~~~~~~~" + page.label);
            // The new view gets the current paused state and container before any data, so the
            // setPage below is deferred or applied as it would have been for the old one.
            mPage = createPageView(PageView.class);
            mPage.setPaused(mFocusLocked);
            mPage.setContentContainer(mContentContainer);
            // HorizontalScrollView accepts only one direct child, so any old one is removed first.
            removeAllViews();
            addView(mPage);
        }
        Log.d("MetroFragment", "setData~~~~~~~~" + page.label);
        mPage.setPage(page);
    }

    /** The frame around the page that holds the page's own status views. */
    public final void setContainer(ViewGroup container) {
        // Kept so a page view created later by setPage also receives it.
        mContentContainer = container;
        if (mPage != null) {
            mPage.setContentContainer(container);
        }
    }

    /**
     * An inactive page keeps the data it is given until it is active again; a page that stops
     * being the current one scrolls back to its start.
     */
    public final void updateScroll(boolean active, boolean pageChanged) {
        // PageView lays out any data it held back as soon as it is unpaused here.
        mFocusLocked = !active;
        if (mPage != null) {
            mPage.setPaused(mFocusLocked);
        }
        if (!active && pageChanged) {
            scrollTo(0, 0);
        }
    }

    /** Drops the page's items and views. */
    public final void resetPage() {
        if (mPage != null) {
            mPage.clearPage(true);
        }
    }

    /** True when the page is wider than the screen, so that more of it lies beyond the edge. */
    public final boolean hasFurtherPages() {
        return mPage != null && mPage.getWidth() > getWidth();
    }

    public final boolean requestFirstChildFocus() {
        // False when there is no page, no items, or the first item refuses focus.
        return mPage != null && mPage.getChildCount() > 0 && mPage.getChildAt(0).requestFocus();
    }

    /** The page's place in the pager. */
    public final void setCurrentIndex(int index) {
        mIndex = index;
    }

    /** A page coming into view again starts from its beginning. */
    public final void resetLastIndex(boolean toStart) {
        if (toStart) {
            scrollTo(0, 0);
        }
    }

    /**
     * Moves focus left or right from currentRect and returns whether a view took it; other
     * directions return false. The hot point lies 50 px beyond the rect's leading edge and 50 px
     * above its centre, e.g. a rect 100..300 by 0..200 moving right gives (350, 50). The first
     * focusable containing that point wins at once; otherwise the one whose near edge is closest
     * is used, scrolled into view, then asked for focus.
     */
    private boolean focusNearestView(int direction, View currentFocused, Rect currentRect) {
        boolean result = false;
        if (direction == FOCUS_LEFT || direction == FOCUS_RIGHT) {
            final int AREA_SIZE = 50;
            // The hot point must be taken now, because currentRect is reused below as scratch for
            // each candidate's rect and loses its value.
            int hotX = direction == FOCUS_LEFT? currentRect.left - AREA_SIZE : currentRect.right + AREA_SIZE;
            int hotY = currentRect.centerY() - AREA_SIZE;
            int distance = Integer.MAX_VALUE;
            // bestFocusRect is a separate Rect, so the nearest candidate's rect survives while
            // currentRect is overwritten.
            Rect temp = bestFocusRect;
            Rect nearestRect = temp;
            temp.set(0, 0, 0, 0);
            View nearestView = null;
            for (View child : getFocusables(direction)) {
                if (child != currentFocused && child != this) {
                    Rect childFocusRect = currentRect;
                    child.getDrawingRect(childFocusRect);
                    offsetDescendantRectToMyCoords(child, childFocusRect);
                    if (childFocusRect.contains(hotX, hotY)) {
                        int scrollDelta = computeScrollDeltaToGetChildRectOnScreen(childFocusRect);
                        scrollByDelta(scrollDelta);
                        result = child.requestFocus(direction);
                        break;
                    } else {
                        boolean isLeft = direction == FOCUS_LEFT;
                        // Straight-line distance from the hot point to the candidate's near edge:
                        // its right edge for a left move, its left edge for a right move. E.g. a
                        // candidate with left 400 and centre y 100 is sqrt(50*50 + 50*50), about
                        // 70, from (350, 50).
                        int childDistance = (int) (Math.sqrt(Math.pow((isLeft? childFocusRect.right : childFocusRect.left) - hotX, 2) + Math.pow(childFocusRect.centerY() - hotY, 2)));
                        if (childDistance < distance) {
                            nearestRect.set(childFocusRect);
                            distance = childDistance;
                            nearestView = child;
                        }
                    }
                }
            }
            if (!result) {
                // A nearest view that does not reach past the hot point in the direction of travel
                // is rejected, so focus never jumps backwards.
                if (nearestView != null && nearestView != currentFocused && ((direction == FOCUS_LEFT && nearestRect.left < hotX) || (direction == FOCUS_RIGHT && nearestRect.right > hotX))) {
                    int scrollDelta = computeScrollDeltaToGetChildRectOnScreen(nearestRect);
                    scrollByDelta(scrollDelta);
                    result = nearestView.requestFocus(direction);
                }
            }
        }
        return result;
    }
    

    private void scrollByDelta(int scrollDelta) {
        // Smooth scrolling is switched on in the constructor, so the usual path animates through
        // ScrollerWithDuration with its fixed duration.
        if (scrollDelta != 0) {
            if (isSmoothScrollingEnabled()) {
                Log.d("test", "smoothScrollBy   delta= " + scrollDelta);
                smoothScrollBy(scrollDelta, 0);
            } else {
                Log.d("test", "scrollBy   delta= " + scrollDelta);
                scrollBy(scrollDelta, 0);
            }
        }
    }

    private PageView createPageView(Class<? extends PageView> cls) {
        PageView result = null;
        try {
            // Any reflection failure is printed and a plain PageView is built instead, so the
            // result is never null.
            Constructor<? extends PageView> constructor = cls.getConstructor(new Class[] {
                    Context.class
            });
            result = constructor.newInstance(new Object[] {
                    getContext()
            });
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result != null? result : new PageView(getContext());
    }

    /**
     * Scroller whose startScroll calls ignore the caller's duration and use its own: 500 ms, or
     * 350 ms after setQuickDuration. Flings are not affected.
     */
    public final class ScrollerWithDuration extends OverScroller {
        private int duration = 500;

        public ScrollerWithDuration(Context context, Interpolator i) {
            super(context, i);
        }

        public final void setQuickDuration() {
            duration = 350;
        }

        @Override
        public final void startScroll(int startX, int startY, int dx, int dy, int _duration) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public final void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * Scratch rect shared by focus entry and arrowScroll; focusNearestView overwrites it.
     */
    private Rect mFocusRect = new Rect();
    /**
     * Holds the nearest candidate's rect during focusNearestView.
     */
    private Rect bestFocusRect = new Rect();
    private ScrollerWithDuration mScroller = null;
    private EdgeTracker mEdgeTracker = new EdgeTracker();

    /**
     * Decides when a drag stops being consumed: only when it started with the content at an edge
     * and is still there after its first move. isAtEdge reads mPage, so a page must have been set.
     */
    private final class EdgeTracker {
        boolean wasAtEdge;
        int edgeCount;

        private boolean isAtEdge() {
            boolean result = false;
            int contentWidth = mPage.getWidth();
            int screenWidth = getWidth();
            // Before layout either width is 0, and nothing counts as an edge.
            if (contentWidth > 0 && screenWidth > 0) {
                int x = getScrollX();
                // At the start or at the right end, e.g. content 3000 and screen 1920 at scrollX
                // 1080 gives 1920 + 1080 = 3000.
                if (x == 0 || screenWidth + x >= contentWidth) {
                    result = true;
                }
            }
            return result;
        }

        public final boolean checkEdgeReached() {
            // Trace: a down at an edge sets wasAtEdge and count 0; the first move bumps the count
            // to 1 and returns false; if still at the edge the second move makes it 2 and returns
            // true. Once the content leaves the edge, wasAtEdge stays false until the next reset.
            if (wasAtEdge) {
                wasAtEdge = isAtEdge();
                return ++edgeCount > 1;
            }
            return false;
        }

        public final void reset() {
            wasAtEdge = isAtEdge();
            edgeCount = 0;
        }
    }
}
