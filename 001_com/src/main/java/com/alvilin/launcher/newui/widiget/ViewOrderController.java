package com.alvilin.launcher.newui.widiget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a template's focused cell last, over its neighbours, without reordering the children
 * (which would move focus): the cell brought to front is remembered and getDrawingOrder puts it at
 * the end of the drawing order.
 */
public class ViewOrderController {
    private final ViewGroup parent;
    private View front;

    public ViewOrderController(ViewGroup parent) {
        this.parent = parent;
    }

    public void bringChildToFront(ViewGroup parent, View child) {
        front = child;
        parent.invalidate();
    }

    public int getDrawingOrder(int childCount, int i) {
        int index = front == null ? -1 : parent.indexOfChild(front);
        if (index < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return index;
        }
        return i >= index ? i + 1 : i;
    }
}
