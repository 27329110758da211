/*
 * Builds a list of filter labels from a JSON object's "items" array, mapping each object element
 * to a FilterLabel through JsonDataParser and keeping the source JSON alongside. The string
 * overload only converts text to a JSONObject and hands it to the object overload. Both return
 * null on empty input, a missing "items" array or an outer exception. Entries that are not objects
 * or fail to parse are skipped one by one, so labels may be shorter than the array.
 */
package com.alvilin.livevideo.program.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alvilin.critical.parser.JsonDataParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FilterLabelData {
    /**
     * Only appended to while parsing, so it is never null on a returned instance.
     */
    public ArrayList<FilterLabel> labels = new ArrayList<FilterLabel>();

    private FilterLabelData() {
    }

    /**
     * The object the labels came from, set only on a successful parse.
     */
    public JSONObject json;

    public static FilterLabelData parse(String data) {
        // Runs before the emptiness check, so empty or null input is printed too.
        System.out.println("filter label datas : " + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                return parse(new JSONObject(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static FilterLabelData parse(JSONObject json) {
        if (json == null) return null;
        try {
            JSONObject itemJson;

            JSONArray itemsObj = null;
            // optJSONArray gives null when the key is missing or not an array, which makes this
            // method return null.
            itemsObj = json.optJSONArray("items");

            if (itemsObj != null) {
                int itemsCount = itemsObj.length();
                FilterLabelData result = new FilterLabelData();

                for (int i = 0; i < itemsCount; i++) {
                    itemJson = itemsObj.optJSONObject(i);
                    // The inner catch costs one bad entry only that label, not the whole list.
                    try {
                        if (itemJson != null) {
                            result.labels.add((FilterLabel) new JsonDataParser(FilterLabel.class)
                                    .parseData(itemJson.toString()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                result.json = json;
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public class FilterLabel {
        @SerializedName("action")
        public String action;

        @SerializedName("focus")
        public int focus;

        @SerializedName("title")
        public String title;

        @SerializedName("method")
        public String method;

        @SerializedName("url")
        public String url;

        /**
         * Marked transient, so Gson leaves it out of reading and writing JSON; it never comes from
         * the server data.
         */
        public transient boolean showTopRecommend;

        @Override
        public String toString() {
            return "action : " + action + "  title: " + title+"   isShowTopRecommend : "+showTopRecommend;
        }
    }
}
