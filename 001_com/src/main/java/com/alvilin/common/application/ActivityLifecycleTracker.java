package com.alvilin.common.application;

import android.app.Activity;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SystemUtil;

/**
 * Maintains AlvilinApplication.sForeground. Any resume sets it, while pause and stop clear it only
 * once SystemUtil reports the app is no longer in the foreground. Moving between the app's own
 * activities therefore keeps it true.
 */
class ActivityLifecycleTracker extends ActivityLifecycleAdapter {
    final AlvilinApplication app;

    ActivityLifecycleTracker(AlvilinApplication app) {
        this.app = app;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        boolean fore = SystemUtil.isAppForground(app);
        LogUtil.t("AlvilinApplication", "onActivityPaused:" + activity + ". is app foreground flag:" + fore);
        if (!fore) {
            AlvilinApplication.sForeground = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.t("AlvilinApplication", "onActivityResumed:" + activity);
        if (!AlvilinApplication.sForeground) {
            AlvilinApplication.sForeground = true;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean fore = SystemUtil.isAppForground(app);
        LogUtil.t("AlvilinApplication", "onActivityStopped:" + activity + ". is app foreground flag:" + fore);
        if (AlvilinApplication.sForeground && !fore) {
            AlvilinApplication.sForeground = false;
        }
    }
}
