/*
 * Defines the callbacks the payment page implements to show its background, QR code or error,
 * product prices, scan state and payment notice image.
 */
package com.alvilin.launcher.login;

import app.pay.Product;

public interface PayQRCodeCallback {
    void showBackground(String imageUrl);

    void showQRCode(String url, int reSize);

    void showQRCodeError();

    void showPrice(Product product,int currentPosition);

    void showScanState(String userId);

    void showScanState(int mode);

    void setPayNoticeImageView(int mode);
}
