/*
 * Runs VideoManager.checkVideoUpdate on its looper for message 1 and ignores any other code.
 */
package com.alvilin.backend.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CheckUpdateHandler extends Handler {

    final VideoManager manager;

    CheckUpdateHandler(VideoManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                manager.checkVideoUpdate();
                break;
        }
    }
}
