/*
 * Forwards the socket's getQrCode reply to the event controller, passing the first argument as a
 * JSON object.
 */
package com.alvilin.launcher.login;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

class GetQrCodeListener implements Emitter.Listener {
    final QrCodeSocketEventController controller;

    GetQrCodeListener(QrCodeSocketEventController controller) {
        this.controller = controller;
    }

    @Override
    public void call(Object... args) {
        // With no arguments the controller gets null; otherwise args[0] is cast, which throws if
        // the payload is not a JSONObject.
        if (controller.isEmptyArgs(args)) {
            controller.onGetQrCodeResult((JSONObject) null);
        } else {
            controller.onGetQrCodeResult((JSONObject) args[0]);
        }
    }
}
