package com.alvilin.common.api.impl.parsers;

import com.alvilin.common.api.impl.exceptions.EmptyResultException;
import com.alvilin.common.api.impl.exceptions.ParseFailedException;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.VideoInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A batch of programs: the videos under "items", then those under "cluster_items".
 */
public final class ProgramListParser extends Converter<EpisodeList<VideoInfo>> {

    @Override
    public final Object convert(Object o) throws EmptyResultException, ParseFailedException {
        if (!(o instanceof JSONObject)) {
            throw new ParseFailedException("not JSONObject instance");
        }
        JSONObject json = (JSONObject) o;
        EpisodeList<VideoInfo> list = new EpisodeList<VideoInfo>();
        addAll(list, json.optJSONArray("items"));
        addAll(list, json.optJSONArray("cluster_items"));
        return list;
    }

    private static void addAll(EpisodeList<VideoInfo> list, JSONArray array)
            throws EmptyResultException, ParseFailedException {
        if (array != null) {
            list.addAll(new ListParser<VideoInfo>(new VideoParser()).parse(array));
        }
    }
}
