/*
 * Converts JSON text and org.json containers into plain Java values, printing and swallowing parse
 * errors. Each helper is independent and reads only its argument. None of them recurses, so nested
 * arrays and objects come back as org.json instances.
 */
package com.alvilin.common.util;

import com.alvilin.base.util.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * 解析JSON中的Int数据
     */
    public static Integer parseJsonInt(String strJson, String desKey) {
        // Stays null when either argument is empty or the text fails to parse. optInt gives 0 for
        // a missing or non-numeric key, so 0 cannot be told apart from an absent value.
        Integer result = null;

        if (!StringUtil.isEmpty(strJson) && !StringUtil.isEmpty(desKey)) {
            try {
                JSONObject json = new JSONObject(strJson);
                result = json.optInt(desKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static ArrayList<Object> jsonArray2List(JSONArray jsonArray) {
        ArrayList<Object> list = new ArrayList<Object>();
        if (jsonArray != null) {
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                // Elements are copied by index in order, without converting them.
                list.add(jsonArray.opt(i));
            }
        }
        return list;
    }

    public static HashMap<String, Object> jsonObject2Map(JSONObject jsonObject) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (jsonObject != null) {
            try {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = jsonObject.opt(key);
                    map.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
