/*
 * Reacts to the socket's hello event by telling the event controller that the hello failed.
 */
package com.alvilin.launcher.login;

import io.socket.emitter.Emitter;

class HelloListener implements Emitter.Listener {
    final QrCodeSocketEventController controller;

    HelloListener(QrCodeSocketEventController controller) {
        this.controller = controller;
    }

    @Override
    public void call(Object... args) {
        // An empty hello reply does nothing; any argument at all is reported as a failure.
        if (controller.isEmptyArgs(args)) {
        } else {
            controller.onHelloFailed();
        }
    }
}
