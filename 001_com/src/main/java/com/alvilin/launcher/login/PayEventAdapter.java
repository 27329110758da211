/*
 * Bridges the socket's "pay" event to PayListenerBase.onPaySuccess, ignoring the payload but still
 * skipping calls whose arguments count as empty.
 */
package com.alvilin.launcher.login;

import io.socket.emitter.Emitter;

class PayEventAdapter implements Emitter.Listener {
    final PayListenerBase controller;

    PayEventAdapter(PayListenerBase controller) {
        this.controller = controller;
    }

    @Override
    public void call(Object... args) {
        if (controller.isEmptyArgs(args)) {
            return;
        }
        controller.onPaySuccess();
    }
}
