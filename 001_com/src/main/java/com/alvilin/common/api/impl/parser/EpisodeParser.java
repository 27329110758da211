/*
 * Turns one episode JSON object into an Episode. It copies the scalar fields, then expands each
 * entry of "sources" into one VideoSource per listed definition. The sources are collected from
 * every entry, then sorted with the sorter obtained for the application context. The episode's
 * duration is then taken from the first source. Any exception is printed and the partly filled
 * Episode is still returned.
 */
package com.alvilin.common.api.impl.parser;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.common.api.impl.exception.ApiParseException;
import com.alvilin.common.api.impl.exception.EmptyApiException;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.VideoSource;
import com.alvilin.plugincenter.misc.sourcesorter.AbstractVideoSourcesSorter;
import com.alvilin.plugincenter.misc.sourcesorter.SourcesSorterProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EpisodeParser extends JsonParser2<Episode> {

	@Override
	public final Episode parse(Object jObject) throws EmptyApiException, ApiParseException {
		return parseEpisode(jObject);
	}
	 
	/**
	 * A null or non-object input ends in an exception that the catch below prints, so the caller
	 * gets an Episode with default field values rather than an exception.
	 */
	private static Episode parseEpisode(Object jObject) throws EmptyApiException, ApiParseException {
		Episode episode = new Episode();
		try {
			JSONObject json = (JSONObject) jObject;
			episode.title = json.optString("title");
			episode.episode = json.optInt("episode");
			episode.intro = json.optString("intro");
			episode.formatIntro = json.optString("format_intro");
			episode.poster = json.optString("poster");
			episode.isTrailer = json.optInt("is_trailer");
			episode.drm = json.optInt("drm");
			episode.infoText = json.optString("infotext");
			episode.mark = json.optString("mark");
			episode.cornerTagType = json.optString("corner_tag_type");
			episode.cornerTagText = json.optString("corner_tag_text");
			// episode.sources is created only when "sources" holds an array; otherwise it keeps
			// the value Episode gives it.
			JSONArray sources = json.optJSONArray("sources");
			if(sources != null) {
				episode.sources = new EpisodeList<VideoSource>();
				for (int i = 0; i < sources.length(); i++) {
					JSONObject item = sources.optJSONObject(i);
					EpisodeList<VideoSource> episodeSources = parseEpisodeSources(item);
					if(episodeSources != null && !episodeSources.isEmpty()) {
						episode.sources.addAll(episodeSources);
					}
				}
				
				// Sorting runs after sources from all entries have been merged, so the order
				// applies across entries, not within each one.
				AbstractVideoSourcesSorter sorter = SourcesSorterProvider.getSorter(ApplicationInfo.sContext);
				if(sorter != null) {
					sorter.sort(episode.sources);
				}
			}
			
			JSONArray typeArray = json.optJSONArray("vip_type");
			if(typeArray != null) {
				episode.vipTypes = toIntList(typeArray);
			}
			// The duration comes from whichever source sorts first, so changing the sorter can
			// change the episode's duration.
			if(CollectionUtil.isNotEmpty(episode.sources)) {
				episode.duration = episode.sources.get(0).duration;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return episode;
	}
	
	private static EpisodeList<VideoSource> parseEpisodeSources(JSONObject jObject){
		EpisodeList<VideoSource> episodeSources = null;
		// A non-object element of "sources" arrives here as null and yields null, which the caller
		// skips.
		if(jObject == null) return episodeSources;
		JSONArray definitionArray = jObject.optJSONArray("definitions");
		episodeSources = new EpisodeList<VideoSource>();
		// Each definition gives its own VideoSource that shares the entry's site, source and
		// duration. For example, definitions [2,3] give two sources with definition 2 and 3.
		if(definitionArray != null && definitionArray.length() > 0) {
			for(int j = 0; j < definitionArray.length(); ++j) {
				VideoSource vs = createSource(jObject, definitionArray.optInt(j));
				if(vs != null) episodeSources.add(vs);
			}
		}
		// When "definitions" is missing or empty, a single source with definition 1 is added, so
		// every object entry contributes at least one source.
		if(episodeSources.isEmpty()) {
			VideoSource vs = createSource(jObject, 1);
			if(vs != null) episodeSources.add(vs);
		}
		
		return episodeSources;
	}

	private static VideoSource createSource(JSONObject jObject, int definition) {
		VideoSource vs = null;
		if (jObject != null ) {
			vs = new VideoSource();
			// The raw JSON object is kept on each source, so other code can read fields that are
			// not copied here.
			vs.json = jObject;
			vs.site = jObject.optString("site");
			vs.source = jObject.optString("source");
			vs.duration = jObject.optLong("duration");
			vs.definition = definition;
		}
		return vs;
	}
}
