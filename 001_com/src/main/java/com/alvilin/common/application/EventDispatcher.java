package com.alvilin.common.application;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands numbered app events to EventBus subscribers as an {@link AppEvent}: 1000 the web page
 * unlocked its lock, 1001 the eye-protect page unlocked.
 */
public class EventDispatcher {

    public void dispatch(int what, Object data) {
        EventBus.getDefault().post(new AppEvent(what, data));
    }

    public static class AppEvent {
        public final int what;
        public final Object data;

        AppEvent(int what, Object data) {
            this.what = what;
            this.data = data;
        }
    }
}
