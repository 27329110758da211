package com.alvilin.livevideo.program.data;

import com.google.gson.Gson;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.parser.ProgramParser;
import com.alvilin.common.api.impl.types.ActorInfo;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Programs for one actor, built from the actor detail JSON.
 */
public final class ActorProgramResult {
    public int count;
    public ActorInfo actorInfo;
    public EpisodeList<ProgramInfo> items;

    /**
     * Returns null for empty input, malformed JSON, a missing "actor_info" (getString throws) or a
     * null actor. The count defaults to 0, and items stays null when "items" is absent.
     */
    public static ActorProgramResult parse(String data) {
        if (StringUtil.isEmpty(data))
            return null;
        try {
            JSONObject localJSONObject = new JSONObject(data);
            ActorProgramResult localActorProgramResult = new ActorProgramResult();
            localActorProgramResult.count = localJSONObject.optInt("count", 0);
            localActorProgramResult.actorInfo = ((ActorInfo) new Gson()
                    .fromJson(localJSONObject.getString("actor_info"),
                            ActorInfo.class));
            if (localActorProgramResult.actorInfo == null)
                return null;
            JSONArray localJSONArray = localJSONObject.optJSONArray("items");
            if (localJSONArray != null) {
                EpisodeList<ProgramInfo> list = new EpisodeList<ProgramInfo>();
                // If any single entry throws, the whole result is dropped and null is returned.
                for (int j = 0; j < localJSONArray.length(); j++)
                    list.add(ProgramParser
                            .parseProgram(localJSONArray
                                    .getJSONObject(j)));
                localActorProgramResult.items = list;
            }
            return localActorProgramResult;
        } catch (Exception p) {
            p.printStackTrace();
            return null;
        }
    }
}
