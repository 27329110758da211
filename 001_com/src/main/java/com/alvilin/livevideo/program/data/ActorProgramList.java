/*
 * Parses an actor's program list from a JSON string: a total count, the actor's details read
 * through Gson, and the video entries, each parsed by its own VideoParser into an EpisodeList. If
 * the actor details are missing, or any step throws, it returns null rather than a partial object.
 */
package com.alvilin.livevideo.program.data;

import com.google.gson.Gson;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.parsers.VideoParser;
import com.alvilin.common.api.impl.types.ActorInfo;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.VideoInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 演员节目列表
 */

public final class ActorProgramList {

    /**
     * 节目总数
     */
    public int count;

    /**
     * 演员信息
     */
    public ActorInfo actorInfo;

    /**
     * 节目列表
     */
    public EpisodeList<VideoInfo> items;

    /**
     * Returns null for empty input, a missing actor, or any exception; when "items" is absent the
     * list is still returned, with items left null.
     */
    public static ActorProgramList parse(String data) {
        if (StringUtil.isEmpty(data)) return null;
        try {
            JSONObject json = new JSONObject(data);

            ActorProgramList list = new ActorProgramList();

            list.count = json.optInt("count", 0);
            Gson gson = new Gson();
            // getString throws when "actor_info" is missing, and the catch below turns that into a
            // null result; the value is handed to Gson as its own JSON text.
            String json2 = json.getString("actor_info");
            list.actorInfo = gson.fromJson(json2, ActorInfo.class);

            // A list without its actor is not returned, so a null Gson result ends the parse.
            if(list.actorInfo == null) return null;

            JSONArray array = json.optJSONArray("items");
            if(array != null) {
                EpisodeList<VideoInfo> episodeCollection = new EpisodeList <VideoInfo>();
                for(int i = 0,l=array.length();i<l;i++) {
                    // getJSONObject throws for an element that is not an object, which drops the
                    // whole list rather than only that entry.
                    final JSONObject itemObj = array.getJSONObject(i);
                    final VideoParser parser =  new VideoParser();
                    final VideoInfo videoInfo = parser.parseVideo(itemObj);

                    episodeCollection.add(videoInfo);
                }
                list.items = episodeCollection;
            }
            return list;
        } catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }
}
