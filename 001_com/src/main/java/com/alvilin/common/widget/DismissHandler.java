/*
 * Closes the tip popup of its TipPopupManager when message 0 arrives, reading the manager's
 * popupWindow field directly.
 */
package com.alvilin.common.widget;

import android.os.Handler;
import android.os.Message;

/**
 * <p>类描述：description: 收到消息0时关闭提示弹窗</p> 
 */

class DismissHandler extends Handler {

    final TipPopupManager owner;

    DismissHandler(TipPopupManager owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        final int what = msg.what;
        if (0 == what) {
            // Drops any other queued 0 messages, so one dismissal covers all pending ones; an
            // error from dismiss is printed, not thrown.
            this.removeMessages(0);
            try {
                if (null != owner.popupWindow && owner.popupWindow.isShowing()) {
                    owner.popupWindow.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
