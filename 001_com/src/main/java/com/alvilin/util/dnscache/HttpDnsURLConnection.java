package com.alvilin.util.dnscache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

/**
 * The connection opened by HttpDnsURL: an HttpURLConnection to the cached IP with the original
 * name already set as its Host header.
 */
public class HttpDnsURLConnection {
    private final HttpURLConnection connection;

    public HttpDnsURLConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void setConnectTimeout(int timeout) {
        connection.setConnectTimeout(timeout);
    }

    public void setReadTimeout(int timeout) {
        connection.setReadTimeout(timeout);
    }

    public void setRequestMethod(String method) throws ProtocolException {
        connection.setRequestMethod(method);
    }

    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    public int getContentLength() {
        return connection.getContentLength();
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    public void disconnect() {
        connection.disconnect();
    }
}
