/*
 * Callbacks a player invokes to tell an observer about preparation and about changes to playback
 * state, episode, position and settings.
 */
package com.alvilin.livevideo.controller;

public interface PlayerListener {

	public void onPrepared();
	
	public void onPlayStateChange(int status);
	
	public void onFavChanged(boolean isFav);
	
	public void onCurrentEpisodeChange(int episode);
	
	public void onPositionChanged(int currentPosition, int totalPosition);
	
	public void onDefinitionChanged(int definition);
	
}
