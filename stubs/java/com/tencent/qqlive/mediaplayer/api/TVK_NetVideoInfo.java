// Stands in for the Tencent video player SDK's description of a played video as the server sent
// it: the viewer's WAN address, the CDN hosts, the pay state and the video state.
package com.tencent.qqlive.mediaplayer.api;

import java.util.HashMap;

public class TVK_NetVideoInfo {
    private String mWanIP = "";
    private HashMap<Integer, String> mVideoDownloadHostMap = new HashMap<>();
    private int mPayCh;
    private int mSt;

    public String getWanIP() {
        return mWanIP;
    }

    public HashMap<Integer, String> getVideoDownloadHostMap() {
        return mVideoDownloadHostMap;
    }

    public int getPayCh() {
        return mPayCh;
    }

    public int getSt() {
        return mSt;
    }
}
