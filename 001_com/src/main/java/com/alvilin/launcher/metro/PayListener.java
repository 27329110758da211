/*
 * Calls PaymentController.onPayResult when a pay event arrives with at least one argument; the
 * argument values themselves are not read.
 */
package com.alvilin.launcher.metro;

/**
 * 支付回调
 *
 */
final class PayListener implements io.socket.emitter.Emitter.Listener {
    
    final PaymentController owner;
    
    PayListener(PaymentController instance) {
        owner = instance;
    }

    @Override
    public final void call(Object... args) {
        if (PaymentController.isEmptyArgs(args)) { 
            return;
        } else {
            owner.onPayResult();
        }
    }

}
