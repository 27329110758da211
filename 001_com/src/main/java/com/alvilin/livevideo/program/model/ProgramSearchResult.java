/*
 * Parses a search response string into the matching programs plus an optional actors block.
 * Programs go through ItemListParser with VideoInfoParser, and actors are read with Gson into
 * ActorSearchResult objects. The actor part sits in its own try, so a broken actors block still
 * returns the programs.
 */
package com.alvilin.livevideo.program.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.ActorSearchResult;
import com.alvilin.common.api.impl.types.Item;
import com.alvilin.common.api.impl.types.ItemList;
import com.alvilin.common.api.impl.types.Video;

import app.account.parser.ItemListParser;
import app.account.parser.VideoInfoParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramSearchResult implements Item {
    public ItemList<Video> programs;
    public int count;
    public int actorCount;
    public ArrayList<ActorSearchResult> actors;


    /**
     * Null for an empty string, bad JSON, or a null program list. count defaults to 0 when absent.
     */
    public static ProgramSearchResult parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            ProgramSearchResult result = new ProgramSearchResult();
            result.count = jsonObject.optInt("count");
            JSONArray jsonArray = jsonObject.optJSONArray("items");
            result.programs = (ItemList<Video>) new ItemListParser(new VideoInfoParser()).parse(jsonArray);
            if (result.programs == null) {
                return null;
            }
            try {
                JSONObject actors = jsonObject.optJSONObject("actors");
                if (actors != null) {
                    LogUtil.d("ProgramParser", "get actors list!!");
                    result.actorCount = actors.optInt("count");
                    JSONArray items = actors.optJSONArray("items");
                    if (items != null) {
                        // The type token supplies the generic list type Gson needs, since a plain
                        // class literal cannot carry ArrayList<ActorSearchResult>.
                        result.actors = new Gson().fromJson(items.toString(), new ActorSearchResultTypeToken().getType());
                        // Keeps actorCount consistent with the list: a server count of 5 with an
                        // empty items array ends up as 0.
                        if (result.actors == null || result.actors.size() == 0) {
                            result.actorCount = 0;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
