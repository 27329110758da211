package com.alvilin.common.image.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens an image url for the caches: any url scheme Java can open, with HTTP accepted only for
 * status 200.
 */
final class HttpFetch {

    private HttpFetch() {
    }

    /**
     * A read time-out of 0 or less keeps the default. Returns null for another HTTP status.
     */
    static InputStream open(String url, int readTimeOut) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(10 * 1000);
        if (readTimeOut > 0) {
            connection.setReadTimeout(readTimeOut);
        }
        if (connection instanceof HttpURLConnection
                && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
            ((HttpURLConnection) connection).disconnect();
            return null;
        }
        return connection.getInputStream();
    }
}
