package com.alvilin.pluginservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs PluginController's steps on its thread: 1 requests the clean config, 2 handles the config
 * received, 3 runs the clean plug-in, 4 checks for plug-in updates.
 */
class PluginControllerHandler extends Handler {

    final PluginController controller;

    PluginControllerHandler(PluginController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                PluginController.requestCleanConfig(controller);
                break;
            case 2:
                controller.processCleanConfig();
                break;
            case 3:
                controller.cleanOutdatedPlugin();
                break;
            case 4:
                controller.checkPluginUpdate();
                break;
        }
    }
}
