/*
 * Describes one media entry with its metadata, its available site sources and its ordering.
 * compareTo sorts items by their order field, and findSourceIndex picks a playback source for a
 * requested site and definition.
 */
package com.alvilin.common.video.model;

import com.alvilin.base.util.StringUtil;
import com.alvilin.livevideo.program.data.ProgramItem;

import java.util.ArrayList;
import java.util.List;

public final class MediaItem implements Model, ProgramItem, Comparable {
	public String title;
	public String lastEpisode; // 最近更新集数
	public String language;
	public String actors;
	public String director;
	public String pic;
	public int order;
	public String genre;
	public String area;
	public String status;
	public String updateTime;
	public ArrayList<Integer> typeList;
	public long timestamp;
	public VideoDetail detail;
	public ItemList<SiteSource> sources;
	
	public int paid;

	
	// 1: 整体完结
	public int status_code = 0; 
	
	public boolean isFinished() {
		return status_code == 1;
	}
	
	public boolean isPaid() {
		return paid != 0;
	}
	
	/**
	 * Items with order -1 are placed after all others; between two such items the title decides.
	 * Otherwise the order difference decides and the title breaks ties, e.g. order 3 vs 5 gives
	 * -2.
	 */
	public final int compareTo(Object object) {
		MediaItem other = (MediaItem)object;
		int result;
		if (other.order == -1 && this.order != -1) 
			result = -1;
		else if (this.order == -1 && other.order != -1) 
			result = 1;
		else {
			result = this.order - other.order;
			if (result == 0) 
				result = this.title.compareTo(other.title);
		}
		return result;
	}
	
	/**
	 * Checks definitions from defaultDefinition down to 1 and stops at the first level that has
	 * any source. At that level it returns the first source whose site equals siteName, or the
	 * first source of any kind when siteName is empty, or else the first source at that level. It
	 * returns 0 when sources is empty or no level matches. For example, with defaultDefinition 3,
	 * no level-3 sources, level-2 sources at indexes 1 and 4, and siteName matching index 4, it
	 * returns 4.
	 */
	public int findSourceIndex(String siteName, int defaultDefinition) {
		if(sources == null || sources.isEmpty()) {
			return 0;
		}
		int firstIndex = -1;
		for(int definition = defaultDefinition; definition > 0; definition--) {
			for(int i = 0; i < sources.size(); i++) {
				SiteSource source = sources.get(i);
				if(source.definition == definition) {
					if (StringUtil.isEmpty(siteName) || StringUtil.isEquals(siteName, source.siteName)) {
						return i;
					}
					if (firstIndex < 0) {
						firstIndex = i;
					}
				}
			}
			if(firstIndex >= 0) {
				return firstIndex;
			}
		}
		return 0;
	}

	@Override
	public List<Integer> getTypeList() {
		return typeList;
	}
}
