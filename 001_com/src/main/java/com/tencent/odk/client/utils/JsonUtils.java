/*
 * Recursively turns plain Java values into org.json values. toJsonValue is the dispatcher:
 * collections and arrays become JSONArray, maps become JSONObject, and each element goes back
 * through toJsonValue, so nested structures convert all the way down.
 */
package com.tencent.odk.client.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json转换工具类
 */
public class JsonUtils {

    /**
     * 转换为json
     */
    public static Object toJsonValue(Object value) {
        Object result = null;
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof JSONArray || value instanceof JSONObject) {
            result = value;
        } else if (value.equals(JSONObject.NULL)) {
            result = value;
        } else {
            try {
                if (value instanceof Collection) {
                    result = collectionToJson((Collection) value);
                } else if (value.getClass().isArray()) {
                    result = arrayToJson(value);
                } else if (value instanceof Map) {
                    result = mapToJson((Map) value);
                } else if (value instanceof Boolean
                        || value instanceof Byte
                        || value instanceof Character
                        || value instanceof Double
                        || value instanceof Float
                        || value instanceof Integer
                        || value instanceof Long
                        || value instanceof Short
                        || value instanceof String) {
                    result = value;
                } else if (value.getClass().getPackage().getName().startsWith("java.")) {
                    result = value.toString();
                }
            } catch (Exception e) {
                OdkLogger.logErrorWithThrowable("processObjectInJson", e);
            }
        }
        return result;
    }

    /**
     * array 转json
     */
    public static JSONArray arrayToJson(Object array) throws JSONException {
        Class<?> type = array.getClass();
        if (!type.isArray()) {
            throw new JSONException("Not a primitive array: " + type);
        }
        final int length = Array.getLength(array);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < length; ++i) {
            jsonArray.put(toJsonValue(Array.get(array, i)));
        }
        return jsonArray;
    }

    /**
     * 集合转json
     */
    public static JSONArray collectionToJson(Collection collection) {
        JSONArray jsonArray = new JSONArray();
        if (collection != null) {
            for (final Object aCollection : collection) {
                jsonArray.put(toJsonValue(aCollection));
            }
        }
        return jsonArray;
    }

    /**
     * map转json
     */
    public static JSONObject mapToJson(Map map) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        Set<Map.Entry> entries = map.entrySet();
        for (final Map.Entry entry : entries) {
            String key = (String) entry.getKey();
            if (key == null) {
                throw new NullPointerException("key == null");
            }
            jsonObject.put(key, toJsonValue(entry.getValue()));
        }
        return jsonObject;
    }
}
