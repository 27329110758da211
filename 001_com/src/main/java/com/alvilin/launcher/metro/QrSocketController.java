/*
 * Speaks the QR login socket.io protocol: it attaches listeners for the connection, getQrCode,
 * scan and hello events and turns each into an overridable hook, and it emits getQrCode requests
 * and hello probes. Listener objects are created on first registration and kept, so
 * unregisterListeners removes the same instances that were added and repeated registration reuses
 * them. Its own events are attached before SocketClient's connect_error handler and detached
 * before it. Every emit is skipped while no socket exists.
 */
package com.alvilin.launcher.metro;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 通过 socket.io 请求登录二维码。
 * 
 */
public class QrSocketController extends SocketClient {
    
    private static final String EVENT_CONNECT = "connection";
    
    private static final String EVENT_QRCODE = "getQrCode";
    
    private static final String EVENT_SCAN = "scan";
    
    private static final String EVENT_HELLO = "hello";
    
    private io.socket.emitter.Emitter.Listener connectListener;
    
    private io.socket.emitter.Emitter.Listener qrCodeListener;
    
    private io.socket.emitter.Emitter.Listener scanListener;
    
    private io.socket.emitter.Emitter.Listener helloListener;
    
    public QrSocketController() {
        super();
    }
    
    @Override
    public void registerListeners() {
        if (socket != null) {
            if (connectListener == null) connectListener = new ConnectListener(this);
            addListener(EVENT_CONNECT, connectListener);
        }
        if (socket != null) {
            if (qrCodeListener == null) qrCodeListener = new QrCodeListener(this);
            addListener(EVENT_QRCODE, qrCodeListener);
        }
        if (socket != null) {
            if (scanListener == null) scanListener = new ScanListener(this);
            addListener(EVENT_SCAN, scanListener);
        }
        if (socket != null) {
            if (helloListener == null) helloListener = new HelloListener(this);
            addListener(EVENT_HELLO, helloListener);
        }
        super.registerListeners();
    }
    
    public void onConnected() { /* OVERRIDE */ }
    
    public void onQrCodeReceived(JSONObject qrCodeData) { /* OVERRIDE */ }
    
    public void onScanState(String state) { /* OVERRIDE */ }
    
    public void onHelloFailed() {/* OVERRIDE */ }
    
    @Override
    public void onConnectFailed() {/* OVERRIDE */ }
    
    @Override
    public void unregisterListeners() {
        removeListener(EVENT_CONNECT, connectListener);
        removeListener(EVENT_QRCODE, qrCodeListener);
        removeListener(EVENT_SCAN, scanListener);
        removeListener(EVENT_HELLO, helloListener);
        super.unregisterListeners();
    }
    
    /**
     * The argument goes out as one string; QrLoginController passes the JSON text from
     * buildParams.
     */
    public final void requestQrCode(String params) {
        emit(EVENT_QRCODE, params);
    }
    
    public final void sendHello() {
        // Each probe carries a fresh random UUID string; a hello reply with data reaches
        // onHelloFailed through HelloListener.
        emit(EVENT_HELLO, UUID.randomUUID().toString());
    }

    @Override
    protected final void emit(String event, String msg) {
        if (socket != null) {
            socket.emit(event, msg);
        }
    }
    
}
