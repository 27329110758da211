// Stands in for the Tencent player's native P2P download engine. The app ships no engine, so it
// has no version.
package com.tencent.p2pproxy;

public class DownloadFacade {
    private static final DownloadFacade INSTANCE = new DownloadFacade();

    public static DownloadFacade instance() {
        return INSTANCE;
    }

    public String getVersion() {
        return "";
    }
}
