/*
 * Callback notified on each scroll offset change and when scrolling ends.
 */
package com.alvilin.common.scroll;

public interface ScrollListener {
    public void onScrollChanged(int l, int t, int oldl, int oldt);
    public void onScrollEnd();
}
