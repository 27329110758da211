/*
 * When system UI shows (any visibility value other than exactly HIDE_NAVIGATION) and there is no
 * main view or it is landscape, the activity's UI message 13 is sent after its hide delay.
 */
package com.alvilin.livetv;

import android.view.View;

class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    final TvUiActivity activity;

    UiVisibilityListener(TvUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        boolean visible = visibility != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (visible && (activity.mMainView == null || activity.mMainView.isLandscape())) {
            activity.sendEmptyUiMessage(13, activity.mHideDelayDuration);
        }
    }
}
