package com.alvilin.common.api.impl.types;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One playable source of an episode at one definition, as the episode list sends it: the site,
 * its source id, the duration, and the whole server object for the parser.
 */
public class VideoSource implements Model {

    public JSONObject json;
    public String site;
    public String source;
    public long duration;
    public int definition;
    /** Rank from the source sorter; higher plays first. */
    public int score;
    /** Address to play, once resolved. */
    public String url;

    /**
     * The source as the player is asked about it: a copy of the server object with the definition
     * and media type added (sources of one object share that object, so it is not changed).
     */
    public JSONObject getPlayUrl() {
        JSONObject play = new JSONObject();
        try {
            if (json != null) {
                play = new JSONObject(json.toString());
            }
            play.put("alvilin_definition", definition);
            play.put("media_type", "video");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return play;
    }

    /** The play source for a source of the episode list: same site, definition and server object. */
    public static VideoSource from(Source source) {
        VideoSource vs = new VideoSource();
        vs.json = source.extraJson;
        vs.site = source.site;
        vs.definition = source.definition;
        vs.url = source.sourceUrl;
        return vs;
    }

    /** The sources as episode-list sources (site, definition, address, server object), in order; null for null. */
    public static List<Source> toSources(List<VideoSource> sources) {
        if (sources == null) {
            return null;
        }
        List<Source> list = new ArrayList<Source>();
        for (VideoSource vs : sources) {
            Source source = new Source();
            source.site = vs.site;
            source.definition = vs.definition;
            source.sourceUrl = vs.url;
            source.extraJson = vs.json;
            list.add(source);
        }
        return list;
    }
}
