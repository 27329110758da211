/*
 * Wraps a download request for one app item as a Runnable so it can be posted or scheduled; run
 * starts the download for the item's id, with the activity as context.
 */
package com.alvilin.launcher.newui;

import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.launcher.appdownload.AppBindUtil;

class AppLaunchRunnable implements Runnable {

    final AppItemInfo appInfo;

    final NewUiMainActivity activity;

    AppLaunchRunnable(NewUiMainActivity.BackendCallback backendCallback, NewUiMainActivity newUiMainActivity,
            AppItemInfo appItemInfo) {
        super();
        activity = newUiMainActivity;
        appInfo = appItemInfo;
    }

    @Override
    public void run() {
        AppBindUtil.startDownload(activity, appInfo.id);
    }

}
