/*
 * Dismisses the owner's volume popup, if it is showing, when message 0 arrives; other messages are
 * ignored.
 */
package com.alvilin.livetv.widget;

import android.os.Handler;
import android.os.Message;

class DismissHandler extends Handler {
    
    final VolumePopupController owner;

    DismissHandler(VolumePopupController controller) {
        super();
        owner = controller;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                // Drops further queued dismiss messages so this one handles them all.
                removeMessages(0);
                try {
                    if (null != owner.popup && owner.popup.isShowing()) {
                        owner.popup.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
