/*
 * Turns socket events of the login QR flow into handler message codes on QRCodeLoginController.
 * Unlike the pay listeners, it has no pay or delivery events, re-requests the QR code right after
 * a connection failure, and asks for a reconnect rather than an error view when reconnecting
 * fails.
 */
package com.alvilin.launcher.login;

import org.json.JSONObject;

class QRCodeLoginSocketHandler extends LoginSocketEventController {
    final QRCodeLoginController controller;

    QRCodeLoginSocketHandler(QRCodeLoginController controller) {
        this.controller = controller;
    }

    @Override
    public void onGetQrCodeResult(JSONObject obj) {
        controller.sendMessage(1, obj);
    }

    @Override
    public void onLoginSuccess(JSONObject data) {
        controller.sendMessage(5, data);
    }

    @Override
    public void onScanned(String userId) {
        controller.sendMessage(2, userId);
    }

    /**
     * Posts loading first, then emits "getQrCode" again with freshly built params on the same
     * socket controller.
     */
    @Override
    public void onConnectFailed() {
        controller.sendMessage(3, null);
        if (controller.loginSocketEventController != null) {
            controller.loginSocketEventController.emit("getQrCode", controller.buildParams());
        }
    }

    /**
     * Code 9 makes the handler call startReconnect2 instead of showing the error view.
     */
    @Override
    public void onReconnectFailed() {
        controller.sendMessage(9, null);
    }

    @Override
    public void onHelloFailed() {
        controller.sendMessage(10, null);
    }
}
