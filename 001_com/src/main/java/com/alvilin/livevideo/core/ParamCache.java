/*
 * Single shared holder of three parameter maps, holding int, object and string values, all filed
 * under one integer key. put stores all three at once, and each remove call takes out one map and
 * returns it, or null if it is absent. Removing one map leaves the other two in place.
 */
package com.alvilin.livevideo.core;

import java.util.HashMap;

public final class ParamCache {
    private static ParamCache paramCache;

    private HashMap<Integer, HashMap<String, String>> stringMaps = new HashMap<Integer, HashMap<String, String>>();
    private HashMap<Integer, HashMap<String, Object>> objectMaps = new HashMap<Integer, HashMap<String, Object>>();
    private HashMap<Integer, HashMap<String, Integer>> intMaps = new HashMap<Integer, HashMap<String, Integer>>();

    private ParamCache() {
    }

    /**
     * A later put with the same key replaces all three maps, including with null values.
     */
    public final void put(Integer key, HashMap<String, Integer> intMap, HashMap<String, Object> objectMap, HashMap<String, String> stringMap) {
        intMaps.put(key, intMap);
        objectMaps.put(key, objectMap);
        stringMaps.put(key, stringMap);
    }

    public final HashMap<String, Integer> removeIntMap(Integer key) {
        return this.intMaps.remove(key);
    }

    public final HashMap<String, Object> removeObjectMap(Integer key) {
        return this.objectMaps.remove(key);
    }

    public final HashMap<String, String> removeStringMap(Integer key) {
        return this.stringMaps.remove(key);
    }

    public static ParamCache getInstance() {
        if (null == paramCache) {
            // The instance is created lazily on the first call.
            paramCache = new ParamCache();
        }
        return paramCache;
    }
}
