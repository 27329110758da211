/*
 * Delivers the getQrCode reply to onQrCodeReceived: the first argument cast to JSONObject, or null
 * when the reply has no arguments.
 */
package com.alvilin.launcher.metro;

import org.json.JSONObject;

/**
 * 生成二维码回调
 *
 */
final class QrCodeListener implements io.socket.emitter.Emitter.Listener {

    final QrSocketController owner;
    
    QrCodeListener(QrSocketController instance) {
        owner = instance;
    }
    
    @Override
    public final void call(Object... args) {
        if (QrSocketController.isEmptyArgs(args)) {
            owner.onQrCodeReceived(null);
        } else {
            owner.onQrCodeReceived((JSONObject) args[0]);
        }
    }

}
