/*
 * Base class for parsers that turn a decoded JSON value into a typed result through parse, with
 * static helpers that subclasses share. parseJson turns a response string into the JSONObject,
 * JSONArray or primitive that a subclass's parse then receives.
 */
package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.exception.ApiParseException;
import com.alvilin.common.api.impl.exception.EmptyApiException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public abstract class JsonParser2<T> {
	public static ArrayList<Integer> toIntList(JSONArray array) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Elements that cannot be read as ints become -1, so the list always has the
				// array's length. For example, [5,"x"] gives [5,-1].
				int id = array.optInt(i, -1);
				list.add(Integer.valueOf(id));
			}
		}
		return list;
	}

	/**
	 * A null array gives an empty list.
	 */
	public static List<String> toStringList(JSONArray array) {
		List<String> list = new ArrayList<String>();
		if (array != null) {
			// stops at the first element that cannot be read as a string
			try {
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * Only the first JSON value in result is read. A syntax error is printed and rethrown as
	 * ApiParseException with the same message.
	 */
	public static Object parseJson(String result) throws ApiParseException {
        JSONTokener tokener = new JSONTokener(result);
        try {
            return tokener.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiParseException(e.getMessage());
        }
    }
	public abstract T parse(Object jObject) throws EmptyApiException, ApiParseException;

	
}
