/*
 * Static helpers that pull one top-level value out of JSON text; both return null for empty text
 * or key, or for text that fails to parse.
 */
package com.alvilin.base.util;

import org.json.JSONObject;

public class JsonUtil {
    public static String parseJsonString(String json, String key) {
        String result = null;
        if (!StringUtil.isEmptyString(json) && !StringUtil.isEmptyString(key)) {
            try {
                JSONObject jsobj = new JSONObject(json);
                result = jsobj.optString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Integer parseJsonInt(String json, String key) {
        Integer result = null;
        if (!StringUtil.isEmptyString(json) && !StringUtil.isEmptyString(key)) {
            try {
                JSONObject jsobj = new JSONObject(json);
                // getInt throws on a missing or non-numeric key, so that case also yields null,
                // while optString above yields an empty string instead.
                result = jsobj.getInt(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
