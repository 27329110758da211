/*
 * Bridges a WebSocketClient connection to JavaScript running in a WebView. The listener posts each
 * client callback to the WebView's message queue. There it turns the callback into a javascript:
 * URL that calls WebSocket.onopen, onmessage, onclose or onerror with an object carrying this
 * socket's id and the event data. Page script reaches close, getId and send through the annotated
 * methods, and send hands its text to the SDK's shared executor. close disconnects and clears
 * appView, after which no further events reach the page.
 */
package com.tencent.ktsdk.vipcharge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.codebutler.android_websockets.WebSocketClient;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.message.BasicNameValuePair;

public class WebSocket implements Runnable {
    private static final String TAG = "WebSocket";
    private WebSocketClient webSocketClient;
    private URI uri;
    private int port;
    private String id;
    /**
     * Set to null by close, so each callback checks it before posting and again inside the posted
     * runnable, since close may run between the two.
     */
    private WebView appView;

    private static String EVENT_ON_OPEN = "onopen";
    private static String EVENT_ON_CLOSE = "onclose";
    private static String EVENT_ON_MESSAGE = "onmessage";
    private static String EVENT_ON_ERROR = "onerror";

    /**
     * Data passed with open and close events, which have no payload of their own.
     */
    private static String BLANK_MESSAGE = "";

    /**
     * Receives the client's callbacks and maps each one to an event name for buildJavaScriptData.
     */
    private WebSocketClient.Listener mListener = new WebSocketClient.Listener() {
        @Override
        public void onMessage(byte[] data) {
            if (appView != null) {
                appView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (appView != null) {
                            // Binary frames are decoded with the platform default charset and
                            // delivered to the page like text messages.
                            String message = new String(data);
                            appView.loadUrl(buildJavaScriptData(EVENT_ON_MESSAGE, message));
                            TVCommonLog.i(TAG, "onMessage data");
                        }
                    }
                });
            }
        }

        @Override
        public void onMessage(String message) {
            if (appView != null) {
                appView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (appView != null) {
                            appView.loadUrl(buildJavaScriptData(EVENT_ON_MESSAGE, message));
                            TVCommonLog.i(TAG, "onMessage message");
                        }
                    }
                });
            }
        }

        @Override
        public void onConnect() {
            if (appView != null) {
                appView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (appView != null) {
                            appView.loadUrl(buildJavaScriptData(EVENT_ON_OPEN, BLANK_MESSAGE));
                            TVCommonLog.i(TAG, "onMessage onConnect");
                        }
                    }
                });
            }
        }

        @Override
        public void onDisconnect(int code, String reason) {
            // Code and reason are only logged; the page gets an onclose event with blank data.
            TVCommonLog.i(TAG, "### onDisconnect code:" + code + ", reason:" + reason);
            if (appView != null) {
                appView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (appView != null) {
                            appView.loadUrl(buildJavaScriptData(EVENT_ON_CLOSE, BLANK_MESSAGE));
                            TVCommonLog.i(TAG, "onMessage onDisconnect");
                        }
                    }
                });
            }
        }

        @Override
        public void onError(Exception error) {
            if (appView != null) {
                appView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Falls back to blank data when the exception or its message is null, so
                        // buildJavaScriptData never gets null.
                        String message = "";
                        if (error != null && error.getMessage() != null) {
                            message = error.getMessage();
                        }
                        if (appView != null) {
                            appView.loadUrl(buildJavaScriptData(EVENT_ON_ERROR, message));
                            TVCommonLog.i(TAG, "onMessage onError =" + message);
                        }
                    }
                });
            }
        }
    };


    protected WebSocket(WebView appView, URI uri, WebSocket.Draft draft, String id) {
        this.appView = appView;
        this.uri = uri;
        this.id = id;

        // Extra header list handed to the client along with the listener and this socket's id.
        List<BasicNameValuePair> extraHeaders = Arrays.asList(
                new BasicNameValuePair("Cookie", "session=abcd")
        );

        webSocketClient = new WebSocketClient(uri, mListener, extraHeaders, id);


        // Use the platform's default certificate validation
        TrustManager[] trustManagers = null;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store; if this
            // fails, trustManagers stays null and null is what gets passed on.
            factory.init((KeyStore) null);
            trustManagers = factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            TVCommonLog.e(TAG, "default trust managers unavailable: " + e);
        }

        // Static setter, so the value is applied to the client class again each time a socket is
        // built.
        WebSocketClient.setTrustManagers(trustManagers);
    }

    public enum Draft {
        DRAFT75, DRAFT76, DRAFT17;
    }

    /**
     * ------------------------ HELPER FUNCTIONS ----------------------------
     */

    private String buildJavaScriptData(String event, String _d) {
        // Backslashes are doubled first, so the backslashes added by the later quote and
        // line-break replacements are not doubled again.
        String _event = event;
        // Escape backslashes, quotes and line breaks so the data stays inside the JavaScript string literal,
        // and percent signs so the javascript: URL decoding leaves the data as it was
        String _d_quote = _d.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
        // For id WEBSOCKET.7, event onmessage and data it's 50% the result is
        // javascript:WebSocket.onmessage({"_target":"WEBSOCKET.7","data":'it\'s 50%25'}); the id
        // is inserted without escaping.
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append("WebSocket.");
        builder.append(_event);
        builder.append("(");
        builder.append("{");
        builder.append("\"_target\":\"").append(id).append("\",");
        builder.append("\"data\":'").append(_d_quote).append("'");
        builder.append("}");
        builder.append(")");
        String _r = builder.toString();

        // Logs the whole URL at debug level, including the message data.
        TVCommonLog.d(TAG, "buildJavaScriptData::_d: " + _r);

        return _r;
    }

    // -------------------------------------------------------------------------
    // Public interface methods
    // -------------------------------------------------------------------------

    /**
     * Closes the connection.
     */
    @JavascriptInterface
    public void close() {
        TVCommonLog.d(TAG, "close.");

        // Disconnects first and then drops the view, so any callback the disconnect triggers finds
        // appView null and is not shown to the page.
        if (webSocketClient != null) {
            webSocketClient.disconnect();
        }

        if (appView != null) {
            appView = null;
        }

    }

    /**
     * Creates a connection.
     *
     * @throws IOException
     */
    public Thread connect() throws IOException {
        TVCommonLog.i(TAG, "connect.");
        // Opens the link through the client; the returned thread is always null.
        webSocketClient.connect();

        return null;
    }

    @JavascriptInterface
    public String getId() {
        return this.id;
    }


    @JavascriptInterface
    public void send(final String text) {
        TVCommonLog.i(TAG, "send.text=" + text);
        // The send happens on the SDK executor rather than the calling JavaScript bridge thread.
        TvTencentSdk.getmInstance().
                getCommonRtExecutorService().
                execute(new Runnable() {
                    @Override
                    public void run() {
                        // Text sent while the client is not connected is dropped without an error
                        // or event.
                        if (webSocketClient.isConnected()) {
                            webSocketClient.send(text);
                        }
                    }
                });

    }

    @Override
    public void run() {
    }
}
