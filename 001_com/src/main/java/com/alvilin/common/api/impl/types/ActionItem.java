/*
 * Turns a JSON array of objects into ActionItem values, each with a title, an action and a list of
 * string values. parseList walks the array and hands each element to parseItem. Elements that are
 * not JSON objects are skipped.
 */
package com.alvilin.common.api.impl.types;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActionItem implements Model {
    public String title;
    public String action;
    public ArrayList<String> values = new ArrayList<>();

    public static ArrayList<ActionItem> parseList(JSONArray jsonArray) {
        ArrayList<ActionItem> list = null;
        // A null or empty array returns null rather than an empty list.
        if (jsonArray != null && jsonArray.length() != 0) {
            list = new ArrayList<ActionItem>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ActionItem videoAction = parseItem(jsonArray.optJSONObject(i));
                if (videoAction != null)
                    list.add(videoAction);
            }
        }
        return list;
    }

    private static ActionItem parseItem(JSONObject json) {
        if (json == null) return null;
        ActionItem action = new ActionItem();
        action.title = json.optString("title");
        action.action = json.optString("action");

        // The JSON key is "value", singular, and it fills the values field. Empty strings in it
        // are skipped, so a title with no usable values ends up with an empty list, never a null
        // one.
        JSONArray jValues = json.optJSONArray("value");
        if (jValues != null) {
            for (int i = 0, s = jValues.length(); i < s; i++) {
                String value = jValues.optString(i);
                if (!TextUtils.isEmpty(value)) {
                    action.values.add(value);
                }
            }
        }
        return action;
    }
}
