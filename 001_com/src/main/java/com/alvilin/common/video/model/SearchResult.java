/*
 * Holds a search keyword with its date fields, result list and url.
 */
package com.alvilin.common.video.model;

public final class SearchResult implements Model {
	public String keyword;
	public String year;
	public String date;
	public ItemList<VideoDetail> results;
	public String url;
}
