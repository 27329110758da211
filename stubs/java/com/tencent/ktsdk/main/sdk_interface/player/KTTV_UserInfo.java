// Stands in for the Tencent TV SDK's player interface's UserInfo: the same values as the player SDK's
// TVK_UserInfo (com.tencent.qqlive.mediaplayer.api), which this stand-in shares.
package com.tencent.ktsdk.main.sdk_interface.player;

import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

public class KTTV_UserInfo extends TVK_UserInfo {
}
