/*
 * Parses a preload tab response into the controller's tabData and reports the outcome through its
 * handlers. A parse error, empty data or transport failure sends message 2 to workHandler. Usable
 * data is filtered, the controller is disabled, and message 1 carrying tabData goes to
 * mainHandler.
 */
package com.alvilin.launcher.newui.controller;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.alvilin.base.util.LogUtil;
import com.alvilin.launcher.newui.HttpUtil.HttpClient.HttpCallback;

import java.lang.reflect.Type;

/**
 * pre data callback.
 */
class PreLoadTabCallback implements HttpCallback {
    final PreLoadController controller;

    PreLoadTabCallback(PreLoadController controller1) {
        controller = controller1;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.d("PreLoadController", "getTabData: " + response);
        Gson gson = new Gson();
        Type type = new TabResponseType(this).getType();
        try {
            // tabData is assigned before the emptiness check, so the controller keeps even an
            // empty result. If parsing throws, the previous value stays.
            controller.tabData = gson.fromJson(response, type);
        } catch (JsonParseException e) {
            controller.workHandler.sendEmptyMessage(2);
            return;
        }
        if (controller.isTabDataEmpty(controller.tabData)) {
            controller.workHandler.sendEmptyMessage(2);
        } else {
            controller.filterTabs(controller.tabData);
            controller.setEnabled(false);
            // The message targets mainHandler, so tabData is delivered on that handler's looper
            // thread.
            Message.obtain(controller.mainHandler, 1, controller.tabData).sendToTarget();
        }
    }

    @Override
    public void onFailure(String error) {
        controller.workHandler.sendEmptyMessage(2);
    }
}
