package com.alvilin.livevideo.util;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Helpers for moving focus with the remote's direction keys: which keys are direction keys, the
 * focus direction each one means, view ancestry, and a view's edges within an ancestor.
 */
public final class DirectionKeys {

    private DirectionKeys() {
    }

    public static boolean isDirectionKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    /**
     * The View.FOCUS_* direction of a direction key; -1 for any other key.
     */
    public static int toFocusDirection(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
            default:
                return -1;
        }
    }

    /**
     * True when view lies somewhere inside parent (not parent itself).
     */
    public static boolean isChildOf(View view, View parent) {
        if (view == null || parent == null) {
            return false;
        }
        ViewParent p = view.getParent();
        while (p != null) {
            if (p == parent) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    /**
     * True when view is ancestor itself or lies inside it.
     */
    public static boolean isDescendant(View view, View ancestor) {
        return view != null && ancestor != null && (view == ancestor || isChildOf(view, ancestor));
    }

    public static int getTopIn(View view, View ancestor) {
        return boundsIn(view, ancestor).top;
    }

    public static int getBottomIn(View view, View ancestor) {
        return boundsIn(view, ancestor).bottom;
    }

    public static int getLeftIn(View view, View ancestor) {
        return boundsIn(view, ancestor).left;
    }

    public static int getRightIn(View view, View ancestor) {
        return boundsIn(view, ancestor).right;
    }

    /**
     * The view's bounds in the ancestor's coordinates; the view's own bounds when it is not
     * inside the ancestor.
     */
    private static Rect boundsIn(View view, View ancestor) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        if (ancestor instanceof ViewGroup && isChildOf(view, ancestor)) {
            ((ViewGroup) ancestor).offsetDescendantRectToMyCoords(view, rect);
        }
        return rect;
    }
}
