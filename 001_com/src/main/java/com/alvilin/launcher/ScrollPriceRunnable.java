/*
 * Scrolls the price list to a position, first giving the list focus when neither it nor the menu
 * holds focus.
 */
package com.alvilin.launcher;

class ScrollPriceRunnable implements Runnable {
    final VipWebViewActivity activity;
    final int position;

    ScrollPriceRunnable(VipWebViewActivity _activity, int _position) {
        super();
        activity = _activity;
        position = _position;
    }

    @Override
    public void run() {
        // if do not have focus, force request focus
        if (!activity.mPriceRecyclerView.hasFocus()
                && !activity.mMenuViewGroup.hasFocus()) {
            activity.mPriceRecyclerView.requestFocus();
        }
        // Checked again because requestFocus can fail; when the menu keeps focus nothing scrolls.
        if (activity.mPriceRecyclerView.hasFocus()) {
            activity.mPriceRecyclerView.scrollToPosition(position);
        }
    }
}
