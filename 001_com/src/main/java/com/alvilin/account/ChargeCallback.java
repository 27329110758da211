package com.alvilin.account;

/**
 * Charge business listener (VideoAccountCenter.setChargeCallback).
 */
public interface ChargeCallback {
    void onPay();

    void onPlay();

    void onLogin(boolean success);
}
