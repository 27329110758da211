/*
 * Passes a delivery event's first argument, cast to JSONObject, to
 * PaymentController.onDeliveryResult; an event with no arguments is dropped without notifying the
 * owner.
 */
package com.alvilin.launcher.metro;

import org.json.JSONObject;

/**
 * 会员开通回调
 *
 */
final class DeliveryListener implements io.socket.emitter.Emitter.Listener {

    final PaymentController owner;
    
    DeliveryListener(PaymentController instance) {
        owner = instance;
    }

    @Override
    public final void call(Object... args) {
        if (PaymentController.isEmptyArgs(args)) { 
            return;
        } else {
            owner.onDeliveryResult((JSONObject) args[0]);
        }
    }

}
