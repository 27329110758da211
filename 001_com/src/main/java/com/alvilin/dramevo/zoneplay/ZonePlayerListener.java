/*
 * Callbacks a zone player sends about playback state, the current video and episode, finished
 * episodes, size, title, favorite and definition changes. The boolean result of
 * onEpisodePlayFinished goes back to the player.
 */
package com.alvilin.dramevo.zoneplay;

import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.Video;

public interface ZonePlayerListener {
    void onPlayStateChange(int playState);
    void onCurrentEpisodeChange(Video video, Episode episode);
    boolean onEpisodePlayFinished(Video video, Episode episode);
    void onVideoSizeChanged(boolean full);
    void onTitleChanged(String title);
    void onFavChanged(boolean fav);
    void onDefinitionChanged(int definition);
}
