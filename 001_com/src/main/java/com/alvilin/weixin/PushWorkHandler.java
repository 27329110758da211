/*
 * Handler on the push work Looper that reconnects the push connection on message 24578, only when
 * both the connection and its listener exist.
 */
package com.alvilin.weixin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PushWorkHandler extends Handler {
    final WeixinManager manager;

    PushWorkHandler(WeixinManager m, Looper l) {
        super(l);
        manager = m;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 24578: {
                if (manager.pushConnection != null && manager.pushConnection.getListener() != null) {
                    // connect runs its receive loop until the handle is freed, so this handler's
                    // thread stays blocked for the whole connection.
                    manager.pushConnection.connect(manager.backendService);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
