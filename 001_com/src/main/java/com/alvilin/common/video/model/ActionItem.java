/*
 * Parses a JSON array of objects into action items, each with a title, an action string and a list
 * of values. parseList walks the array and hands each element to parseItem, dropping elements that
 * are not JSON objects.
 */
package com.alvilin.common.video.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActionItem implements Model {
	public String title;
	public String action;
	public ArrayList<String> values = new ArrayList<String>();
	
	public static ArrayList<ActionItem> parseList(JSONArray jsonArray) {
		// A null or empty array yields null rather than an empty list, so callers must check for
		// null.
		if(jsonArray == null || jsonArray.length() == 0) {
			return null;
		}
		ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
		for(int i = 0; i < jsonArray.length(); i++) {
			ActionItem action = parseItem(jsonArray.optJSONObject(i));
			if(action != null) {
				actionList.add(action);
			}
		}
		return actionList;
	}
	
	private static ActionItem parseItem(JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		}
		ActionItem action = new ActionItem();
		action.title = jsonObject.optString("title");
		action.action = jsonObject.optString("action");
		
		JSONArray jsonArray = jsonObject.optJSONArray("value");
		if(jsonArray != null) {
			for(int i = 0, count = jsonArray.length(); i < count; i++) {
				String value = jsonArray.optString(i);
				// Empty strings in the "value" array are skipped, so values holds only non-empty
				// entries.
				if(!TextUtils.isEmpty(value)) {
					action.values.add(value);
				}
			}
		}
		return action;
	}
}
