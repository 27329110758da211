/*
 * Holds a series' name, cover, description and counts, with an initially empty episode list ready
 * for adding.
 */
package com.alvilin.common.video.model;

/**
 * 剧集信息
 */
public final class SeriesInfo implements Model {

	public String seriesName;
	public String seriesCover;
	public String seriesDesc;
	public int episodeCount;
	public boolean finished = false;
	public long seriesId;

	public ItemList<VideoDetail> episodes = new ItemList<VideoDetail>();

}
