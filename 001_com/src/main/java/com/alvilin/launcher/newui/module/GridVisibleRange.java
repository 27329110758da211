package com.alvilin.launcher.newui.module;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter positions of the first and last rows of a leanback grid that are on screen; -1 when
 * none is.
 */
public final class GridVisibleRange {
    private GridVisibleRange() {
    }

    public static int first(RecyclerView grid) {
        int first = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            int pos = visiblePosition(grid, grid.getChildAt(i));
            if (pos >= 0 && (first == -1 || pos < first)) {
                first = pos;
            }
        }
        return first;
    }

    public static int last(RecyclerView grid) {
        int last = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            last = Math.max(last, visiblePosition(grid, grid.getChildAt(i)));
        }
        return last;
    }

    private static int visiblePosition(RecyclerView grid, View child) {
        boolean visible = child.getBottom() > 0 && child.getTop() < grid.getHeight()
                && child.getRight() > 0 && child.getLeft() < grid.getWidth();
        return visible ? grid.getChildAdapterPosition(child) : -1;
    }
}
