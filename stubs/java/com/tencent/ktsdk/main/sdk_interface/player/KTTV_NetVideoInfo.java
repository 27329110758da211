// Stands in for the Tencent TV SDK's player interface's NetVideoInfo: the same values as the player SDK's
// TVK_NetVideoInfo (com.tencent.qqlive.mediaplayer.api), which this stand-in shares.
package com.tencent.ktsdk.main.sdk_interface.player;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;

public class KTTV_NetVideoInfo extends TVK_NetVideoInfo {
    private int swhdcp;

    public int getSwhdcp() {
        return swhdcp;
    }
}
