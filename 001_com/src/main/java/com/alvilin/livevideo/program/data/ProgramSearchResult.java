/*
 * Parses a search response into video results and an optional list of matching actors. Videos come
 * from the "items" array through a ListParser wrapping a VideoParser; actors come from "actors"
 * then "items", read by Gson into a typed list. A null video list or an exception outside the
 * actor section makes the whole result null, while errors inside the actor section are caught
 * separately and leave the video results in place.
 */
package com.alvilin.livevideo.program.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.parsers.ListParser;
import com.alvilin.common.api.impl.parsers.VideoParser;
import com.alvilin.common.api.impl.types.ActorSearchResult;
import com.alvilin.common.api.impl.types.Model;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.VideoInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProgramSearchResult implements Model {
    public int count;
    public int actorCount;
    public EpisodeList<VideoInfo> items;
    public ArrayList<ActorSearchResult> actors;


    public static ProgramSearchResult parse(String data) {
        if (TextUtils.isEmpty(data)) return null;
        try {
            JSONObject json = new JSONObject(data);
            ProgramSearchResult result = new ProgramSearchResult();
            // optInt gives 0 when "count" is missing or not numeric.
            result.count = json.optInt("count");
            JSONArray array = json.optJSONArray("items");
            ListParser<VideoInfo> parser =
                    new ListParser<VideoInfo>(new VideoParser());
            EpisodeList<VideoInfo> episodeCollection = parser.parse(array);
            result.items = episodeCollection;
            // A null list from ListParser ends parsing, so any returned result has non-null items.
            if(episodeCollection == null)
                return null;
            // A separate try keeps a malformed actors section from discarding the videos already
            // parsed.
            try {
                JSONObject actorsJson = json.optJSONObject("actors");
                if(actorsJson != null) {
                    LogUtil.d("ProgramParser", "get actors list!!");

                    // Taken from the server; it stays as reported when the actors object has no
                    // "items" array, while actors stays null.
                    result.actorCount = actorsJson.optInt("count");
                    JSONArray actorsArr = actorsJson.optJSONArray("items");
                    if(actorsArr != null) {
                        Gson gson = new Gson();
                        String actorsText = actorsArr.toString();
                        // The anonymous TypeToken subclass keeps the generic element type at
                        // runtime, so Gson builds ActorSearchResult objects rather than generic
                        // maps.
                        Type type = new TypeToken<ArrayList<ActorSearchResult>>(){}.getType();
                        result.actors = gson.fromJson(actorsText,type);
                        // Keeps actorCount in line with the list: a reported count of 5 with
                        // "items": [] ends up as 0.
                        if(result.actors == null || result.actors.size() == 0) {
                            result.actorCount = 0;
                        }
                    }
                }

            } catch(Exception e) {
                e.printStackTrace();
            }


            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
