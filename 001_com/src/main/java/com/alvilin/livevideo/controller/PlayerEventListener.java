/*
 * Receives player callbacks for preparation, title, position and duration, play state, definition,
 * favourite status and current episode changes.
 */
package com.alvilin.livevideo.controller;

/**
 * 播放器事件监听器
 */
public interface PlayerEventListener {

  void onPrepared();

  void onTitleChanged(String title);

  void onPositionChanged(int position, int duration);

  void onPlayStateChange(int playState);

  void onDefinitionChanged(int definition);

  void onFavChanged(boolean fav);

  void onCurrentEpisodeChange(int episode);

}
