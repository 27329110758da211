package com.alvilin.livevideo.advertise;

public interface PlaybackListener {
    void onCurrentEpisodeChange(int index);
    
    /**
     * 剧集名称改变
     * @param title
     */
    void onTitleChanged(String title);
    
    /**
     * 剧集进度改变
     * @param progress
     * @param duration
     */
    void onPositionChanged(int progress, int duration);
    
    /**
     * 当前收藏的视频改变回调
     * @param bookmark
     */
    void onFavChanged(boolean bookmark);

    void onDefinitionChanged(int streamId);
    
    /**
     * 播放状态改变通知
     * @param state
     */
    void onPlayStateChange(int state);
}
