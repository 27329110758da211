/*
 * Helpers for D-pad focus handling: recognizing direction keys, mapping them to View focus
 * directions, and deciding whether a candidate view lies in the row or column of the current view
 * by comparing their bounds in a shared ancestor's coordinates.
 */
package com.alvilin.livevideo.focus;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

public final class FocusUtil {
    public static boolean isDirectionKey(int keyCode) {
        return (keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    /**
     * Returns -1 for any key that is not a D-pad direction.
     */
    public static int toFocusSearchDirection(int keyCode) {
        int direction = -1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = View.FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = View.FOCUS_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = View.FOCUS_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = View.FOCUS_RIGHT;
                break;
            default:
                break;
        }
        return direction;
    }

    /**
     * Sums getTop up the parent chain until the parent is ancestor, so ancestor must be on child's
     * chain of parents.
     */
    public static int getTopOffset(View child, View ancestor) {
        if (child.getParent() != ancestor) {
            return child.getTop() + getTopOffset((View) child.getParent(), ancestor);
        }

        return child.getTop();
    }

    private static int getBottom(View child, View ancestor) {
        return getTopOffset(child, ancestor) + child.getHeight();
    }

    private static int getLeftOffset(View child, View ancestor) {
        if (child.getParent() != ancestor) {
            return child.getLeft() + getLeftOffset((View) child.getParent(), ancestor);
        }

        return child.getLeft();
    }

    private static int getRight(View child, View ancestor) {
        return getLeftOffset(child, ancestor) + child.getWidth();
    }

    /**
     * For left and right the vertical spans must overlap strictly, so views that only touch at an
     * edge do not count, and views sharing one AdapterView or RecyclerView parent are also
     * accepted. Up and down need strict horizontal overlap. Example: current spanning 100 to 150
     * and next spanning 140 to 200 overlap, while a next view starting at 150 does not. Any other
     * direction returns false.
     */
    public static boolean isInDirection(View current, View next, View ancestor,
            int direction) {
        boolean shouldTackle = false;
        switch (direction) {
            case View.FOCUS_LEFT:
            case View.FOCUS_RIGHT:
                shouldTackle = (getBottom(next, ancestor) > getTopOffset(current, ancestor))
                        && (getTopOffset(next, ancestor) < getBottom(current, ancestor));
                if (!shouldTackle) {
                    shouldTackle = inSamePagableParent(current, next);
                }
                break;
            case View.FOCUS_UP:
            case View.FOCUS_DOWN:
                shouldTackle = (getRight(next, ancestor) > getLeftOffset(current, ancestor))
                        && (getLeftOffset(next, ancestor) < getRight(current, ancestor));
            default:
        }
        return shouldTackle;
    }

    // Both views are children of the same list or recycler view.
    private static boolean inSamePagableParent(View view, View other) {
        boolean pagable = false;
        if (view != null && other != null) {
            ViewParent parent = view.getParent();
            pagable = parent == other.getParent()
                    && (parent instanceof AdapterView
                    || parent instanceof RecyclerView);
        }
        return pagable;
    }

    /**
     * Walks up the parents until one is parent or the chain reaches a non-View parent; a null
     * descendant gives false.
     */
    public static boolean isDescendantOf(View descendant, ViewGroup
            parent) {
        if (descendant == null) {
            return false;
        }
        ViewParent parentView = descendant.getParent();
        return (parentView == parent)
                || (parentView instanceof View
                && isDescendantOf((View) parentView, parent));
    }
}
