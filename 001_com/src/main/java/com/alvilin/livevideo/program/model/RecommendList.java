/*
 * Parses a recommendation list from a JSONObject into RecommendItem entries and keeps the source
 * JSON alongside them. Each element of the items array is converted on its own with
 * JsonDataParser, so one broken element is skipped without losing the others.
 */
package com.alvilin.livevideo.program.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.json.JsonDataParser;

public final class RecommendList {

    public ArrayList<RecommendItem> items = new ArrayList<RecommendItem>();
    public JSONObject json;

    public class RecommendItem {
        @SerializedName("action")
        public String action;
        @SerializedName("method")
        public String method;
        @SerializedName("title")
        public String title;
        @SerializedName("url")
        public String url;
        @SerializedName("focus")
        public int focus;
        /**
         * Transient, so Gson leaves it out of JSON mapping, and it stays false until code sets it.
         */
        public transient boolean showTopRecommend;

        /**
         * One-line summary for logs with the action, the title and the top-recommend flag.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("action : ").append(action).append("  title: ").append(title)
                    .append("   isShowTopRecommend : ").append(showTopRecommend);
            return builder.toString();
        }
    }

    /**
     * Returns null for null input, for a missing items array, or for an exception outside the
     * per-item handling. An empty array yields a list with no items.
     */
    public static RecommendList parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = json.optJSONArray("items");
            if (array != null) {
                int size = array.length();
                RecommendList groups = new RecommendList();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    // Entries that are not objects are skipped without a log.
                    if (jsonObject != null) {
                        try {
                            RecommendItem group = (RecommendItem) new JsonDataParser(RecommendItem.class).parseData(jsonObject.toString());
                            groups.items.add(group);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                groups.json = json;
                return groups;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
