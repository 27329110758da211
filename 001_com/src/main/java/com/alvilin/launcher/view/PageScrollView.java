/*
 * A horizontal scroller that hosts one page view inside a SmoothFocusLayout and handles left/right
 * focus movement itself. focusNearest looks for the focusable whose rectangle contains a guide
 * point 50 px beyond the source edge, or failing that the one nearest to it. It smooth-scrolls
 * that view into a window inset 200 px from each side and then gives it focus. showPage chooses
 * the page view class from the page type and reuses the current view when the class matches.
 * setActive and resetPage pass the activity flag and clearing down to the page view, and every
 * scroll change calls its refresh.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.alvilin.launcher.model.Page;
import com.alvilin.livevideo.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class PageScrollView extends HorizontalScrollView {
    /**
     * Scratch rectangles shared by the focus methods; focusNearest overwrites whatever rectangle
     * it is given.
     */
    private Rect tempRect = new Rect();
    private Rect bestRect = new Rect();
    
    private PageView pageView;
    private SmoothFocusLayout focusLayout;
    /**
     * The last value passed to setActive; it is handed to each page view that showPage creates.
     */
    private boolean active;
    
    public PageScrollView(Context context) {
        this(context, null);
    }
    
    public PageScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setSmoothScrollingEnabled(true);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        switch (direction) {
            case View.FOCUS_FORWARD:
            case View.FOCUS_RIGHT:
                // Entering from the left resets the scroll to the start. Without a previous
                // rectangle, the search aims from a zero-width point at x 0, 50 px below the
                // vertical middle.
                scrollTo(0, 0);
                Rect rect;
                final int y = getHeight() / 2 + 50;
                if (previouslyFocusedRect != null) {
                    rect = previouslyFocusedRect;
                } else {
                    rect = tempRect;
                    rect.set(0, y, 0, y);
                }
                return focusNearest(View.FOCUS_RIGHT, null, rect);
            
            case View.FOCUS_LEFT:
            case View.FOCUS_BACKWARD:
                // Entering from the right scrolls to the child's right edge and aims from that x;
                // this needs the scroller to have a child.
                int x = getChildAt(0).getRight();
                scrollTo(x, 0);
                final int offset = getHeight() / 2 + 50;
                if (previouslyFocusedRect != null) {
                    rect = previouslyFocusedRect;
                } else {
                    rect = tempRect;
                    rect.set(x, offset, x, offset);
                }
                return focusNearest(View.FOCUS_LEFT, null, rect);
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout with id frame must be present, because setActive, showPage and resetPage use
        // focusLayout without a null check.
        focusLayout = (SmoothFocusLayout) findViewById(R.id.frame);
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (pageView != null) {
            // Each scroll step calls the page view's refresh.
            pageView.refresh();
        }
    }
    
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (getChildCount() == 0) return 0;

        int width = getWidth();
        // The visible window is narrowed by 200 px on each side, so a focused child is scrolled
        // until it lies at least that far from the edges. With width 1920 and scrollX 0 the window
        // is 200 to 1720, before the fading edges are taken off.
        int screenLeft = getScrollX() + 200;
        int screenRight = screenLeft + width - 400;

        int fadingEdge = getHorizontalFadingEdgeLength();

        // leave room for left fading edge as long as rect isn't at very left
        if (rect.left > 0) {
            screenLeft += fadingEdge;
        }

        // leave room for right fading edge as long as rect isn't at very right
        if (rect.right < getChildAt(0).getWidth()) {
            screenRight -= fadingEdge;
        }

        int scrollXDelta = 0;

        if (rect.right > screenRight && rect.left > screenLeft) {
         // need to move right to get it in view: move right just enough so that
            // the entire rectangle is in view (or at least the first screen
            // size chunk).

            if (rect.width() > width) {
                // just enough to get screen size chunk on
                scrollXDelta += (rect.left - screenLeft);
            } else {
                // get entire rect at right of screen
                scrollXDelta += (rect.right - screenRight);
            }

            // make sure we aren't scrolling beyond the end of our content
            int right = getChildAt(0).getRight();
            int distanceToRight = right - screenRight;
            // Caps the shift at the distance from the window's right edge to the end of the
            // content; with content right 3000 and screenRight 2800, at most 200 px is scrolled.
            scrollXDelta = Math.min(scrollXDelta, distanceToRight);

        } else if (rect.left < screenLeft && rect.right < screenRight) {
            // need to move left to get it in view: move left just enough so
            // that entire rectangle is in view (or at least the first screen
            // size chunk of it).

            if (rect.width() > width) {
                // screen size chunk
                scrollXDelta -= (screenRight - rect.right);
            } else {
                // entire rect at left
                scrollXDelta -= (screenLeft - rect.left);
            }

            // make sure we aren't scrolling any further than the left our content
            scrollXDelta = Math.max(scrollXDelta, -getScrollX());
        }
        return scrollXDelta;
    }

    @Override
    public boolean arrowScroll(int direction) {
        // Arrow keys first try focusNearest from the focused view's rectangle in this view's
        // coordinates. The framework arrow scroll runs only when that finds nothing or when no
        // descendant has focus.
        View currentFocused = findFocus();
        boolean f = false;
        if (currentFocused != this && currentFocused != null) {
            Rect fr = tempRect;
            currentFocused.getDrawingRect(fr);
            offsetDescendantRectToMyCoords(currentFocused, fr);
            f = focusNearest(direction, currentFocused, fr);
        }
        return f || super.arrowScroll(direction);
    }
    
    final void setActive(boolean active, boolean scrollToHead) {
        this.active = active;
        // The layout's focus view is cleared on every activity change, and going inactive with
        // scrollToHead also scrolls back to the start.
        focusLayout.setFocusView(null);
        if (null != pageView) {
            pageView.setInactive(active);
        }
        if (!active && scrollToHead) {
            scrollTo(0, 0);
        }
    }
    
    final void showPage(Page page) {
        Class<? extends PageView> viewClazz;
        // Album pages get AlbumPageView; every other type gets the plain PageView.
        switch (page.type) {
        case album:
            viewClazz = AlbumPageView.class;
            break;
        default:
            viewClazz = PageView.class;
            break;
        }
        // A new page view is built only when the needed class differs. The old one first drops its
        // items and children, and the new one receives the stored activity flag before it is
        // attached.
        if (pageView == null || pageView.getClass() != viewClazz) {
            if (pageView != null) {
                pageView.clearItems(true);
            }
            pageView = createPageView(viewClazz);
            pageView.setInactive(active);
            focusLayout.removeAllViews();
            focusLayout.addView(pageView);
        }
        // The focus callback and the page data are set on every call, even when the view is
        // reused.
        focusLayout.setFocusCallback(pageView);
        pageView.setPage(page);
    }
    
    final void resetPage() {
        focusLayout.setAttachedState(false);
        if (pageView != null) {
            pageView.clearItems(true);
        }
    }
    
    // targetF is reused as scratch rect while scanning the focusables
    private boolean focusNearest(int direction, View source, Rect targetF) {
        int guideX;
        // Only left and right are handled; other directions return false, so arrowScroll falls
        // back to the framework.
        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            if (direction == View.FOCUS_LEFT) {
                // The guide point sits 50 px past the source edge in the direction of travel, at
                // the source's vertical centre; a source spanning x 100 to 300 moving right gives
                // guideX 350.
                guideX = targetF.left - 50;
            } else {
                guideX = targetF.right + 50;
            }
            
            // maximum shortest distance between two rectangles
            int shortest = Integer.MAX_VALUE;
            final int centerY = targetF.centerY();
            
            View shortestChild = null;
            Rect shortestChildF = bestRect;
            shortestChildF.setEmpty();
            for (View focusable : getFocusables(direction)) {
                if (focusable == source || focusable == this) continue;
                
                // targetF is overwritten here with each candidate's rectangle, which is why
                // centerY and guideX are taken before the loop.
                focusable.getDrawingRect(targetF);
                offsetDescendantRectToMyCoords(focusable, targetF);
                
                // A candidate that covers the guide point wins at once, and the remaining
                // candidates are not checked.
                if (targetF.contains(guideX, centerY)) {
                    scrollBySmooth(computeScrollDeltaToGetChildRectOnScreen(targetF));
                    return focusable.requestFocus(direction);
                }
                
                int dm = targetF.centerY() - centerY;
                int dE = direction == View.FOCUS_LEFT ? targetF.right : targetF.left;
                int dX = dE - guideX;
                // Distance from the guide point to the candidate's near edge (its right edge when
                // moving left, its left edge when moving right) combined with the gap between
                // vertical centres; dX 30 and dm 40 give 50.
                int tmpS = (int) Math.sqrt(Math.pow(dX, 2) + Math.pow(dm, 2));
                if (tmpS < shortest) {
                    shortest = tmpS;
                    shortestChild = focusable;
                    shortestChildF.set(targetF);
                }
            }
            // The nearest candidate is accepted only if it reaches past the guide point in the
            // direction of travel, so views behind the source are not chosen.
            if (shortestChild != null && shortestChild != source && ((direction == View.FOCUS_LEFT && shortestChildF.left < guideX) || (direction == View.FOCUS_RIGHT && shortestChildF.right > guideX))) {
                scrollBySmooth(computeScrollDeltaToGetChildRectOnScreen(shortestChildF));
                return shortestChild.requestFocus(direction);
            }
            return false;
        }
        return false;
    }
    
    private void scrollBySmooth(int offset) {
        if (offset == 0) return;
        if (isSmoothScrollingEnabled()) {
            smoothScrollBy(offset, 0);
        } else {
            scrollBy(offset, 0);
        }
    }
    
    private PageView createPageView(Class<? extends PageView> viewClazz) {
        try {
            // Page view classes need a public constructor that takes only a Context. Any
            // reflection failure is printed and a plain PageView is returned instead.
            Constructor<? extends PageView> constructor = viewClazz.getConstructor(Context.class);
            return constructor.newInstance(getContext());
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
        return new PageView(getContext());
    }
}
