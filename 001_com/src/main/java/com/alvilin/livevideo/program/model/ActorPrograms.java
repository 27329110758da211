/*
 * Turns a JSON string about one actor into an ActorPrograms holding the actor's StarInfo, a
 * reported count and a list of Video items. The actor block is read with Gson, and each entry of
 * the items array is read with a new VideoInfoParser. Any exception during parsing makes parse
 * return null.
 */
package com.alvilin.livevideo.program.model;

import com.google.gson.Gson;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.ItemList;
import com.alvilin.common.api.impl.types.StarInfo;
import com.alvilin.common.api.impl.types.Video;

import app.account.parser.VideoInfoParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActorPrograms {

    public ItemList<Video> programs;
    public StarInfo actor;
    public int count;

    /**
     * Returns null for an empty string, for a missing or unreadable actor_info, or when Gson
     * yields no actor. A missing items array leaves programs null rather than empty.
     */
    public static ActorPrograms parse(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            ActorPrograms actorPrograms = new ActorPrograms();
            actorPrograms.count = jsonObject.optInt("count", 0);
            Gson gson = new Gson();
            actorPrograms.actor = gson.fromJson(jsonObject.getString("actor_info"), StarInfo.class);
            if (actorPrograms.actor == null) {
                return null;
            }
            JSONArray jsonArray = jsonObject.optJSONArray("items");
            if (jsonArray != null) {
                ItemList<Video> videos = new ItemList<Video>();
                int length = jsonArray.length();
                // An entry that is not an object makes getJSONObject throw, so one bad element
                // discards the whole result.
                for (int index = 0 ; index < length ; ++index) {
                    JSONObject video = jsonArray.getJSONObject(index);
                    Video info = new VideoInfoParser().parse(video);
                    videos.add(info);
                }
                actorPrograms.programs = videos;
            }
            return actorPrograms;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
