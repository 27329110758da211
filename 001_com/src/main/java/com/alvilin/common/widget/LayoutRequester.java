package com.alvilin.common.widget;

/**
 * Requests a new layout of the list view.
 */
class LayoutRequester implements Runnable {
    final HorizontalListView listView;

    LayoutRequester(HorizontalListView listView) {
        this.listView = listView;
    }

    /**
     * Wraps requestLayout in a Runnable so the request can be queued and run later.
     */
    public void run() {
        listView.requestLayout();
    }
}
