/*
 * Turns a JSON response into a flat list of recommended videos, parsing the "items" array through
 * a ListParser wrapping a VideoParser and keeping the source object. The string overload only
 * converts text and hands it to the object overload. Null or empty input, a missing "items" array,
 * or an exception gives null.
 */
package com.alvilin.livevideo.program.data;

import android.text.TextUtils;

import com.alvilin.common.api.impl.parsers.ListParser;
import com.alvilin.common.api.impl.parsers.VideoParser;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.VideoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RecommendData {
    /**
     * Never null on a returned instance; filled only by copying the parsed entries.
     */
    public ArrayList<VideoInfo> items = new ArrayList<VideoInfo>();

    private RecommendData() {
    }

    public JSONObject json;

    public static RecommendData parse(String data) {
        System.out.println("RecommendDatas datas : " + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject entryJson = new JSONObject(data);

                return parse(entryJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static RecommendData parse(JSONObject json) {
        if (json == null) return null;
        try {

            JSONArray array = json.optJSONArray("items");
            if (array == null) return null;
            ListParser<VideoInfo> parser = new ListParser<VideoInfo>(new VideoParser());
            // If parseList returned null, the isEmpty call below would throw and the catch would
            // return null.
            EpisodeList<VideoInfo> items = parser.parseList(array);

            RecommendData result = new RecommendData();
            // An empty "items" array still yields a result, just with no videos.
            if(!items.isEmpty()) {
                result.items.addAll(items);
            }
            result.json = json;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * True for three or more items, so two parsed videos give false.
     */
    public final boolean hasMinimumItems() {
        if (items.size() >= 3) {
            return true;
        }

        return false;
    }
}
