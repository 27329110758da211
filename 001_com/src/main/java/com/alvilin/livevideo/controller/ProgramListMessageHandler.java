/*
 * Runs on the given looper and turns two message codes into controller calls. Code 257 carries an
 * Integer in obj and triggers requestRecommendPrograms; code 258 reports a label-load timeout.
 */
package com.alvilin.livevideo.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class ProgramListMessageHandler extends Handler {
    private static final int MSG_LOAD_PROGRAMS_BY_LABEL = 257;
    private static final int MSG_LOAD_LABEL_TIMEOUT = 258;

    final ProgramListController controller;

    ProgramListMessageHandler(ProgramListController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_PROGRAMS_BY_LABEL: {
                // A wrong obj type or a failing request is caught here, so one bad message does
                // not escape handleMessage.
                try {
                    controller.requestRecommendPrograms((Integer) msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case MSG_LOAD_LABEL_TIMEOUT: {
                Log.d("ProgramListController", "the load label time out msg is received!");
                // A label-load timeout is reported as a label (type 4) error.
                controller.notifyResponseError(4);
                break;
            }
            default:
                break;
        }
    }
}
