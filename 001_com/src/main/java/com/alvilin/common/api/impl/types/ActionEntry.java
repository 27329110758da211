/*
 * Parses a JSON array of action entries. Each entry has a title, an action and a list of string
 * values.
 */
package com.alvilin.common.api.impl.types;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionEntry implements Item {
  public String title;
  public String action;
  public ArrayList<String> values = new ArrayList<String>();

  public static ArrayList<ActionEntry> parseList(JSONArray jsonArray) {
    // A null or empty array gives null rather than an empty list, so callers must check for null.
    if (jsonArray == null || jsonArray.length() == 0) {
      return null;
    }

    ArrayList<ActionEntry> actionEntries = new ArrayList<ActionEntry>();
    for (int i = 0; i < jsonArray.length(); i++) {
      // Elements that are not JSON objects are skipped, so the result can be shorter than the
      // input.
      final JSONObject object = jsonArray.optJSONObject(i);
      ActionEntry entry = null;
      if (object != null) {
        entry = new ActionEntry();
        // optString gives an empty string for a missing key, so title and action are never null.
        entry.title = object.optString("title");
        entry.action = object.optString("action");
        // The JSON key is "value", singular. Empty strings in it are dropped.
        JSONArray array = object.optJSONArray("value");
        if (array != null) {
          for (int j = 0, length = array.length(); j < length; j++) {
            String tag = array.optString(j);
            if (!TextUtils.isEmpty(tag)) {
              entry.values.add(tag);
            }
          }
        }
      }
      if (entry != null) {
        actionEntries.add(entry);
      }
    }

    return actionEntries;
  }
}
