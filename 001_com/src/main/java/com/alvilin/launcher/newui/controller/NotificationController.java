package com.alvilin.launcher.newui.controller;

import com.alvilin.common.notification.NotificationDispatcher;
import com.alvilin.common.notification.NotificationListener;

/**
 * A tile's subscription to the backend's notifications: register adds its listener for one
 * action (a sticky notice already posted is delivered at once), release removes it.
 */
public class NotificationController {
    private String action;
    private NotificationListener listener;

    public void register(String action, NotificationListener listener) {
        release();
        this.action = action;
        this.listener = listener;
        NotificationDispatcher.addListener(action, listener);
    }

    public void release() {
        if (listener != null) {
            NotificationDispatcher.removeListener(action, listener);
            listener = null;
        }
    }
}
