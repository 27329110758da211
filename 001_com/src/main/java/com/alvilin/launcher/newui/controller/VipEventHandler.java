package com.alvilin.launcher.newui.controller;

/**
 * A VipChargeController listener that shows the activity tip.
 */
public interface VipEventHandler {
    void onListenerEvent(String message);
}
