/*
 * Turns a JSON text into an actor's details, a total count and that actor's programs. The
 * actor_info value is read as a string and mapped by Gson, while each items entry goes through
 * ProgramParser; any exception along the way makes parse return null rather than a partial result.
 */
package com.alvilin.livevideo.program.data;

import com.google.gson.Gson;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.parser.ProgramParser;
import com.alvilin.common.api.impl.types.ActorInfo;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActorProgramResult {
    public int count;
    public ActorInfo actorInfo;
    public EpisodeList<ProgramInfo> items;

    public static ActorProgramResult parse(String data) {
        if (StringUtil.isEmpty(data))
            return null;
        try {
            JSONObject json = new JSONObject(data);
            ActorProgramResult result = new ActorProgramResult();
            result.count = json.optInt("count", 0);
            result.actorInfo = ((ActorInfo) new Gson()
                    .fromJson(json.getString("actor_info"),
                            ActorInfo.class));
            // A result without actor details is rejected, even when items are present.
            if (result.actorInfo == null)
                return null;
            // An absent items key leaves items null, while an empty array gives an empty list.
            JSONArray itemArray = json.optJSONArray("items");
            if (itemArray != null) {
                EpisodeList<ProgramInfo> list = new EpisodeList<ProgramInfo>();
                for (int i = 0; i < itemArray.length(); i++)
                    list.add(ProgramParser
                            .parseProgram(itemArray
                                    .getJSONObject(i)));
                result.items = list;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
