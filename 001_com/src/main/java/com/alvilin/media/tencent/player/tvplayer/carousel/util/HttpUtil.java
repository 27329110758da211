/*
 * Helpers for the carousel HTTP requests: creating a client through HttpFactory with a timeout,
 * opening a response body with transparent gzip decoding, reading a stream into one string, and
 * closing streams while ignoring errors. getInputStream and getStringFromInputStream are used in
 * sequence, and the latter closes the stream the former returned.
 */
package com.alvilin.media.tencent.player.tvplayer.carousel.util;

import android.util.Log;

import com.alvilin.critical.http.HttpFactory;
import com.alvilin.util.dnscache.HttpDnsClient;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class HttpUtil {
    private static final String TAG = "HttpUtil";

    public static HttpDnsClient createHttpClient() {
        return createHttpClient(10000);
    }

    /**
     * Returns the entity's content, wrapped in a GZIPInputStream only when the first
     * Content-Encoding header is exactly "gzip". Returns null when the response or its entity is
     * null.
     */
    public static InputStream getInputStream(HttpResponse response) {
        InputStream inputStream = null;
        if (response != null) {
            try {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    inputStream = entity.getContent();
                    Header[] contentEncoding = response.getHeaders("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.length > 0) {
                        if ("gzip".equals(contentEncoding[0].getValue())) {
                            Log.d(TAG, "============gzip=====================");
                            inputStream = new GZIPInputStream(inputStream);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return inputStream;
    }

    /**
     * Reads all lines and joins them without line breaks, so "a\nb" becomes "ab", which does not
     * change JSON. It uses the platform default charset, closes the stream in every case, and
     * returns an empty string for null input or a read error.
     */
    public static String getStringFromInputStream(InputStream is) {
        BufferedReader reader = null;
        try {
            if (is != null) {
                // available() only sizes the builder's initial capacity; reading continues until
                // the end of the stream.
                StringBuilder sb = new StringBuilder(is.available());
                String line;
                reader = new BufferedReader(new InputStreamReader(is));
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            safeClose(is);
            safeClose(reader);
        }
        return "";
    }
    
    public static void safeClose(Closeable c) {
        if(c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static HttpDnsClient createHttpClient(int timeout) {
        return HttpFactory.createHttpClient(timeout, true);
    }

}
