package com.alvilin.launcher.login;

import a.b.a.a.a_2;

import org.json.JSONObject;

/**
 * Adds "pay" and "delivery" handlers on top of the "login" one. Subclasses override onPaySuccess
 * and onDelivery.
 */
public class PayListenerBase extends LoginSocketEventController {
    private a_2.a_3 payListener;
    private a_2.a_3 deliveryListener;

    public void onPaySuccess() {
        // Implemented by subclasses.
    }

    @Override
    public void registerErrorListener() {
        super.registerErrorListener();
        // Unlike the login adapter, these adapters are created only while a socket exists. They
        // are reused on later calls, so removal gets the same instances.
        if (socket != null) {
            if (payListener == null) {
                payListener = new PayEventAdapter(this);
            }
            a_2.a_3 payListener2 = payListener;
            a_2 emitter = socket;
            if (emitter != null) {
                emitter.b("pay", payListener2);
            }
        }
        if (socket != null) {
            if (deliveryListener == null) {
                deliveryListener = new DeliveryEventAdapter(this);
            }
            a_2.a_3 deliveryListener2 = deliveryListener;
            a_2 emitter2 = socket;
            if (emitter2 != null) {
                emitter2.b("delivery", deliveryListener2);
            }
        }
    }

    public void onDelivery(JSONObject obj) {
        // Implemented by subclasses.
    }

    @Override
    public void unregisterErrorListener() {
        super.unregisterErrorListener();
        a_2.a_3 payListener2 = payListener;
        a_2 emitter = socket;
        // Each removal is skipped if the socket is gone or the adapter was never created.
        if (emitter != null && payListener2 != null) {
            emitter.a("pay", payListener2);
        }
        a_2.a_3 deliveryListener2 = deliveryListener;
        a_2 emitter2 = socket;
        if (emitter2 != null && deliveryListener2 != null) {
            emitter2.a("delivery", deliveryListener2);
        }
    }
}
