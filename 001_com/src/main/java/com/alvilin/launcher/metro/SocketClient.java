/*
 * Wraps one socket.io client socket: connect builds and opens it for a host, and registerListeners
 * adds a connect_error handler that reconnects up to twice before reporting onConnectFailed.
 * Subclasses add their own events through the addListener and removeListener helpers, which do
 * nothing until a socket exists. The public socket field is replaced on every successful connect.
 */
package com.alvilin.launcher.metro;

public class SocketClient {
    
    private static final int MAX_RETRY_TIMES = 2;
    
    private int retryCount;

    private io.socket.emitter.Emitter.Listener connectErrorListener;
    
    public io.socket.client.Socket socket;
    
    public final void connect(String host) {
        try {
            socket = io.socket.client.IO.socket(host);
            socket.connect();
            // A successful open restarts the connect_error retry budget for the new socket.
            retryCount = 0;
        } catch (Exception e) {
            onConnectFailed();
        }
    }
    
    public void onConnectFailed() { /* OVERRIDE */ }

    public void registerListeners() {
        if (socket != null) {
            if (connectErrorListener == null) {
                connectErrorListener = new io.socket.emitter.Emitter.Listener() {
                    @Override
                    public final void call(Object... args) {
                        // Example: the first error makes retryCount 1 and reconnects, the second
                        // makes it 2 and reconnects, the third resets it to 0 and calls
                        // onConnectFailed.
                        if (retryCount < MAX_RETRY_TIMES) {
                            retryCount ++;
                            socket.connect();
                        } else {
                            retryCount = 0;
                            onConnectFailed();
                        }
                    };
                };
            }
            addListener("connect_error", connectErrorListener);
        }
    }
    
    public void unregisterListeners() {
        if (socket != null) {
            removeListener("connect_error", connectErrorListener);
        }
    }
    
    protected void emit(String event, String msg) {
        if (socket != null) {
            socket.emit(event, msg);
        }
    }
    
    public final void addListener(String event, io.socket.emitter.Emitter.Listener listener) {
        if (socket != null) {
            socket.on(event, listener);
        }
    }

    public final void removeListener(String event, io.socket.emitter.Emitter.Listener listener) {
        if (socket != null && listener != null) {
            socket.off(event, listener);
        }
    }

    protected static boolean isEmptyArgs(Object... args) {
        return args == null || args.length == 0;
    }
    
}
