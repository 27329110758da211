package com.alvilin.common.api.impl.parsers;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.common.api.impl.exceptions.EmptyResultException;
import com.alvilin.common.api.impl.exceptions.ParseFailedException;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ItemList;
import com.alvilin.common.api.impl.types.Source;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 将 JSON 对象转化为单集(Episode)对象的转换器.
 */
public final class EpisodeParser extends Converter<Episode> {
    @Override
    public final Object convert(Object o) throws EmptyResultException,
            ParseFailedException {
        return parseEpisode(o);
    }

    /**
     * 解析单个视频单集.
     */
    private static Episode parseEpisode(Object object)
            throws EmptyResultException, ParseFailedException {
        // Created before the try, so a null or non-object input still returns an empty Episode,
        // never null.
        final Episode episode = new Episode();
        try {
            JSONObject objectInfo = (JSONObject) object;

            episode.title = objectInfo.optString("title");
            episode.episode = objectInfo.optInt("episode");
            episode.intro = objectInfo.optString("intro");
            episode.formatIntro = objectInfo.optString("format_intro");
            episode.poster = objectInfo.optString("poster");
            episode.trailer = objectInfo.optInt("is_trailer");
            episode.drm = objectInfo.optInt("drm");
            episode.infoText = objectInfo.optString("infotext");
            episode.mark = objectInfo.optString("mark");
            episode.cornerTagType = objectInfo.optString("corner_tag_type");
            episode.cornerTagText = objectInfo.optString("corner_tag_text");
            // parse sources.
            JSONArray arraySources = objectInfo.optJSONArray("sources");
            if (arraySources != null) {
                // generate and setup sources list.
                episode.sources = new ItemList<Source>();
                // parse each source.
                for (int i = 0; i < arraySources.length(); i++) {
                    // optJSONObject gives null for an entry that is not an object; buildSourceList
                    // then returns null and the entry is skipped.
                    JSONObject json = arraySources.optJSONObject(i);
                    // One JSON source may expand into several Source objects, one for each listed
                    // definition.
                    EpisodeList<Source> sources = buildSourceList(json);
                    if (sources != null && !sources.isEmpty()) {
                        episode.sources.addAll(sources);
                    }
                }
            }
            // parse vip type.
            JSONArray vipTypes = objectInfo.optJSONArray("vip_type");
            if (vipTypes != null) {
                episode.vipTypes = parseVipTypes(vipTypes);
            }
            // Duration comes from the first flattened source, which is the first definition of the
            // first usable JSON source. An episode keeps it in updateTime, a source in size.
            if (CollectionUtil.isNotEmpty(episode.sources)) {
                episode.updateTime = episode.sources.get(0).size;
            }
        } catch (Exception e1) {
            // Errors are only logged, and fields set before the failure keep their values.
            e1.printStackTrace();
        }
        return episode;
    }

    /**
     * 根据给定的来源JSON对象构建 Source 集合.
     */
    private static EpisodeList<Source> buildSourceList(JSONObject json) {
        final EpisodeList<Source> sources;
        // build source list.
        // CAUTION: one source of one definition. do split when one source
        // contains more than one definitions
        if (json == null) {
            sources = null;
        } else {
            final JSONArray defs = json.optJSONArray("definitions");
            // generate and setup source list.
            sources = new EpisodeList<Source>();
            // make multiple sources.
            if (defs != null && defs.length() > 0) {
                // split sources by definition.
                for (int i = 0; i < defs.length(); i++) {
                    // optInt yields 0 for a non-numeric entry, so that Source gets definition 0.
                    final Source source = buildSource(json, defs.optInt(i));
                    if (source != null) {
                        sources.add(source);
                    }
                }
            }
            // generate default source if non-generated.
            if (sources.isEmpty()) {
                final Source source = buildSource(json, 1);
                if (source != null) {
                    sources.add(source);
                }
            }
        }
        return sources;
    }

    /**
     * 为给定的JSON对象构建单一的 Source 对象.
     */
    private static Source buildSource(JSONObject json, int def) {
        // A null JSON object gives a null Source. Sources split from one object all keep that same
        // JSONObject.
        final Source source = (json != null) ? new Source() : null;
        // setup basic parameters.
        if (source != null) {
            source.extraJson = json;
            source.site = json.optString("site");
            source.sourceUrl = json.optString("source");
            source.size = json.optLong("duration");
            source.definition = def;
        }
        return source;
    }
}
