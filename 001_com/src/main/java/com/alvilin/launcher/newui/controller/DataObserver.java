package com.alvilin.launcher.newui.controller;

/**
 * Told by PreLoadController when a new layout id arrives, so URLs built for the old one are dropped.
 */
public interface DataObserver {
    void clearUrls(String layoutId);
}
