package com.alvilin.livevideo.controller;

/**
 * 播放器状态监听器
 */
public interface PlayerStateListener {

    /**
     * 播放状态改变
     */
    void onPlayStateChange(int state);
    
    /**
     * 播放位置改变
     */
    void onPositionChanged(int playPosition, int duration);
    
    /**
     * 集号变化
     */
    void onCurrentEpisodeChange(int episode);
    
    /**
     * 清晰度变化
     */
    void onDefinitionChanged(int definition);
    
    /**
     * 是否收藏了
     */
    void onFavChanged(boolean isFav);
    
    /**
     * 标题栏变化
     */
    void onTitleChanged(String title);
    
}
