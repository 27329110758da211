package com.alvilin.livevideo.controller;

/**
 * Told by the play fragment how playback goes: its state, position, the current episode and
 * definition, whether it is prepared, and favourite changes.
 */
public interface PlayStateListener {

    void onPlayStateChange(int newState);

    void onPositionChanged(int position, int duration);

    void onCurrentEpisodeChange(int index);

    void onPrepared();

    void onFavChanged(boolean fav);

    void onDefinitionChanged(int defnIndex);
}
