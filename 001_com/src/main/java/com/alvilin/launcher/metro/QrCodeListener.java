package com.alvilin.launcher.metro;

import org.json.JSONObject;

/**
 * 生成二维码回调
 *
 */
final class QrCodeListener implements com.a.a.a.a_2.a_3 {

    final QrSocketController owner;
    
    QrCodeListener(QrSocketController instance) {
        owner = instance;
    }
    
    /**
     * An empty reply is passed on as null, which the handler shows as a QR code error.
     */
    @Override
    public final void a(Object... args) {
        if (QrSocketController.isEmptyArgs(args)) {
            owner.onQrCodeReceived(null);
        } else {
            owner.onQrCodeReceived((JSONObject) args[0]);
        }
    }

}
