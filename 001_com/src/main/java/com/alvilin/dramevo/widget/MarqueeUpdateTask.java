package com.alvilin.dramevo.widget;

/**
 * Posted by ZoneLabelListView.postUpdateMarquee to refresh the rows' marquee and colours once the
 * list has laid out.
 */
final class MarqueeUpdateTask implements Runnable {
    private final ZoneLabelListView listView;

    MarqueeUpdateTask(ZoneLabelListView listView) {
        this.listView = listView;
    }

    @Override
    public void run() {
        listView.updateMarquee();
    }
}
