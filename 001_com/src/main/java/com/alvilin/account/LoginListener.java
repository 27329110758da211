package com.alvilin.account;

/**
 * Listener of the QR code login/pay controllers (QrCodeBaseController).
 */
public interface LoginListener {
    void onLogin();

    void onPlay();

    void onVipState(boolean isVip);
}
