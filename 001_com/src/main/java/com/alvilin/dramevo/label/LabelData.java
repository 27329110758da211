/*
 * Builds a LabelData from JSON text or an object whose "items" array holds label entries, each
 * mapped to a LabelItem through JsonDataParser. fromString returns null for empty or unparsable
 * text, and fromJson returns null when the object or its items array is missing. An entry that
 * fails to parse is skipped rather than failing the whole list, and the source object is kept in
 * json.
 */
package com.alvilin.dramevo.label;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alvilin.critical.parser.JsonDataParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LabelData {

    public ArrayList<LabelItem> items;

    public JSONObject json;

    /**
     * Private, so instances come only from fromJson, always with a non-null items list.
     */
    private LabelData() {
        items = new ArrayList<LabelItem>();
    }

    public class LabelItem {
        @SerializedName("title")
        public String title;

        @SerializedName("action")
        public String action;

        @SerializedName("url")
        public String url;

        @SerializedName("focus")
        public int focus;
    }

    public static final LabelData fromString(String datas) {
        System.out.println("filter label datas : " + datas);
        if (!TextUtils.isEmpty(datas)) {
            try {
                JSONObject json = new JSONObject(datas);
                return fromJson(json);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static final LabelData fromJson(JSONObject json) {
        LabelData labelData = null;
        if (json == null) {
            return labelData;
        }
        try {
            JSONArray array = json.optJSONArray("items");
            if (array == null) {
                return labelData;
            }
            int len = array.length();
            JSONObject node = null;

            labelData = new LabelData();

            for (int i = 0; i < len; ++i) {
                // optJSONObject yields null for entries that are not objects, and those are
                // skipped.
                node = array.optJSONObject(i);
                if (node != null) {
                    try {
                        JsonDataParser parser = new JsonDataParser(LabelItem.class);
                        LabelItem data = (LabelItem) parser.parseData(node.toString());
                        labelData.items.add(data);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Set only after the loop; an exception outside the per-item catch discards the whole
            // result as null.
            labelData.json = json;
        }
        catch (Exception e) {
            e.printStackTrace();
            labelData = null;
        }
        return labelData;
    }

}
