/*
 * Display callbacks for a QR code screen: code image, error, scan state and background.
 */
package com.alvilin.launcher.metro;

public interface QrCodeView {
    void showQRCode(String url, int qrLastModify);
    void showQRCodeError();
    void showScanState(int state);
    void showScanState(String state);
    void showBackground(String url);
}
