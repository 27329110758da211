package com.alvilin.livevideo.util;

/**
 * Told when a trailer episode is picked; isParamReady says whether the player may start it at
 * once.
 */
public interface TrailerPlayEpisodeChangeListener {

    void onTrailerPlayEpisodeChange(int index, boolean isParamReady);
}
