/*
 * Owns one socket.io client. connect creates a socket for a URL with a 10 s timeout, registers the
 * connect error listener and opens the socket. close shuts the socket and removes the listener.
 * ConnectErrorListener shares reconnectCount and retries through the public socket field, and
 * subclasses extend the register and unregister hooks with their own events.
 */
package com.alvilin.launcher.login;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.alvilin.base.util.LogUtil;

public class QrCodeSocketController {
    public Socket socket;
    private Emitter.Listener connectErrorListener;


    /**
     * Retries made after connect errors; ConnectErrorListener reads and writes it, and a
     * successful socket creation resets it.
     */
    int reconnectCount = 0;


    public void close() {
        LogUtil.d("QRCodeSocketController", "onDestroy() mSocket=" + this.socket);
        if (socket == null) {
            return;
        }
        socket.close();
        unregisterErrorListener();
    }

    public void unregisterErrorListener() {
        if (socket == null) {
            return;
        }
        if (connectErrorListener != null) {
            socket.off("connect_error", connectErrorListener);
        }
    }

    /**
     * If IO.socket throws, onReconnectFailed runs and the socket field keeps its previous value,
     * which then gets the listener and the connect call.
     */
    public void connect(String url) {
        try {
            socket = IO.socket(url);
            socket.io().timeout(10000L);
            reconnectCount = 0;
        } catch (Exception e) {
            onReconnectFailed();
        }

        registerErrorListener();
        if (socket != null) {
            socket.connect();
        }
    }

    public void registerErrorListener() {
        if (socket == null) {
            return;
        }
        // Created once and reused, so each new socket gets the same listener instance.
        if (connectErrorListener == null) {
            connectErrorListener = new ConnectErrorListener(this);
        }
        socket.on("connect_error", connectErrorListener);
    }


    protected boolean isEmptyArgs(Object... args) {
        return args == null || args.length == 0;
    }


    public void onReconnectFailed() {
        throw null;
    }
}
