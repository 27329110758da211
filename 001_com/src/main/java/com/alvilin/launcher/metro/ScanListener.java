/*
 * Reports every scan event to onScanState with a fixed success text, ignoring whatever arguments
 * the event carries.
 */
package com.alvilin.launcher.metro;

/**
 * 扫码完成后收到上送通知
 *
 */
final class ScanListener implements io.socket.emitter.Emitter.Listener {

    final QrSocketController owner;
    
    ScanListener(QrSocketController instance) {
        owner = instance;
    }
    
    @Override
    public final void call(Object... args) {
        owner.onScanState("扫码成功");
    }

}
