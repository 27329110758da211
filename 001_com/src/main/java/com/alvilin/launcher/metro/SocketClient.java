package com.alvilin.launcher.metro;

public class SocketClient {
    
    private static final int MAX_RETRY_TIMES = 2;
    
    private int retryCount;

    private com.a.a.a.a_2.a_3 connectErrorListener;
    
    public com.a.a.f.a.e socket;
    
    /**
     * Any exception reports onConnectFailed. The retry counter resets only when the connect
     * succeeds.
     */
    public final void connect(String host) {
        try {
            socket = com.a.a.f.a.b_2.a(host);
            socket.d().b();
            retryCount = 0;
        } catch (Exception e) {
            onConnectFailed();
        }
    }
    
    public void onConnectFailed() { /* OVERRIDE */ }

    public void registerListeners() {
        if (socket != null) {
            if (connectErrorListener == null) {
                // Allows up to 2 retries per connect on connect_error. The third error reports
                // onConnectFailed and resets the counter.
                connectErrorListener = new com.a.a.a.a_2.a_3() {
                    @Override
                    public final void a(Object... args) {
                        if (retryCount < MAX_RETRY_TIMES) {
                            retryCount ++;
                            socket.b();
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
            socket.a(event, msg);
        }
    }
    
    public final void addListener(String event, com.a.a.a.a_2.a_3 listener) {
        if (socket != null) {
            socket.a(event, listener);
        }
    }

    public final void removeListener(String event, com.a.a.a.a_2.a_3 listener) {
        if (socket != null && listener != null) {
            socket.c(event, listener);
        }
    }

    /**
     * True for a null or zero-length argument array.
     */
    protected static boolean isEmptyArgs(Object... args) {
        return args == null || args.length == 0;
    }
    
}
