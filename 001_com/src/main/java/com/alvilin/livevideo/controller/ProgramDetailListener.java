/*
 * Callbacks an implementer receives when content is replaced, played episodes change, or the info
 * button, an artist entry or a recommended program is clicked.
 */
package com.alvilin.livevideo.controller;

import com.alvilin.common.api.impl.types.ProgramInfo;

import java.util.ArrayList;

/**
 * Implementers must define all five methods, since none has a default body.
 */
public interface ProgramDetailListener {
	/**
	 * 切换内容回调函数
	 */
	public void onContentReplaced();
	
	/**
	 * 已播放剧集变化回调
	 */
	public void onPlayedEpisodesChange();
	
	/**
	 * @category 监听用户点击页面中--详情按钮
	 */
	public void onInfoButtonClick(int type);
	
	/**
	 * @category 监听用户点击页面中--艺人列表
	 */
	public void onArtistClick(String name, ArrayList<String> subName,  int id);
	
	// 推荐节目点击
	public void onRecommendClick(int type, ProgramInfo program,  int id);
	
}
