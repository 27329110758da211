/*
 * Runs on the toast's handler and reads and writes the toast's package-private scroll fields
 * directly. WeixinScrollToast.show posts the first one after it has started the scroller and run
 * one step inline.
 */
package com.alvilin.common.widget;

/**
 * One scroll step for WeixinScrollToast. It reposts itself until the scroller finishes, then
 * dismisses the popup unless pinned and lets the shared toast go.
 */
final class ScrollTask implements Runnable {
    final WeixinScrollToast scrollToast;

    ScrollTask(WeixinScrollToast scrollToast) {
        this.scrollToast = scrollToast;
    }

    @Override
    public final void run() {
        // Stops without reposting when either the handler or the content view is gone.
        if (scrollToast.handler != null && scrollToast.contentView != null) {
            // Both sizes at 0 mean the content has not been measured yet, so it reads them and
            // starts X at the anchor's right edge.
            if (scrollToast.contentWidth == 0 && scrollToast.contentHeight == 0) {
                //get width/height from contentView
                scrollToast.contentWidth = scrollToast.contentView.getWidth();
                scrollToast.contentHeight = scrollToast.contentView.getHeight();
                scrollToast.currentX = scrollToast.anchorView.getWidth();
                scrollToast.contentTop = scrollToast.contentView.getTop();
            } else {
                // Steps X down by one and turns 0 into -1. While the scroller is running, its own
                // X replaces this value below.
                if (scrollToast.currentX != 0) {
                    scrollToast.currentX -= 1;
                }
                if (scrollToast.currentX == 0) {
                    scrollToast.currentX = -1;
                }
            }

            // Moves the content by calling layout directly at the scroller's X, keeping its top
            // and size, without asking for a new layout pass.
            if (scrollToast.scroller.computeScrollOffset()) {
                scrollToast.currentX = scrollToast.scroller.getCurrX();
                scrollToast.contentView.layout((int) scrollToast.currentX, scrollToast.contentTop,
                        (int) (scrollToast.currentX + scrollToast.contentWidth), scrollToast.contentTop + scrollToast.contentHeight);
            }
            // The shared instance is cleared only if it is still this toast, so a toast built
            // since is kept. Until the scroll finishes, the task reposts itself at once and runs
            // back to back on the handler.
            if (scrollToast.scroller.isFinished()) {
                if (!scrollToast.pinned && scrollToast.popupWindow != null) {
                    scrollToast.popupWindow.dismiss();
                    if (WeixinScrollToast.instance == scrollToast) {
                        WeixinScrollToast.instance = null;
                    }
                }
            }else{
                //recursive
                scrollToast.handler.post(this);
            }
        }
    }
}
