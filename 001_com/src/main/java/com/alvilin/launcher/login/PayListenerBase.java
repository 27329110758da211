/*
 * Adds "pay" and "delivery" socket listeners on top of the login listener, routing them to
 * onPaySuccess and onDelivery, which subclasses override. Registration and removal follow the
 * parent's calls, so one register or unregister covers the error, login, pay and delivery events
 * together.
 */
package com.alvilin.launcher.login;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

public class PayListenerBase extends LoginSocketEventController {
    private Emitter.Listener payListener;
    private Emitter.Listener deliveryListener;

    public void onPaySuccess() {
        // Implemented by subclasses.
    }

    @Override
    public void registerErrorListener() {
        super.registerErrorListener();
        // Each listener is created once and kept, so unregisterErrorListener can pass off() the
        // same instance that on() registered.
        if (socket != null) {
            if (payListener == null) {
                payListener = new PayEventAdapter(this);
            }
            Emitter.Listener payListener2 = payListener;
            Emitter emitter = socket;
            if (emitter != null) {
                emitter.on("pay", payListener2);
            }
        }
        if (socket != null) {
            if (deliveryListener == null) {
                deliveryListener = new DeliveryEventAdapter(this);
            }
            Emitter.Listener deliveryListener2 = deliveryListener;
            Emitter emitter2 = socket;
            if (emitter2 != null) {
                emitter2.on("delivery", deliveryListener2);
            }
        }
    }

    public void onDelivery(JSONObject obj) {
        // Implemented by subclasses.
    }

    @Override
    public void unregisterErrorListener() {
        // Parent listeners are removed first, mirroring registration order; each event is skipped
        // when its listener was never created.
        super.unregisterErrorListener();
        Emitter.Listener payListener2 = payListener;
        Emitter emitter = socket;
        if (emitter != null && payListener2 != null) {
            emitter.off("pay", payListener2);
        }
        Emitter.Listener deliveryListener2 = deliveryListener;
        Emitter emitter2 = socket;
        if (emitter2 != null && deliveryListener2 != null) {
            emitter2.off("delivery", deliveryListener2);
        }
    }
}
