/*
 * Handles the socket's connect error event by retrying the connection on the shared controller a
 * limited number of times.
 */
package com.alvilin.launcher.login;

import io.socket.emitter.Emitter;

class ConnectErrorListener implements Emitter.Listener {
    final QrCodeSocketController controller;

    ConnectErrorListener(QrCodeSocketController controller) {
        this.controller = controller;
    }

    @Override
    public void call(Object... args) {
        // Retries while the count is 0 or 1, so two reconnects run; the third error resets the
        // count and reports failure.
        if (controller.reconnectCount < 2) {
            controller.reconnectCount++;
            controller.socket.connect();
        } else {
            controller.reconnectCount = 0;
            controller.onReconnectFailed();
        }
    }
}
