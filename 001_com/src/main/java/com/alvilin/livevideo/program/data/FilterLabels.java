/*
 * Builds a list of filter labels from a JSON object's items array and keeps the source object in
 * rawJson. parse only turns the text into a JSONObject and hands it to parseJson, which returns
 * null when the items array is absent. Each entry is mapped to a FilterLabel on its own, so a bad
 * or non-object entry is skipped without losing the rest.
 */
package com.alvilin.livevideo.program.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alvilin.critical.parser.JsonDataParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FilterLabels {
    public JSONObject rawJson;
    public ArrayList<FilterLabel> labels = new ArrayList<FilterLabel>();

    /**
     * Private, so instances come only from parseJson.
     */
    private FilterLabels() {}

    public static FilterLabels parse(String data) {
        System.out.println("filter label datas : " + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                return parseJson(new JSONObject(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static FilterLabels parseJson(JSONObject json) {
        if (json == null)
            return null;
        try {
            JSONArray items = json.optJSONArray("items");
            if (items == null)
                return null;
            int count = items.length();
            FilterLabels result = new FilterLabels();
            // An empty items array still gives a non-null result with no labels.
            for (int i = 0; i < count; i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    try {
                        result.labels.add((FilterLabel) new JsonDataParser(
                                FilterLabel.class)
                                .parseData(item.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The same object is kept by reference, not copied.
            result.rawJson = json;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public class FilterLabel {
        /**
         * Transient and without a JSON name, unlike the other fields; toString prints it together
         * with action and title.
         */
        public transient boolean showTopRecommend;
        @SerializedName("action")
        public String action;
        @SerializedName("focus")
        public int focus;
        @SerializedName("title")
        public String title;
        @SerializedName("url")
        public String url;
        @SerializedName("method") public String method;

        @Override
        public String toString() {
            return "action : " + action + "  title: " + title
                    + "   isShowTopRecommend : " + showTopRecommend;
        }
    }
}
