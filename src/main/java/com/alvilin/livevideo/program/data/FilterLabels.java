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

    private FilterLabels() {}

    /**
     * Returns null for empty or unparsable input.
     */
    public static FilterLabels parse(String data) {
        System.out.println("filter label datas : " + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject localJSONObject = new JSONObject(data);
                return parseJson(localJSONObject);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Needs an "items" array, otherwise returns null. Entries that are not objects are skipped. An
     * entry that fails to parse is logged and skipped, so labels can be shorter than the array.
     */
    public static FilterLabels parseJson(JSONObject json) {
        if (json == null)
            return null;
        try {
            JSONArray localJSONArray = json.optJSONArray("items");
            if (localJSONArray == null)
                return null;
            int i = localJSONArray.length();
            FilterLabels localFilterLabels = new FilterLabels();
            for (int j = 0; j < i; j++) {
                JSONObject localJSONObject = localJSONArray.optJSONObject(j);
                if (localJSONObject != null) {
                    try {
                        localFilterLabels.labels.add((FilterLabel) new JsonDataParser(
                                FilterLabel.class)
                                .parseData(localJSONObject.toString()));
                    } catch (Exception localException1) {
                        localException1.printStackTrace();
                    }
                }
            }
            // rawJson is set only when parsing succeeds.
            localFilterLabels.rawJson = json;
            return localFilterLabels;
        } catch (Exception localException2) {
            localException2.printStackTrace();
        }
        return null;
    }

    public class FilterLabel {
        /**
         * Not part of the mapped fields: it is transient and has no serialized name, so callers
         * set it after parsing.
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
