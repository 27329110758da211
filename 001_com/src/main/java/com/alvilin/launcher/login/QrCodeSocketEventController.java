package com.alvilin.launcher.login;

import a.b.a.a.a_2;

import java.util.UUID;

import org.json.JSONObject;

public class QrCodeSocketEventController extends QrCodeSocketController {
    private a_2.a_3 connectionListener;
    private a_2.a_3 getQrCodeListener;
    private a_2.a_3 scanListener;
    private a_2.a_3 helloListener;

    @Override
    public void unregisterErrorListener() {
        if (connectionListener != null && socket != null) {
            socket.a("connection", connectionListener);
        }
        if (getQrCodeListener != null && socket != null) {
            socket.a("getQrCode", getQrCodeListener);
        }
        if (scanListener != null && socket != null) {
            socket.a("scan", scanListener);
        }
        if (helloListener != null && socket != null) {
            socket.a("hello", helloListener);
        }
        super.unregisterErrorListener();
    }

    @Override
    public void registerErrorListener() {
        if (socket != null) {
            if (connectionListener == null) {
                connectionListener = new SocketConnectListener(this);
            }
            socket.b("connection", connectionListener);
        }
        if (socket != null) {
            if (getQrCodeListener == null) {
                getQrCodeListener = new GetQrCodeListener(this);
            }
            socket.b("getQrCode", getQrCodeListener);
        }
        if (socket != null) {
            if (scanListener == null) {
                scanListener = new ScanListener(this);
            }
            socket.b("scan", scanListener);
        }
        if (socket != null) {
            if (helloListener == null) {
                helloListener = new HelloListener(this);
            }
            socket.b("hello", helloListener);
        }
        super.registerErrorListener();
    }

    public void sendHello() {
        String log_uid = UUID.randomUUID().toString();
        emit("hello", log_uid);
    }

    protected void emit(String event, String data) {
        if (socket == null) {
            return;
        } else {

            socket.a(event, data);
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
