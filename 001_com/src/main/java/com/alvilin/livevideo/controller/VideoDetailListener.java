package com.alvilin.livevideo.controller;

import java.util.ArrayList;

/**
 * 显示详情页的回调
 *
 */
public interface VideoDetailListener {

    /**
     * Artist 项目,被点击的回调
     */
    void onArtistClick(String artistName, ArrayList<String> artistSet, int artistTopicType);

    /**
     * 已播放剧集变化时的回调
     */
    void onPlayedEpisodesChange();

    /**
     * 内容被替换时的回调
     */
    void onContentReplaced();

    /**
     * 信息按钮被点击的回调
     */
    void onInfoButtonClick(int type);
}
