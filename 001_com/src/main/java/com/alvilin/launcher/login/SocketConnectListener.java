/*
 * Maps the socket's connection event to a controller callback: no arguments go to
 * onReconnectFailed, any argument to onConnectFailed.
 */
package com.alvilin.launcher.login;

import io.socket.emitter.Emitter;

class SocketConnectListener implements Emitter.Listener {
    final QrCodeSocketEventController controller;

    SocketConnectListener(QrCodeSocketEventController controller) {
        this.controller = controller;
    }

    @Override
    public void call(Object... args) {
        if (controller.isEmptyArgs(args)) {
            controller.onReconnectFailed();
        } else {
            controller.onConnectFailed();
        }
    }
}
