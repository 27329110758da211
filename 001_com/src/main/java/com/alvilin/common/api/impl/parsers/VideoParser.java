/*
 * Builds a VideoInfo from one JSON object of video details. Both convert and parseVideo take the
 * same path. Each key is read with an opt call and a default, and list-shaped keys go through
 * helper parsers. The episode and trailer arrays are parsed with EpisodeParser and then given
 * corner-tag badges from the episode_corner_tag object, and a few fields are derived from others.
 * A single outer try swallows any failure, so for non-null input the caller gets the object filled
 * up to the step that failed.
 */
package com.alvilin.common.api.impl.parsers;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.exceptions.EmptyResultException;
import com.alvilin.common.api.impl.exceptions.ParseFailedException;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.Subtitle;
import com.alvilin.common.api.impl.types.VideoInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 将 JSON 对象转化为视频(VideoInfo)对象的转换器.
 */
public final class VideoParser extends Converter<VideoInfo> {
    @Override
    public final Object convert(Object o)
            throws EmptyResultException, ParseFailedException {
        return VideoParser.parseVideo(o);
    }

    public static VideoInfo parseVideo(Object object)
            throws EmptyResultException, ParseFailedException {
        // if null.
        if (object == null) {
            // Null input yields null, not an empty VideoInfo, so callers must check for it.
            return null;
        }
        final VideoInfo video = new VideoInfo();
        try {
            // Input that is not a JSONObject throws ClassCastException here; the outer catch turns
            // that into a VideoInfo holding only its field defaults.
            JSONObject obj = (JSONObject) object;
            // parse basic information.
            video.id = obj.optString("_id");
            video.cid = obj.optString("cid");
            video.title = obj.optString("title");
            // A missing status defaults to 1, which isPlayable treats as playable.
            video.status = obj.optInt("status", 1);
            video.orderDirection = obj.optInt("order_direction");
            video.defaultDefinition = obj.optInt("default_definition", -1);
            video.poster = obj.optString("poster");
            video.intro = obj.optString("intro");
            video.year = obj.optString("year");
            video.actors = parseStrings(obj.optJSONArray("actors"));
            video.presenters = parseStrings(obj.optJSONArray("presenter"));
            video.directors = parseStrings(obj.optJSONArray("director"));
            // The empty default keeps trim off null, and surrounding spaces are dropped, so " x "
            // becomes "x".
            video.infoText = obj.optString("infotext", "").trim();
            video.verboseInfoText = obj.optString("verbose_infotext", "").trim();
            video.types = parseStrings(obj.optJSONArray("type"));
            video.areas = parseStrings(obj.optJSONArray("area"));
            video.categoryId = obj.optInt("category_id", 0);
            video.cornerTagType = obj.optString("corner_tag_type");
            video.cornerTagText = obj.optString("corner_tag_text");
            video.durations = obj.optString("durations");
            // Missing start or end positions become -1 instead of optInt's usual 0.
            video.startPosition = obj.optInt("start_position", -1);
            video.endPosition = obj.optInt("end_position", -1);
            video.mark = obj.optString("mark");
            video.expand = obj.optJSONObject("expand");
            video.freeInfo = obj.optString("free_info");
            video.sourcesLength = obj.optInt("sources_length");
            video.curEpisode = obj.optInt("cur_episode");
            video.maxEpisode = obj.optInt("max_episode");
            JSONArray mergedIdsArray = obj.optJSONArray("merged_ids");
            // The list is created even when merged_ids is absent, so mergedIds is never null once
            // this step is reached.
            List<String> mergedIds = new ArrayList<String>();
            if (mergedIdsArray != null) {
                int length = mergedIdsArray.length();
                for (int i = 0; i < length; i++) {
                    mergedIds.add(mergedIdsArray.optString(i));
                }
            }
            video.mergedIds = mergedIds;
            video.pinyin = obj.optJSONArray("pinyin");
            video.fullPinyin = obj.optJSONArray("full_pinyin");
            video.isMovie = obj.optInt("is_movie", 0);
            video.isSeries = obj.optInt("is_series", 0);
            video.isTrailerVideo = obj.optInt("is_trailer", 0);
            video.showIntro = obj.optInt("show_intro", 0);
            video.isFinish = obj.optInt("is_finish");
            video.episodeSelectorStyle = obj.optString(
                    "episode_selector_style", "empty");
            video.updateText = obj.optString("updatetext", "选集");
            JSONArray vtypes = obj.optJSONArray("vip_type");
            // trialTime is only read when vip_type is present; otherwise it keeps its field
            // default. A trytime that is not a whole number, such as "12.5", throws in parseLong,
            // and the outer catch then skips every field below.
            if (null != vtypes) {
                video.vipTypes = parseVipTypes(vtypes);
                String sTrialTime = obj.optString("trytime");
                if (StringUtil.isNotEmpty(sTrialTime)) {
                    video.trialTime = Long.parseLong(sTrialTime);
                } else {
                    video.trialTime = 0L;
                }
            }
            JSONObject zone = obj.optJSONObject("zone");
            if (zone != null) {
                // The zone category id is kept as a string, unlike the video's own int categoryId.
                video.setZone(zone.optString("id"),
                        zone.optString("title"),
                        zone.optString("category_id"));
            }
            video.subtitles = Subtitle.parseList(obj.optJSONArray("subtitle"));
            // Read once and shared: its vip and free entries badge normal episodes, and its
            // trailer entry badges trailer episodes.
            JSONObject episodeCornerTagJsonObject =
                    obj.optJSONObject("episode_corner_tag");
            // parse episode collection.
            JSONArray arrayEpisodes = obj.optJSONArray("episodes");
            if (arrayEpisodes != null) {
                // parse episode collection.
                video.episodes = (List<Episode>) new ListParser(
                        new EpisodeParser()).parse((Object) arrayEpisodes);
                if (CollectionUtil.isNotEmpty(video.episodes)) {
                    for (Episode episode : video.episodes) {
                        if (episode != null) {
                            // Back-reference from each normal episode to its parent; trailer
                            // episodes are not given one.
                            episode.video = video;
                        }
                    }
                }
                // Badges are only set when the corner-tag object exists; a missing vip or free
                // entry leaves type and text null for the episodes that would use it.
                if (CollectionUtil.isNotEmpty(video.episodes) && episodeCornerTagJsonObject != null) {
                    String badgeVipType = null;
                    String badgeVipText = null;
                    String badeFreeType = null;
                    String badeFreeText = null;
                    JSONObject vipJsonObject = episodeCornerTagJsonObject.optJSONObject("vip");
                    if (vipJsonObject != null) {
                        badgeVipType = vipJsonObject.optString("type");
                        badgeVipText = vipJsonObject.optString("text");
                    }
                    JSONObject freeJsonObject = episodeCornerTagJsonObject.optJSONObject("free");
                    if (freeJsonObject != null) {
                        badeFreeType = freeJsonObject.optString("type");
                        badeFreeText = freeJsonObject.optString("text");
                    }
                    for (Episode episode : video.episodes) {
                        // Each episode takes the vip badge when isVip() is true and the free badge
                        // otherwise; with vip type "1" and free type "2", a vip episode gets "1"
                        // and any other gets "2".
                        if (episode.isVip()) {
                            episode.badgeType = badgeVipType;
                            episode.badgeText = badgeVipText;
                        } else {
                            episode.badgeType = badeFreeType;
                            episode.badgeText = badeFreeText;
                        }
                    }
                }
            }
            //parse trailer episodes collection.
            JSONArray trailerArrayEpisodes = obj.optJSONArray("trailer_episodes");
            if (trailerArrayEpisodes != null) {
                // parse episode collection.
                video.trailerEpisodes = (List<Episode>) new ListParser(
                        new EpisodeParser()).parse((Object) trailerArrayEpisodes);
                if (CollectionUtil.isNotEmpty(video.trailerEpisodes) && episodeCornerTagJsonObject != null) {
                    String badgeTariilerType = null;
                    String badgeTrailerText = null;
                    JSONObject trailerJsonObject = episodeCornerTagJsonObject.optJSONObject("trailer");
                    if (trailerJsonObject != null) {
                        badgeTariilerType = trailerJsonObject.optString("type");
                        badgeTrailerText = trailerJsonObject.optString("text");
                    }
                    // Every trailer episode gets the same trailer badge, whatever its isVip()
                    // result.
                    for (Episode trailerEpisode : video.trailerEpisodes) {
                        trailerEpisode.badgeType = badgeTariilerType;
                        trailerEpisode.badgeText = badgeTrailerText;
                    }
                }
            }
            // parse rating.
            try {
                // The "0" default covers a missing key; an empty string skips parsing and leaves
                // rating at 0.
                String r = obj.optString("rating", "0");
                if (r != null && !"".equals(r))
                {
                    video.rating = Float.parseFloat(r);
                }
            } catch (Exception e) {
                // Unlike the outer catch, this local one keeps going: "8.5" gives 8.5, while an
                // unparsable value such as "n/a" gives 0 and the later fields are still read.
                e.printStackTrace();
                video.rating = 0;
            }
            video.coverImage = obj.optString("cover_image");
            video.animateBackground = obj.optString("animate_background");
            video.recommendType = obj.optString("recommend_type");
            video.recommendMark = obj.optString("recommend_mark");
            video.chineseName = obj.optString("chinese_name");
            video.linkItemId = obj.optString("link_item_id");
            video.isAnimate = obj.optInt("is_animate");
            video.autoPlay = obj.optInt("auto_play");
            video.extra = obj.optString("extra");
            video.nameId = obj.optString("name_id");
            // optString gives "" for a missing key, so this length check is what sends absent
            // backgrounds to null.
            if (video.animateBackground == null || video.animateBackground.length() == 0) {
                video.animateBackgroundJpg = null;
            } else {
                // Derives a still-image path by replacing every ".gif" with ".jpg", so "bg/a.gif"
                // becomes "bg/a.jpg"; a path without ".gif" is copied unchanged.
                video.animateBackgroundJpg = video.animateBackground.replace(".gif",
                        ".jpg");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a swallowed failure too, returning whatever was filled in before it.
        return video;
    }
}
