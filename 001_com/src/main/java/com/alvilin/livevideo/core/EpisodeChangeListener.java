/*
 * Callback interface whose single method receives an integer episode position.
 */
package com.alvilin.livevideo.core;

public interface EpisodeChangeListener {
    void onEpisodeChange(int pos);
}
