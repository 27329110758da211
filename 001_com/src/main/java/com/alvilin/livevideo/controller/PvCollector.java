package com.alvilin.livevideo.controller;

/**
 * Collects the page views of the items a list shows as it scrolls.
 */
public interface PvCollector {

    void onProgramListChanged2(int start, int count, Object params);

    void onPause(boolean lostFocus);

    void reset();

    void release();
}
