// Stands in for the Tencent TV SDK's player interface's PlayerVideoInfo: the same values as the player SDK's
// TVK_PlayerVideoInfo (com.tencent.qqlive.mediaplayer.api), which this stand-in shares.
package com.tencent.ktsdk.main.sdk_interface.player;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;

public class KTTV_PlayerVideoInfo extends TVK_PlayerVideoInfo {
}
