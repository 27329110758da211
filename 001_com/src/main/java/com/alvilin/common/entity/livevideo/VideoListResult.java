/*
 * Builds a VideoListResult from a JSON string, reading the "count" number and turning each entry
 * of the "items" array into a Video through VideoInfoParser. Entries the parser returns null for
 * are dropped, so items can hold fewer videos than totalCount reports.
 */
package com.alvilin.common.entity.livevideo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alvilin.common.api.impl.types.TypedList;
import com.alvilin.common.api.impl.types.Video;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.parser.VideoInfoParser;

public final class VideoListResult {
    @SerializedName("count")
    public int totalCount;
    @SerializedName("items")
    public TypedList<Video> items;

    public static VideoListResult parse(String data) {
        try {
            // A null or empty string, or text that fails to parse as JSON, yields null rather than
            // an empty result.
            if (!TextUtils.isEmpty(data)) {
                JSONObject json = new JSONObject(data);
                VideoListResult result = new VideoListResult();
                result.totalCount = json.optInt("count");
                result.items = new TypedList<Video>();
                JSONArray items = json.optJSONArray("items");
                // A missing or non-array "items" field leaves an empty list.
                for (int i = 0; items != null && i < items.length(); i++) {
                    Video video = new VideoInfoParser().parse(items.optJSONObject(i));
                    if (video != null) {
                        result.items.add(video);
                    }
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
