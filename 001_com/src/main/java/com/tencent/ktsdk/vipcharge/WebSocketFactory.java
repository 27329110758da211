/*
 * Creates WebSocket bridges for one WebView. Each getInstance builds a socket whose id comes from
 * getRandonUniqueId, stores it as the current socket and connects it. closeSocket reaches only the
 * most recently stored socket. If building or connecting throws, the error is logged and null is
 * returned.
 */
package com.tencent.ktsdk.vipcharge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.sdk_interface.SDKWebSocketFactory;

import java.net.URI;
import java.util.Random;

public class WebSocketFactory implements SDKWebSocketFactory {
    private static final String TAG = "websocket";
    WebView appView;
    WebSocket socket = null;

    public WebSocketFactory(WebView appView) {
        this.appView = appView;
    }


    private String getRandonUniqueId() {
        // nextInt(100) yields 0 to 99, so ids run from WEBSOCKET.0 to WEBSOCKET.99.
        int _rand = new Random().nextInt(100);
        StringBuilder builder = new StringBuilder();
        builder.append("WEBSOCKET.");
        builder.append(_rand);
        return builder.toString();
    }

    @Override
    public void closeSocket() {
        if (socket != null) {
            socket.close();
        }
    }


    @JavascriptInterface
    public WebSocket getInstance(String url) {
        // The single-argument form, the one exposed to JavaScript, uses DRAFT76.
        return getInstance(url, WebSocket.Draft.DRAFT76);
    }

    public WebSocket getInstance(String url, WebSocket.Draft draft) {
        WebSocket _WebSocket = null;
        Thread _Thread = null;
        TVCommonLog.e(TAG, "getInstance.");
        try {
            TVCommonLog.e(TAG, "getInstance.url=" + url);
            _WebSocket = new WebSocket(this.appView, new URI(url), draft, getRandonUniqueId());
            // Replaces any earlier socket, which closeSocket can then no longer reach.
            socket = _WebSocket;
            _Thread = _WebSocket.connect();
        } catch (Exception ex) {
            TVCommonLog.e(TAG, ex.toString());
            if (_Thread != null) {
                _Thread.interrupt();
            }
            _WebSocket = null;
        }
        return _WebSocket;
    }
}
