package com.alvilin.livevideo.tvod;

/**
 * Told when the current source turns playable or not after the TVOD playable info was read.
 */
public interface PlayableStateListener {

    void onPlayableStateChanged(boolean isPlayable);
}
