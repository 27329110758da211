// Stands in for the projection SDK's request settings: the TV's identity, the long-poll and CGI
// URLs and the extra settings JSON given at start, and the request ids.
package com.tencent.qqlive.projection.http;

import com.tencent.qqlive.projection.videoprojection.TVInfo;

import java.util.concurrent.atomic.AtomicInteger;

public class PostProtocolManager {
    private static final PostProtocolManager INSTANCE = new PostProtocolManager();
    private static final AtomicInteger requestId = new AtomicInteger();
    private TVInfo tvInfo;
    private String longPullUrl;
    private String cgiUrl;
    private String extraInfo;

    public static PostProtocolManager getInstance() {
        return INSTANCE;
    }

    public static int createRequestId() {
        return requestId.incrementAndGet();
    }

    public synchronized void setup(TVInfo tvInfo, String longPullUrl, String cgiUrl, String extraInfo) {
        this.tvInfo = tvInfo;
        this.longPullUrl = longPullUrl;
        this.cgiUrl = cgiUrl;
        this.extraInfo = extraInfo;
    }

    public synchronized TVInfo getTvInfo() {
        return tvInfo;
    }

    public synchronized String getLongPullUrl() {
        return longPullUrl;
    }

    public synchronized String getCgiUrl() {
        return cgiUrl;
    }

    public synchronized String getExtraInfo() {
        return extraInfo;
    }
}
