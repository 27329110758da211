package com.alvilin.launcher.login;

import a.b.a.a.a_2;
import a.b.a.d.a.G;
import a.b.a.d.a.b_2;

import com.alvilin.base.util.LogUtil;

public class QrCodeSocketController {
    public G socket;
    private a_2.a_3 connectErrorListener;


    int reconnectCount = 0;


    public void close() {
        LogUtil.d("QRCodeSocketController", "onDestroy() mSocket=" + this.socket);
        if (socket == null) {
            return;
        }
        socket.e();
        unregisterErrorListener();
    }

    public void unregisterErrorListener() {
        if (socket == null) {
            return;
        }
        if (connectErrorListener != null) {
            socket.a("connect_error", connectErrorListener);
        }
    }

    public void connect(String url) {
        try {
            socket = b_2.a(url);
            socket.f().a(10000L);
            reconnectCount = 0;
        } catch (Exception e) {
            onReconnectFailed();
        }

        registerErrorListener();
        if (socket != null) {
            socket.d();
        }
    }

    public void registerErrorListener() {
        if (socket == null) {
            return;
        }
        if (connectErrorListener == null) {
            connectErrorListener = new ConnectErrorListener(this);
        }
        socket.b("connect_error", connectErrorListener);
    }


    protected boolean isEmptyArgs(Object... args) {
        return args == null || args.length == 0;
    }


    public void onReconnectFailed() {
        throw null;
    }
}
