/*
 * Adds pay and delivery socket events to the listeners registered by its parent class, forwarding
 * them to the overridable onPayResult and onDeliveryResult hooks.
 */
package com.alvilin.launcher.metro;

import org.json.JSONObject;

public class PaymentController extends LoginSession {
    
    private static final String EVENT_PAY = "pay";
    private static final String EVENT_DELIVERY = "delivery";
    private io.socket.emitter.Emitter.Listener payListener;
    private io.socket.emitter.Emitter.Listener deliveryListener;
    
    public PaymentController() {
        super();
    }

    @Override
    public final void registerListeners() {
        // The parent's listeners are attached first; each listener object is created once and
        // kept, so unregisterListeners removes the same instances that were added here.
        super.registerListeners();
        if (socket != null) {
            if (payListener == null) payListener = new PayListener(this);
            addListener(EVENT_PAY, payListener);
        }
        if (socket != null) {
            if (deliveryListener == null) deliveryListener = new DeliveryListener(this);
            addListener(EVENT_DELIVERY, deliveryListener);
        }
    }
    
    public void onPayResult() { /*OVERRIDE*/}

    public void onDeliveryResult(JSONObject data) { /*OVERRIDE*/ }

    @Override
    public final void unregisterListeners() {
        super.unregisterListeners();
        removeListener(EVENT_PAY, payListener);
        removeListener(EVENT_DELIVERY, deliveryListener);
    }

}
