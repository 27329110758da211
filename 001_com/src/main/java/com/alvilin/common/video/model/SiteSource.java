/*
 * Describes one playback source with a site name, definition, duration, priority and an extra JSON
 * payload that toJson annotates.
 */
package com.alvilin.common.video.model;

import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

public final class SiteSource implements Model, Comparable {
	public String siteUrl;
	public String siteName;
	public int definition;
	public long duration;
	public JSONObject extra;
	public int priority;
	
	/**
	 * Sources without a site name sort last. Among named sources, higher definition comes first,
	 * and equal definitions fall back to ascending priority. For example, definition 3 against 2
	 * gives -1.
	 */
	@Override
	public int compareTo(Object site) {
		SiteSource another = (SiteSource) site;
		if (StringUtil.isEmpty(another.siteName)) {
			return StringUtil.isEmpty(siteName) ? 0 : -1;
		} else {
			if (StringUtil.isEmpty(siteName)) {
				return 1;
			} else if(definition == another.definition) {
				return priority - another.priority;
			} else {
				return another.definition - definition;
			}
		}
	}
	
	@Override
	public String toString() {
		return "[site :" + siteName + "  definition:  " + definition + "]";
	}
	
	/**
	 * Writes the two keys into extra itself and returns that same object.
	 */
	public JSONObject toJson() {
		try {
			extra.put("alvilin_definition", definition);
			extra.put("media_type", "video");
		} catch(Exception e) {
			e.printStackTrace();
		}
		return extra;
	}
}
