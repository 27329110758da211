/*
 * Static helpers for D-pad focus handling. They recognise direction keys, map them to View focus
 * directions, and decide whether a candidate view lies in the same row or column as the focused
 * view. Positions are measured relative to a shared root by summing offsets up the parent chain.
 */
package com.alvilin.livevideo.core;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

public final class FocusUtil {
    public static boolean isDirectionKey(int keyCode) {
    	return keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    public static int keyToDirection(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
        }
        // Any key that is not a D-pad direction yields -1.
        return -1;
    }

    /**
     * Adds the view's top to each ancestor's top until it reaches parent, so parent must be an
     * ancestor of view. Example: a view at top 10 inside a child at top 40 of parent gives 50.
     */
    public static int getOffsetTop(View view, View parent) {
        if (view.getParent() == parent) {
            return view.getTop();
        } else {
            return view.getTop() + getOffsetTop((View)view.getParent(), parent);
        }
    }

    private static int getBottomEdge(View view, View parent) {
        return getOffsetTop(view, parent) + view.getHeight();
    }

    private static int getOffsetLeft(View view, View parent) {
        if (view.getParent() == parent) {
            return view.getLeft();
        } else {
            return view.getLeft() + getOffsetLeft((View)view.getParent(), parent);
        }
    }

    private static int getRightEdge(View view, View parent) {
        return getOffsetLeft(view, parent) + view.getWidth();
    }

    /**
     * The spans must overlap strictly. A candidate spanning 100 to 150 and a focused view spanning
     * 140 to 200 overlap, since 150 > 140 and 100 < 200, but edges that only touch do not count.
     * For left and right, && binds tighter than ||, so siblings in the same AdapterView or
     * RecyclerView also qualify regardless of position.
     */
    public static boolean isFocusCandidate(View focused, View candidate, View root, int direction) {
        switch (direction) {
            case View.FOCUS_RIGHT:
            case View.FOCUS_LEFT:
                // In the same row
                return (getBottomEdge(candidate, root) > getOffsetTop(focused, root))
                        && (getOffsetTop(candidate, root) < getBottomEdge(focused, root))
                        // or items of the same AdapterView / RecyclerView
                        || isAdapterViewXNearItem(focused, candidate);
            case View.FOCUS_DOWN:
            case View.FOCUS_UP:
                // In the same column.
                return (getRightEdge(candidate, root) > getOffsetLeft(focused, root))
                        && (getOffsetLeft(candidate, root) < getRightEdge(focused, root));
        }
        return false;
    }

    private static boolean isAdapterViewXNearItem(View focus_view, View target_view) {
        // True only when both views share the same parent and that parent is an AdapterView or
        // RecyclerView.
        if (focus_view == null || target_view == null) {
            return false;
        } else if (!isAdapterXView(focus_view.getParent())) {
            return false;
        } else if (!isAdapterXView(target_view.getParent())) {
            return false;
        } else if (focus_view.getParent() != target_view.getParent()) {
            return false;
        }
        return true;
    }

    private static boolean isAdapterXView(ViewParent viewParent) {
        return viewParent instanceof AdapterView<?> || viewParent instanceof RecyclerView;
    }

    public static boolean isDescendantOf(View view, ViewGroup parent) {
        if (view == null) {
            return false;
        }
        ViewParent p = view.getParent();
        // Walks up the parent chain and returns false once a parent is not a View, as happens at
        // the top of the hierarchy.
        return
                p == parent || (p instanceof View && isDescendantOf((View) p, parent));
    }
}
