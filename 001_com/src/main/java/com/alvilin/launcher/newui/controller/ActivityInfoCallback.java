/*
 * Passes the activity-info response body to PreLoadController.handleActivityInfo, which parses it.
 * Network failures are dropped, so no tip is delivered for them.
 */
package com.alvilin.launcher.newui.controller;

import com.alvilin.launcher.newui.HttpUtil;

class ActivityInfoCallback implements HttpUtil.HttpClient.HttpCallback{
    final PreLoadController controller;

    ActivityInfoCallback(PreLoadController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(String data) {
        controller.handleActivityInfo(data);
    }

    @Override
    public void onFailure(String message) {

    }
}
