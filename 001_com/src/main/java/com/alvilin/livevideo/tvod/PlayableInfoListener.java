/*
 * Callback that hands a listener the LiveVideoState of a playable-info request.
 */
package com.alvilin.livevideo.tvod;

import com.alvilin.common.entity.livevideo.LiveVideoState;

/**
 * 播放信息监听类
 */

public interface PlayableInfoListener {

    void onRequestPlayableInfoListener(LiveVideoState liveVideoState);
}
