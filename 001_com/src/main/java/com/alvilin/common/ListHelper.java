package com.alvilin.common;

import android.app.Activity;

import com.alvilin.common.application.ActivityLifecycleAdapter;

/**
 * Tells a list screen when it comes into view (resumed) and goes out of it (paused), so that a
 * load that did not finish while it was away starts again.
 */
public class ListHelper extends ActivityLifecycleAdapter {

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    private final Activity activity;
    private final VisibilityListener listener;

    public ListHelper(Activity activity, VisibilityListener listener) {
        this.activity = activity;
        this.listener = listener;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public void release() {
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity resumed) {
        if (resumed == activity) {
            listener.onVisibilityChanged(true);
        }
    }

    @Override
    public void onActivityPaused(Activity paused) {
        if (paused == activity) {
            listener.onVisibilityChanged(false);
        }
    }
}
