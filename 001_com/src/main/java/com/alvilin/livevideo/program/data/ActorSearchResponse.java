/*
 * Parses a search reply holding matched programs and, optionally, matched actors. Programs are
 * mandatory: if the list parser yields null, the whole reply is dropped. The actors section sits
 * in its own try block, so a malformed actors object only loses the actor data while the programs
 * are still returned; the outer catch covers everything else and yields null.
 */
package com.alvilin.livevideo.program.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.parser.ListParser;
import com.alvilin.common.api.impl.parser.ProgramParser;
import com.alvilin.common.api.impl.types.ActorSearchResult;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Item;
import com.alvilin.common.api.impl.types.ProgramInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActorSearchResponse implements Item {
    public int actorCount;
    public int count;
    public ArrayList<ActorSearchResult> actors;
    public EpisodeList<ProgramInfo> items;

    public static ActorSearchResponse parse(String json) {
        // TextUtils.isEmpty treats both null and an empty string as empty, so neither reaches the
        // JSON parser.
        if (TextUtils.isEmpty(json))
            return null;
        try {
            JSONObject root = new JSONObject(json);
            ActorSearchResponse response = new ActorSearchResponse();
            // optInt gives 0 when count is missing or not a number.
            response.count = root.optInt("count");
            JSONArray itemsArray = root.optJSONArray("items");
            response.items = (EpisodeList<ProgramInfo>) new ListParser(
                    new ProgramParser()).parseList(itemsArray);
            if (response.items == null)
                return null;
            try {
                JSONObject actorsJson = root.optJSONObject("actors");
                if (actorsJson != null) {
                    LogUtil.d("ProgramParser", "get actors list!!");
                    // actorCount starts from the server value but is forced to 0 below when Gson
                    // yields no actors, so a count of 5 with an empty array ends as 0; if the
                    // items array is missing, the server value stays.
                    response.actorCount = actorsJson.optInt("count");
                    JSONArray actorsArray = actorsJson.optJSONArray("items");
                    if (actorsArray != null) {
                        response.actors = ((ArrayList<ActorSearchResult>) new Gson()
                                .fromJson(
                                        actorsArray.toString(),
                                        new TypeToken<ArrayList<ActorSearchResult>>() {
                                        }.getType()));
                        if ((response.actors == null)
                                || (response.actors.size() == 0)) {
                            response.actorCount = 0;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
