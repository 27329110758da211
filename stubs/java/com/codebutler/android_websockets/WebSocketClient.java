// Stands in for the android-websockets client (com.codebutler, not served by Maven Central): a
// WebSocket client with the same calls, built on OkHttp's WebSocket. Extra headers go with the
// handshake; the trust managers set, if any, check the server's certificate.
package com.codebutler.android_websockets;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.net.URI;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class WebSocketClient {
    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private static TrustManager[] sTrustManagers;

    private final URI mURI;
    private final Listener mListener;
    private final List<BasicNameValuePair> mExtraHeaders;
    private volatile WebSocket mSocket;
    private volatile boolean mConnected;

    public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders, String id) {
        mURI = uri;
        mListener = listener;
        mExtraHeaders = extraHeaders;
    }

    public static void setTrustManagers(TrustManager[] trustManagers) {
        sTrustManagers = trustManagers;
    }

    public void connect() {
        if (mSocket != null) {
            return;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS);
        TrustManager[] trustManagers = sTrustManagers;
        if (trustManagers != null && trustManagers.length > 0 && trustManagers[0] instanceof X509TrustManager) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, trustManagers, new SecureRandom());
                builder.sslSocketFactory(context.getSocketFactory(), (X509TrustManager) trustManagers[0]);
            } catch (Exception e) {
                mListener.onError(e);
                return;
            }
        }
        Request.Builder request = new Request.Builder().url(mURI.toString());
        if (mExtraHeaders != null) {
            for (NameValuePair header : mExtraHeaders) {
                request.addHeader(header.getName(), header.getValue());
            }
        }
        mSocket = builder.build().newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                mConnected = true;
                mListener.onConnect();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                mListener.onMessage(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                mListener.onMessage(bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                mConnected = false;
                mListener.onDisconnect(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                mConnected = false;
                mListener.onError(t instanceof Exception ? (Exception) t : new Exception(t));
            }
        });
    }

    public void disconnect() {
        WebSocket socket = mSocket;
        if (socket != null) {
            socket.close(1000, "normal closure");
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void send(String text) {
        WebSocket socket = mSocket;
        if (socket != null) {
            socket.send(text);
        }
    }
}
