/*
 * Converts one programme JSON object into ProgramInfo. Scalar fields get explicit defaults, and
 * the string lists are filled through the JsonParser2 helpers. Episodes are parsed with the
 * ListParser and EpisodeParser from the com.alvilin.common.api.impl.parsers package. After the
 * episodes and trailer episodes are parsed, each episode is linked back to the programme. Each is
 * then given a corner tag from "episode_corner_tag", depending on whether it is VIP, free or a
 * trailer. Null input returns null; any other failure is printed and the partly filled ProgramInfo
 * is returned.
 */
package com.alvilin.common.api.impl.parser;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.exception.ApiParseException;
import com.alvilin.common.api.impl.exception.EmptyApiException;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.api.impl.types.Subtitle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProgramParser extends JsonParser2<ProgramInfo> {
	@Override
	public final ProgramInfo parse(Object jObject) throws EmptyApiException, ApiParseException {
		return parseProgram(jObject);
	}
	/**
	 * A non-object input fails at the cast inside the try, so it returns a ProgramInfo with
	 * default fields rather than null.
	 */
	public static  ProgramInfo parseProgram(Object jObject) throws EmptyApiException, ApiParseException {
		
		ProgramInfo program = null;
		
		if (jObject == null) {
			return program;
		}
		
		program = new ProgramInfo();
		try {
			JSONObject json = (JSONObject) jObject;
			
			program.id = json.optString("_id");
			program.cid = json.optString("cid");
			program.title = json.optString("title");
			// When a key is missing these defaults apply: status 1, the flag fields 0,
			// default_definition -1, and start and end positions -1.
			program.status = json.optInt("status", 1);
			program.isMovie = json.optInt("is_movie", 0);
			program.isSeries = json.optInt("is_series", 0);
			program.isTrailer = json.optInt("is_trailer", 0);
			program.showIntro = json.optInt("show_intro", 0);
			program.episodeSelectorStyle = json.optString("episode_selector_style", "empty");
			// When "updatetext" is absent, updateText falls back to a fixed label instead of an
			// empty string.
			program.updateText = json.optString("updatetext", "\u9009\u96c6");
			program.orderDirection = json.optInt("order_direction");
			program.defaultDefinition = json.optInt("default_definition", -1);
			program.poster = json.optString("poster");
			program.intro = json.optString("intro");
			program.year = json.optString("year");
			program.actors = toStringList(json.optJSONArray("actors"));
			program.presenters = toStringList(json.optJSONArray("presenter"));
			program.directors = toStringList(json.optJSONArray("director"));
			// The sites that serve the programme; without one it cannot be played.
			program.providers = toStringList(json.optJSONArray("providers"));
			// The empty default and trim() mean these two fields are never null.
			program.infoText = json.optString("infotext", "").trim();
			program.verboseInfoText = json.optString("verbose_infotext", "").trim();
			program.types = toStringList(json.optJSONArray("type"));
			program.areas = toStringList(json.optJSONArray("area"));
			program.categoryId = json.optInt("category_id", 0);
			program.cornerTagType = json.optString("corner_tag_type");
			program.cornerTagText = json.optString("corner_tag_text");
			program.durations = json.optString("durations");
			program.startPosition = json.optInt("start_position", -1);
			program.endPosition = json.optInt("end_position", -1);
			program.mark = json.optString("mark");
			program.expand = json.optJSONObject("expand");
			program.freeInfo = json.optString("free_info");
			program.sourcesLength = json.optInt("sources_length");
			program.curEpisode = json.optInt("cur_episode");
			program.maxEpisode = json.optInt("max_episode");
			// Each id is read with optString, so non-string ids become their text form. A missing
			// "merged_ids" gives an empty list rather than null.
			JSONArray allIds = json.optJSONArray("merged_ids");
			List<String> allIdsList = new ArrayList<String>();
			if(allIds != null) {
				for(int i = 0; i < allIds.length(); ++i) {
					allIdsList.add(allIds.optString(i));
				}
			}
			program.mergedIds = allIdsList;
			program.pinyin = json.optJSONArray("pinyin");
			program.fullPinyin = json.optJSONArray("full_pinyin");
			program.isFinish = json.optInt("is_finish");
			
			// tryTime is set only when "vip_type" is present. For example, trytime "30" gives 30
			// and an empty trytime gives 0. Text that is not a number makes Long.parseLong throw,
			// which the outer catch handles, so every later field keeps its default.
			JSONArray typeArray = json.optJSONArray("vip_type");
			if(typeArray != null) {
				program.vipTypes = toIntList(typeArray);
				String trytime = json.optString("trytime");
				if(StringUtil.isNotEmpty(trytime)) {
					program.tryTime = Long.parseLong(trytime);
				} else {
					program.tryTime = 0;
				}
			}
			
			JSONObject zone = json.optJSONObject("zone");
			if (zone != null) {
				program.setZone(zone.optString("id"), zone.optString("title"), zone.optString("category_id"));
			}
			
			program.subtitles = Subtitle.parseList(json.optJSONArray("subtitle"));
			
			JSONObject episode_corner_tag = json.optJSONObject("episode_corner_tag");
			JSONArray ejArray = json.optJSONArray("episodes");
			if (ejArray != null) {
				// This is the generic ListParser of the parsers package, not this package's
				// ListParser, so it is typed to Episode and needs no cast.
				com.alvilin.common.api.impl.parsers.ListParser<Episode> parser =
						new com.alvilin.common.api.impl.parsers.ListParser<Episode>(new com.alvilin.common.api.impl.parsers.EpisodeParser());
				program.episodes = parser.parse(ejArray);
				if(CollectionUtil.isNotEmpty(program.episodes)){
					for (Episode ep : program.episodes) {
						if (ep != null) {
							// The back-reference to the programme is set on every non-null episode
							// before the corner tags are assigned.
							ep.program = program;
						}
					}
				}
				String vipType = null;
				String vipText = null;
				String freeType = null;
				String freeText = null;
				// Corner tags are reassigned only when there are episodes and "episode_corner_tag"
				// exists, and they overwrite the values EpisodeParser read per episode. When the
				// "vip" or "free" sub-object is missing, those episodes get null. For example,
				// with only "vip" present, VIP episodes get its type and text and all others get
				// null.
				if(CollectionUtil.isNotEmpty(program.episodes) && (episode_corner_tag != null)){
					JSONObject vip = episode_corner_tag.optJSONObject("vip");
					if (vip != null) {
						vipType = vip.optString("type");
						vipText = vip.optString("text");
					}

					JSONObject free = episode_corner_tag.optJSONObject("free");
					if (free != null) {
						freeType = free.optString("type");
						freeText = free.optString("text");
					}

					for (Episode ep : program.episodes) {
						if (ep.isVip()) {
							ep.cornerTagType = vipType;
							ep.cornerTagText = vipText;
						} else {
							ep.cornerTagType = freeType;
							ep.cornerTagText = freeText;
						}
					}
				}
			}

			ejArray = json.optJSONArray("trailer_episodes");
			if (ejArray != null) {
				com.alvilin.common.api.impl.parsers.ListParser<Episode> parser =
						new com.alvilin.common.api.impl.parsers.ListParser<Episode>(new com.alvilin.common.api.impl.parsers.EpisodeParser());
				program.trailerEpisodes = parser.parse(ejArray);
				String trailerVipType = null;
				String trailerVipText = null;
				// Every trailer episode gets the same "trailer" type and text, or null for both
				// when that sub-object is absent.
				if(CollectionUtil.isNotEmpty(program.trailerEpisodes) && (episode_corner_tag != null)){
					JSONObject trailer = episode_corner_tag.optJSONObject("trailer");
					if (trailer != null) {
						trailerVipType = trailer.optString("type");
						trailerVipText = trailer.optString("text");
					}
					for (Episode episode : program.trailerEpisodes) {
						episode.cornerTagType = trailerVipType;
						episode.cornerTagText = trailerVipText;
					}
				}
			}

			try {
				// The inner try keeps a bad rating from skipping the fields after it. For example,
				// "8.5" gives 8.5f, text that is not a number gives 0f, and an empty string leaves
				// rating unchanged.
				String scoreStr = json.optString("rating", "0");
				if(scoreStr != null && !"".equals(scoreStr)) {
					program.rating = Float.parseFloat(scoreStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
				program.rating = 0f;
			}
			
			// These last fields are read only if nothing above threw to the outer catch.
			program.coverImage = json.optString("cover_image");
            program.recommendType = json.optString("recommend_type");
            program.recommendMark = json.optString("recommend_mark");
            program.linkItemId = json.optString("link_item_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return program;
	}
}
