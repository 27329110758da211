/*
 * Handles a click on the eye-protect control. It asks the backend service for the current state,
 * records a click statistic, and shows the UI for the opposite state.
 */
package com.alvilin.launcher.newui;

import android.view.View;

import com.alvilin.datacenter.statistic.custom.EyeProtectStatistics;

class EyeProtectClickListener implements View.OnClickListener {

    final NewUiMainActivity activity;

    EyeProtectClickListener(NewUiMainActivity newUiMainActivity) {
        super();
        activity = newUiMainActivity;
    }

    @Override
    public void onClick(View view) {
        boolean enabled = false;
        try {
            if (activity.mBackendService != null) {
                enabled = activity.mBackendService.isEyeProtectEnabled();
                EyeProtectStatistics.statClickTimes(activity.mBackendService);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // If the service is null or throws, enabled stays false, so the enable UI is shown.
        if (enabled) {
            activity.showEyeProtectDisableUI();
        } else {
            activity.showEyeProtectEnableUI();
        }
    }

}
