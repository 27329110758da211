/*
 * Wraps a URL so connections go to a cached IP from DNSPod instead of the named host. Each
 * constructor asks DNSPod once and keeps either the rewritten URL with the original host or the
 * unchanged URL. openConnection opens an HttpURLConnection, sets the Host header when a host is
 * kept, and wraps it in HttpDnsURLConnection.
 */
package com.alvilin.util.dnscache;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDnsURL {
    private static final String TAG = "HttpDnsURL";
    private String host = null;
    private final URL url;

    public HttpDnsURL(String spec) throws MalformedURLException {
        Tools.log(TAG, "origin url = " + spec);
        UriInfo info = DNSPod.getInstance()
                .getDomainServerIp(spec);
        if (info != null) {
            URL url = new URL(info.url);
            Tools.log(TAG, "ip url = " + info.url);
            this.url = url;
            this.host = info.host;
            // An empty host, which DNSPod returns for URLs already addressed by IPv4, is stored as
            // null so no Host header is set.
            if (TextUtils.isEmpty(host)) {
                this.host = null;
            }
        } else {
            this.url = new URL(spec);
        }
    }

    public HttpDnsURL(URL url) throws MalformedURLException {
        String u = url.toString();
        UriInfo info = DNSPod.getInstance()
                .getDomainServerIp(u);
        if (info != null) {
            this.url = new URL(info.url);
            this.host = info.host;
            if (TextUtils.isEmpty(host)) {
                this.host = null;
            }
        } else {
            this.url = url;
        }
    }

    public HttpDnsURLConnection openConnection()
            throws IOException {
        // The cast holds only for http and https URLs; other schemes throw ClassCastException.
        HttpURLConnection conn = (HttpURLConnection) this.url
                .openConnection();
        if (!TextUtils.isEmpty(this.host)) {
            conn.setRequestProperty("Host", host);
        }
        return new HttpDnsURLConnection(conn);
    }
}
