/*
 * Holds one program's catalogue details and playback data in public mutable fields, and derives
 * yes/no answers from them for callers. Flag fields are checked against VideoConstant values, and
 * feature and source checks treat a null list as false.
 */
package com.alvilin.common.api.impl.types;

import com.alvilin.common.constant.VideoConstant;
import com.alvilin.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProgramDetail implements Entity {

    // 影片Id
    public String programId;

    // 影片标题
    public String title;

    // 影片副标题
    public String subtitleText;

    // 影片角标
    public String tagText;

    public int sortIndex = -1;

    public int currentEpisode;

    public int totalEpisodes;

    public int episodeCount;

    public int vipFlag = 0;

    public int trialFlag = 0;

    public int lockFlag = 0;

    /**
     * Starts at 1, so a new detail counts as active until a state is assigned.
     */
    public int state = 1;

    public String price;

    public int payType;

    public float rating;

    // 评分人数
    public int scoreCount;

    // 影片发布时间
    public String releaseDate;

    public int duration;

    public String updateStatus;

    public List<String> categories;

    public List<String> genre;

    // 语言
    public String language;

    // 区域
    public String region;

    public List<String> actors;

    // 导演列表
    public List<String> directors;

    // 影片别名
    public List<String> alias;

    // 影片描述
    public String description;

    public JSONArray episodeArray;

    public ArrayList<Integer> featureTypes;

    public String releaseYear;

    public String director;

    public long updateTime;


    public String posterUrl;

    public String shareUrl;

    public String cover;

    public String coverUrl;
    public JSONArray pathArray;

    public ArrayList<ExtraInfo> subtitles;

    public List<String> screenshots;

    public String playUrl;

    public JSONObject originObj;

    public List<SourceGroup> sourceGroups;

    public List<SourceGroup> extraSourceGroups;

    @Override
    public final boolean equals(Object obj) {
        // Equality rests only on programId, so two details with the same id but different titles
        // or sources are equal; the other object's programId must be non-null.
        return obj instanceof ProgramDetail && ((ProgramDetail) obj).programId.equals(programId);
    }

    /**
     * With state 1 this is true; with 0 both isActive and isInvalid are false; only -1 makes
     * isInvalid true.
     */
    public final boolean isActive() {
        return state > 0;
    }

    public final boolean hasOriginContent() {
        // True when either a non-empty playUrl or an originObj is present; neither one is required
        // alone.
        return StringUtil.isNotEmpty(playUrl) || originObj != null;
    }

    public final boolean isInvalid() {
        return state == -1;
    }

    public final boolean isVip() {
        return vipFlag == VideoConstant.PLAY_TYPE_VIP;
    }

    public final boolean isNormal() {
        return payType == VideoConstant.PLAY_TYPE_NORMAL;
    }

    public final boolean isTrial() {
        return trialFlag == VideoConstant.PLAY_TYPE_VIP;
    }

    public final boolean isLocked() {
        return lockFlag == VideoConstant.PLAY_TYPE_VIP;
    }

    public final boolean hasTypeOne() {
        // A null featureTypes list yields false here and in hasTypeTwo.
        return featureTypes != null && featureTypes.contains(VideoConstant.SOAP_DRAMA);
    }

    public final boolean hasTypeTwo() {
        return featureTypes != null && featureTypes.contains(VideoConstant.MOVIE);
    }

    public final boolean hasSourceGroups() {
        // True only for a non-null, non-empty sourceGroups list; extraSourceGroups is not
        // considered.
        return sourceGroups != null && sourceGroups.size() > 0;
    }

}
