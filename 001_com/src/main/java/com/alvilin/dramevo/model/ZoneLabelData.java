/*
 * Turns a label-list response into a ZoneLabelData holding one LabelItem per object in its "items"
 * array, plus the JSON it came from. The string overload builds a JSONObject and hands it to the
 * JSONObject overload. That overload maps each entry through JsonDataParser. A null or empty
 * input, malformed text or a missing "items" array yields null.
 */
package com.alvilin.dramevo.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alvilin.critical.parser.JsonDataParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <code>ZoneLabelData</code>
 */
public final class ZoneLabelData {
    public class LabelItem {
        @SerializedName("title")
        public String title;
        @SerializedName("action")
        public String action;
        @SerializedName("url")
        public String url;
        @SerializedName("program_id")
        public String programId;
        @SerializedName("focus")
        public int focus;

        /**
         * Not mapped from the response, so callers set it.
         */
        public transient boolean selected;
    }
    public ArrayList<LabelItem> items = new ArrayList<>();
    public JSONObject json;

    /**
     * Private, so instances come only from parse.
     */
    private ZoneLabelData() {
    }

    public static ZoneLabelData parse(String response) {
        System.out.println("filter label datas : " + response);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                return parse(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static ZoneLabelData parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = json.optJSONArray("items");
            // A missing "items" array returns null, while an empty array returns an object with no
            // items.
            if (array != null) {
                int count = array.length();
                JsonDataParser parser;
                ZoneLabelData.LabelItem item;
                JSONObject obj ;
                ZoneLabelData datas = new ZoneLabelData();
                for (int ii = 0; ii < count; ii++) {
                    obj = array.optJSONObject(ii);
                    // Each entry has its own try, so a failing entry is skipped and the rest still
                    // load. Non-object entries give null from optJSONObject and are skipped too.
                    try {
                        if (obj != null) {
                            parser = new JsonDataParser(ZoneLabelData.LabelItem.class);
                            String s = obj.toString();
                            item = (ZoneLabelData.LabelItem) parser.parseData(s);
                            datas.items.add(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Keeps the whole source object alongside the parsed items.
                datas.json = json;
                return datas;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
