/*
 * Handler on a given looper that drops every message once the manager's checkStopped flag is set;
 * otherwise message 1 calls requestSplash and message 2 passes msg.obj as a List to prepareFiles.
 */
package com.alvilin.backend.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvilin.base.util.LogUtil;

import java.util.List;

class SplashHandler extends Handler {

    final SplashManager manager;

    SplashHandler(SplashManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (manager.checkStopped) {
            LogUtil.d("SplashManager", "handleMessage: work has stopped.");
            return;
        }
        switch (msg.what) {
        case 1:
            manager.requestSplash();
            break;
        case 2:
            SplashManager.prepareFiles(manager, (List) msg.obj);
            break;
        }
    }
}
