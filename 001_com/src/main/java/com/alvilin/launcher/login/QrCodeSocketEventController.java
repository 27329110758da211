/*
 * Extends the socket controller with QR code events. Registering attaches listeners for
 * connection, getQrCode, scan and hello, then the base connect error listener. Unregistering
 * removes them the same way. sendHello emits a hello carrying a fresh random UUID, and emit drops
 * events while no socket exists. The listeners report back through the on* callbacks, which
 * subclasses provide.
 */
package com.alvilin.launcher.login;

import io.socket.emitter.Emitter;

import java.util.UUID;

import org.json.JSONObject;

public class QrCodeSocketEventController extends QrCodeSocketController {
    private Emitter.Listener connectionListener;
    private Emitter.Listener getQrCodeListener;
    private Emitter.Listener scanListener;
    private Emitter.Listener helloListener;

    /**
     * Detaches each event listener only if it was created and a socket exists, then lets the base
     * remove its connect error listener.
     */
    @Override
    public void unregisterErrorListener() {
        if (connectionListener != null && socket != null) {
            socket.off("connection", connectionListener);
        }
        if (getQrCodeListener != null && socket != null) {
            socket.off("getQrCode", getQrCodeListener);
        }
        if (scanListener != null && socket != null) {
            socket.off("scan", scanListener);
        }
        if (helloListener != null && socket != null) {
            socket.off("hello", helloListener);
        }
        super.unregisterErrorListener();
    }

    /**
     * Listener objects are created once and reused, so registering on a new socket after connect
     * attaches the same instances.
     */
    @Override
    public void registerErrorListener() {
        if (socket != null) {
            if (connectionListener == null) {
                connectionListener = new SocketConnectListener(this);
            }
            socket.on("connection", connectionListener);
        }
        if (socket != null) {
            if (getQrCodeListener == null) {
                getQrCodeListener = new GetQrCodeListener(this);
            }
            socket.on("getQrCode", getQrCodeListener);
        }
        if (socket != null) {
            if (scanListener == null) {
                scanListener = new ScanListener(this);
            }
            socket.on("scan", scanListener);
        }
        if (socket != null) {
            if (helloListener == null) {
                helloListener = new HelloListener(this);
            }
            socket.on("hello", helloListener);
        }
        super.registerErrorListener();
    }

    /**
     * Each hello carries a new random UUID string as its payload.
     */
    public void sendHello() {
        String log_uid = UUID.randomUUID().toString();
        emit("hello", log_uid);
    }

    /**
     * Dropped silently while no socket has been created.
     */
    protected void emit(String event, String data) {
        if (socket == null) {
            return;
        } else {

            socket.emit(event, data);
        }
    }

    public void onGetQrCodeResult(JSONObject json) {
        throw null;
    }

    @Override
    public void onReconnectFailed() {
        throw null;
    }

    public void onScanned(String str) {
        throw null;
    }

    public void onConnectFailed() {
        throw null;
    }

    public void onHelloFailed() {
        throw null;
    }

}
