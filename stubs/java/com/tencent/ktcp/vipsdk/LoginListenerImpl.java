// Stands in for the VIP SDK's socket listener: hands each socket event to the page as a
// WebSocket.<event> script call, on the page's thread.
package com.tencent.ktcp.vipsdk;

import android.webkit.WebView;

import com.codebutler.android_websockets.WebSocketClient;

class LoginListenerImpl implements WebSocketClient.Listener {
    private final WebSocket socket;

    LoginListenerImpl(WebSocket socket) {
        this.socket = socket;
    }

    private void dispatch(String event, String data) {
        final WebView view = socket.webView;
        if (view != null) {
            final String script = WebSocket.buildJavaScriptData(socket, event, data);
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl(script);
                }
            });
        }
    }

    @Override
    public void onConnect() {
        dispatch(WebSocket.onOpenEvent, "");
    }

    @Override
    public void onMessage(String message) {
        dispatch(WebSocket.onMessageEvent, message);
    }

    @Override
    public void onMessage(byte[] data) {
        dispatch(WebSocket.onMessageEvent, new String(data));
    }

    @Override
    public void onDisconnect(int code, String reason) {
        dispatch(WebSocket.onCloseEvent, "");
    }

    @Override
    public void onError(Exception error) {
        dispatch(WebSocket.onErrorEvent, error == null || error.getMessage() == null ? "" : error.getMessage());
    }
}
