package com.alvilin.launcher.metro;

/**
 * 支付回调
 *
 */
final class PayListener implements com.a.a.a.a_2.a_3 {
    
    final PaymentController owner;
    
    PayListener(PaymentController instance) {
        owner = instance;
    }

    /**
     * Drops events with no arguments. Otherwise it reports the payment without passing its data.
     */
    @Override
    public final void a(Object... args) {
        if (PaymentController.isEmptyArgs(args)) { 
            return;
        } else {
            owner.onPayResult();
        }
    }

}
