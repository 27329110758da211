/*
 * An HTTP GET whose target is routed through DNSPod. Every setURI call, including the ones the URI
 * and String constructors make, swaps the host for a cached IP. When DNSPod supplies a host name,
 * it is sent as the Host header so the server still sees the original name.
 */
package com.alvilin.util.dnscache;

import android.text.TextUtils;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

public class HttpDnsGet extends HttpGet {
    private static final String TAG = "HttpDnsGet";

    public HttpDnsGet() {
        super();
    }

    public HttpDnsGet(URI uri) {
        super(uri);
    }

    public HttpDnsGet(String uri) {
        super(uri);
    }

    @Override
    public void setURI(URI uri) {
        super.setURI(uri);
        URI iuri = this.getURI();
        if (iuri != null) {
            String url = iuri.toString();
            Tools.log(TAG, "origin url = " + url);
            UriInfo info = DNSPod.getInstance()
                    .getDomainServerIp(url);
            // With no cached answer, the request keeps its original URI unchanged.
            if (info != null) {
                super.setURI(URI.create(info.url));
                if (!TextUtils.isEmpty(info.host)) {
                    this.setHeader("host", info.host);
                }
                Tools.log(TAG, "ip url = " + info.url);
            }
        }
    }

}
