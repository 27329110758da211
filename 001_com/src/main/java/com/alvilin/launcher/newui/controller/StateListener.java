package com.alvilin.launcher.newui.controller;

/**
 * Receives the activity tip that PreLoadController fetches.
 */
public interface StateListener {
    void onListenerEvent(String message);
}
