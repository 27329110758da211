/*
 * Reports any scan event to the event controller with a fixed message, ignoring the event's
 * arguments.
 */
package com.alvilin.launcher.login;

import io.socket.emitter.Emitter;

class ScanListener implements Emitter.Listener {
    final QrCodeSocketEventController controller;

    ScanListener(QrCodeSocketEventController controller) {
        this.controller = controller;
    }

    @Override
    public void call(Object... args) {
        controller.onScanned("扫码成功");
    }
}
