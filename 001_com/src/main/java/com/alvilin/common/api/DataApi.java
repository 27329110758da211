package com.alvilin.common.api;

import android.content.Context;

import com.alvilin.common.api.impl.parsers.VideoParser;
import com.alvilin.common.api.impl.types.GroupList;
import com.alvilin.worldcup.model.ProgramDetail;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.critical.http.HttpRequestUtil;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.worldcup.model.WorldCupGroup;
import com.alvilin.worldcup.model.WorldCupItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The world cup screens' data: a project's matches ("world_cup_project") and a match's video groups
 * ("world_cup_videos"), fetched on the caller's thread; null when the request or its answer fails.
 */
public final class DataApi {
    private static final DataApi INSTANCE = new DataApi();

    private DataApi() {
    }

    public static DataApi getInstance() {
        return INSTANCE;
    }

    public ProgramDetail getProgramDetail(Context context, String projectId) {
        JSONObject json = get(UrlParamsModel.getHttpUrl("world_cup_project") + "?project_id=" + projectId);
        if (json == null) {
            return null;
        }
        ProgramDetail detail = new ProgramDetail();
        JSONArray tabs = json.optJSONArray("tabs");
        for (int i = 0; tabs != null && i < tabs.length(); i++) {
            detail.tabs.add(tabs.optString(i));
        }
        detail.updateDuration = json.optLong("update_duration");
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            WorldCupItem item = new WorldCupItem();
            item.id = o.optString("id");
            item.type = o.optString("type");
            item.homeTeam = o.optString("home_team");
            item.guestTeam = o.optString("guest_team");
            item.time = o.optString("time");
            item.status = o.optInt("status");
            item.videoStatus = o.optInt("video_status", 1);
            item.channels = new ArrayList<>();
            JSONArray channels = o.optJSONArray("channels");
            for (int j = 0; channels != null && j < channels.length(); j++) {
                Channel channel = new Channel();
                channel.id = channels.optJSONObject(j).optString("_id");
                channel.title = channels.optJSONObject(j).optString("title");
                item.channels.add(channel);
            }
            detail.items.add(item);
        }
        return detail;
    }

    public GroupList getGroupList(String videoId) {
        JSONObject json = get(UrlParamsModel.getHttpUrl("world_cup_videos") + "?id=" + videoId);
        if (json == null) {
            return null;
        }
        GroupList list = new GroupList();
        JSONArray groups = json.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            WorldCupGroup group = new WorldCupGroup();
            group.title = groups.optJSONObject(i).optString("title");
            JSONArray videos = groups.optJSONObject(i).optJSONArray("videos");
            for (int j = 0; videos != null && j < videos.length(); j++) {
                try {
                    group.videos.add(VideoParser.parseVideo(videos.optJSONObject(j)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            list.groups.add(group);
        }
        return list;
    }

    /** The JSON object at url, fetched on the caller's thread; null when the request or its answer fails. */
    public static JSONObject get(String url) {
        try {
            Response response = HttpRequestUtil.requestConnection(new Request(url));
            if (response != null && response.getState() == 1) {
                return new JSONObject((String) response.getResultData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
