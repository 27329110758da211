/*
 * Remembers, per container view and direction, which view focus last came from, so pressing the
 * reverse direction can return to it. remember stores the view under the parent and the opposite
 * direction, recall looks up a view and direction, and clear drops every entry.
 */
package com.alvilin.livevideo.core;

import android.annotation.SuppressLint;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class FocusMemory {
    private final Map<Integer, View> viewsByKey;

    @SuppressLint("UseSparseArrays")
    public FocusMemory() {
        this.viewsByKey = new HashMap<Integer, View>();
    }

    public final void remember(View view, int direction, View parent) {
        if (view == null) {
            return;
        }
        if (parent == null) {
            return;
        }
        Map<Integer, View> map = this.viewsByKey;
        int rememberDirection = -1;
        // The direction is inverted: leaving view to the right into parent stores it under parent
        // and FOCUS_LEFT, which recall(parent, FOCUS_LEFT) later finds. Any other direction is
        // stored under -1.
        switch (direction) {
            case View.FOCUS_RIGHT:
                rememberDirection = View.FOCUS_LEFT;
                break;
            case View.FOCUS_LEFT:
                rememberDirection = View.FOCUS_RIGHT;
                break;
            case View.FOCUS_DOWN:
                rememberDirection = View.FOCUS_UP;
                break;
            case View.FOCUS_UP:
                rememberDirection = View.FOCUS_DOWN;
                break;
        }
        map.put(keyFor(parent, rememberDirection), view);
    }

    public final View recall(View view, int direction) {
        if (view != null) {
            return this.viewsByKey.get(keyFor(view, direction));
        }
        return null;
    }

    public final void clear() {
        this.viewsByKey.clear();
    }

    private static int keyFor(View view, int direction) {
        // Example: FOCUS_LEFT is 17, so the key is 527 plus the view's hash code.
        return (direction * 31) + view.hashCode();
    }
}
