/*
 * Connects one WebSocketClient for a WebView page and hands its events back to the page as
 * javascript: URLs. The constructor builds the client with a listener object, a Cookie header and
 * the targetId. connect starts the client, send passes text on a new thread, and close disconnects
 * and drops the WebView. buildJavaScriptData turns an event name and payload into a call of
 * WebSocket.<event> carrying _target and data, so the page can tell sockets apart by the id that
 * getId returns.
 */
package com.tencent.ktcp.vipsdk;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.codebutler.android_websockets.WebSocketClient;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class WebSocket implements Runnable {
    static String onCloseEvent = "onclose";
    static String onErrorEvent = "onerror";
    static String onMessageEvent = "onmessage";
    static String onOpenEvent = "onopen";
    static String prefix = "";
    WebSocketClient client;
    /**
     * Initialized as a field, so it already exists when the constructor body passes it to
     * WebSocketClient.
     */
    private WebSocketClient.Listener listener = new LoginListenerImpl(this);
    String targetId;
    WebView webView;
    private URI uri;

    public enum Draft {
        DRAFT75,
        DRAFT76,
        DRAFT17
    }

    protected WebSocket(WebView view, URI uri, Draft draft, String targetId) {
        this.webView = view;
        this.uri = uri;
        this.targetId = targetId;
        List<BasicNameValuePair> extraHeaders = Arrays.asList(new BasicNameValuePair[]{new BasicNameValuePair("Cookie", "session=abcd")});
        this.client = new WebSocketClient(uri, this.listener, extraHeaders, targetId);
    }

    public Thread connect() throws IOException {
        AppLog.info("WebSocket", "connect.");
        this.client.connect();
        return null;
    }

    @Override
    public void run() {
    }

    @JavascriptInterface
    public void close() {
        AppLog.debug("WebSocket", "close.");
        if (this.client != null) {
            this.client.disconnect();
        }
        if (this.webView != null) {
            this.webView = null;
        }
    }

    @JavascriptInterface
    public void send(String text) {
        AppLog.info("WebSocket", "send.text=" + text);
        // Each call starts its own thread, so the JavaScript caller does not block on the send.
        new Thread(new SendTextTask(this, text)).start();
    }

    @JavascriptInterface
    public String getId() {
        return this.targetId;
    }

    // Builds the javascript: URL that dispatches a socket event to the page.
    static String buildJavaScriptData(WebSocket socket, String event, String data) {
        // Backslashes are doubled first, so the escapes added later are not doubled again. Quotes
        // and line breaks, including U+2028 and U+2029, are escaped for the single-quoted literal.
        // % becomes \x25 because javascript: URLs are percent-decoded. Example: a'b%1 becomes
        // a\'b\x251.
        String escaped = data.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        String script = "javascript:WebSocket." + event + "({\"_target\":\"" + socket.targetId + "\",\"data\":'"
                + escaped + "'})";
        AppLog.debug("WebSocket", "buildJavaScriptData::_d: " + script);
        return script;
    }
}
