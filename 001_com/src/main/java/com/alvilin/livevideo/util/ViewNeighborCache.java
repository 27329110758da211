package com.alvilin.livevideo.util;

import android.annotation.SuppressLint;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers reverse focus links between views. cacheNeighbor(view, direction, neighbor) stores
 * view under the neighbor and the opposite direction, so getNeighbor(neighbor, opposite) returns
 * view. Example: after focus moves right from A to B, getNeighbor(B, FOCUS_LEFT) returns A. Keys
 * are direction * 31 + hashCode, so a later entry with an equal key replaces an earlier one, and
 * views stay referenced until clear is called.
 */
public class ViewNeighborCache {

    private final Map<Integer, View> cache = new HashMap();

    @SuppressLint("UseSparseArrays")
    public ViewNeighborCache() {
    }

    public void cacheNeighbor(View view, int direction, View neighbor) {
        if (view == null || neighbor == null) {
            return;
        }

        int dir;
        switch (direction) {
            case View.FOCUS_UP:
                dir = View.FOCUS_DOWN;
                break;
            case View.FOCUS_DOWN:
                dir = View.FOCUS_UP;
                break;
            case View.FOCUS_RIGHT:
                dir = View.FOCUS_LEFT;
                break;
            case View.FOCUS_LEFT:
                dir = View.FOCUS_RIGHT;
                break;
            default:
                dir = -1;
        }

        int key = dir * 31 + neighbor.hashCode();
        cache.put(key, view);
    }

    public View getNeighbor(final View view, final int direction) {
        if (view != null) {
            int key = direction * 31 + view.hashCode();
            return cache.get(key);
        } else {
            return null;
        }
    }

    public void clear() {
        cache.clear();
    }

}
