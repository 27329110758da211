/*
 * Pairs a category name with an initially empty list of videos.
 */
package com.alvilin.common.video.model;

/** 
 * 表示一个分类下的所有视频
 */
public final class VideoCategory implements Model {
	public String name;
	public ItemList<VideoDetail> items = new ItemList<VideoDetail>();

}
