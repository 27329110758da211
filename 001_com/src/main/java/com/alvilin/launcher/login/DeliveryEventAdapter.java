/*
 * Bridges the socket's "delivery" event to PayListenerBase.onDelivery, casting the first argument
 * to a JSONObject and dropping calls the controller judges to have empty arguments.
 */
package com.alvilin.launcher.login;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

class DeliveryEventAdapter implements Emitter.Listener {
    final PayListenerBase controller;

    DeliveryEventAdapter(PayListenerBase controller) {
        this.controller = controller;
    }

    @Override
    public void call(Object... args) {
        if (controller.isEmptyArgs(args)) {
            return;
        }
        controller.onDelivery((JSONObject) args[0]);
    }
}
