package com.alvilin.common.api.impl.types;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A program (film, series, show) as the program API describes it: what ProgramParser reads from
 * the server object, plus the play state the player keeps with it.
 */
public class ProgramInfo implements Model, Item {

    public String id;
    public String cid;
    public String title;
    public String subTitle;
    /** 1 unless the server says otherwise. */
    public int status = 1;
    public int isMovie;
    public int isSeries;
    public int isTrailer;
    public int isFinish;
    public int showIntro;
    public String episodeSelectorStyle;
    public String updateText;
    /** 1 lists the episodes newest first. */
    public int orderDirection;
    public int defaultDefinition = -1;
    public String poster;
    public String posterUrl;
    public String iconUrl;
    public String coverImage;
    public String intro;
    public String year;
    public List<String> actors;
    public List<String> presenters;
    public List<String> directors;
    public List<String> types;
    public List<String> areas;
    public String infoText;
    public String verboseInfoText;
    public int categoryId;
    public int category;
    public String cornerTagType;
    public String cornerTagText;
    public String durations;
    public int startPosition = -1;
    public int endPosition = -1;
    public String mark;
    public JSONObject expand;
    public String freeInfo;
    public int sourcesLength;
    public int curEpisode;
    public int maxEpisode;
    public int episodeCount;
    public int updatedEpisode;
    public int totalEpisodes;
    public List<String> mergedIds;
    public JSONArray pinyin;
    public JSONArray fullPinyin;
    public List<Integer> vipTypes;
    public List<Integer> chargeTypes;
    public long tryTime;
    public float rating;
    public float score;
    public String recommendType;
    public String recommendMark;
    public String linkItemId;
    public List<Subtitle> subtitles;
    public List<String> providers;
    /** Highlighted part of the title in a search result. */
    public int keywordStart;
    public int keywordEnd;
    public boolean pinned;
    public boolean locked;
    public String historyIndexes;
    public EpisodeList<Episode> episodes;
    public EpisodeList<Episode> trailerEpisodes;
    public String zoneId;
    public String zoneTitle;
    public String zoneCategoryId;

    public void setZone(String id, String title, String categoryId) {
        zoneId = id;
        zoneTitle = title;
        zoneCategoryId = categoryId;
    }

    public boolean isMovie() {
        return isMovie == 1;
    }

    public boolean isSeries() {
        return isSeries == 1;
    }

    public boolean hasTrailer() {
        return trailerEpisodes != null && !trailerEpisodes.isEmpty();
    }

    /** Episodes come newest first. */
    public boolean isReversed() {
        return orderDirection == 1;
    }

    public boolean isAscending() {
        return !isReversed();
    }
}
