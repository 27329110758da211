package com.alvilin.livevideo.focus;

import android.annotation.SuppressLint;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the way back. After put(A, RIGHT, B), get(B, LEFT) returns A.
 */
public final class FocusMap {
    private final Map<Integer, View> focusMap;

    @SuppressLint("UseSparseArrays")
    public FocusMap() {
        focusMap = new HashMap<Integer, View>();
    }

    /**
     * put focus map data
     * @param view A view with a fixed a direction focusable view.
     * @param direction the direction of the view can its next to be focusable view.
     * @param nextFocusView the next focusable view from view's direction.
     */
    public void put(View view, int direction, View nextFocusView) {
        // Nothing is recorded when either view is null.
        if (view == null || nextFocusView == null) {
            return;
        }

        // As cursor move, the next focus direction is opposite to the now focusable view's.
        int opDirection = -1;
        // An unrecognized direction keeps -1, and the entry is still stored under that key.
        switch (direction) {
        case View.FOCUS_LEFT:
            opDirection = View.FOCUS_RIGHT;
            break;
        case View.FOCUS_RIGHT:
            opDirection = View.FOCUS_LEFT;
            break;
        case View.FOCUS_UP:
            opDirection = View.FOCUS_DOWN;
            break;
        case View.FOCUS_DOWN:
            opDirection = View.FOCUS_UP;
            break;
        default:
            break;
        }

        // put nex focus view's opposite direction focusable view.
        focusMap.put(key(nextFocusView, opDirection), view);
    }

    public View get(View currentView, int direction) {
        return currentView != null ? focusMap.get(key(currentView, direction)) : null;
    }

    public void clear() {
        focusMap.clear();
    }

    private static int key(View view, int direction) {
        return view.hashCode() + direction * 31;
    }
}
