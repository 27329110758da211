package com.alvilin.livevideo.util;

/**
 * Told the position of the episode picked in an episode selector (see
 * com.alvilin.livevideo.core.EpisodeChangeListener, which this joins).
 */
public interface EpisodeChangeListener extends com.alvilin.livevideo.core.EpisodeChangeListener {
}
