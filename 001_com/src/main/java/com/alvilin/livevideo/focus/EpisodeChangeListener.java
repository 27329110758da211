package com.alvilin.livevideo.focus;

/**
 * Episode change listener.
 */
public interface EpisodeChangeListener {

    /**
     * Invoke when current episode click object change.
     */
    void onEpisodeChange(int episodePosition);
}
