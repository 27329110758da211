// Stands in for the Tencent TV SDK's factory of players and video views that
// KTTV_SDKMgr.getProxyFactory() returns (com.tencent.ktsdk.mediaplayer.KTTV_IProxyFactoryInstance).
package com.tencent.ktsdk.main.sdk_interface.player;

import android.content.Context;

public interface KTTV_IProxyFactory {
    KTTV_IMediaPlayer createMediaPlayer(Context context, KTTV_IVideoViewBase videoView);

    KTTV_IVideoViewBase createVideoView(Context context);
}
