package com.alvilin.common.entity.livevideo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alvilin.common.api.impl.parser.ListParser;
import com.alvilin.common.api.impl.parser.VideoParser;
import com.alvilin.common.api.impl.types.TypedList;
import com.alvilin.common.api.impl.types.Video;

import org.json.JSONObject;

public final class VideoListResult {
    @SerializedName("count")
    public int totalCount;
    @SerializedName("items")
    public TypedList<Video> items;

    public static VideoListResult parse(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject json = new JSONObject(data);
                VideoListResult result = new VideoListResult();
                result.totalCount = json.optInt("count");
                result.items = (TypedList<Video>) new ListParser(new VideoParser()).parseArray(json.optJSONArray("items"));
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
