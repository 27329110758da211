package com.alvilin.analytics;

import com.alvilin.base.util.LogUtil;

import java.util.Map;

/**
 * Named user events (e.g. "home_page_enter"). Each event is written to the log with its
 * parameters; params may be null.
 */
public final class EventTracker {

    private static final String TAG = "EventTracker";

    private static final class InstanceHolder {
        static final EventTracker INSTANCE = new EventTracker();
    }

    public static EventTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private EventTracker() {
    }

    public void onEvent(String name, Map<String, String> params) {
        if (name != null) {
            LogUtil.d(TAG, "event: " + name + (params != null ? " " + params : ""));
        }
    }
}
