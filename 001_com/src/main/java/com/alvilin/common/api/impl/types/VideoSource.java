package com.alvilin.common.api.impl.types;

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

    public String getPlayUrl() {
        return url;
    }
}
