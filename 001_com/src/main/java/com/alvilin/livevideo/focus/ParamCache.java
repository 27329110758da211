/*
 * A process-wide holder that stores three parameter maps under one integer id so that another
 * component can collect them later. Each take method removes its map, so each map can be taken
 * once and a second take returns null.
 */
package com.alvilin.livevideo.focus;

import java.util.HashMap;

public final class ParamCache {
    private static ParamCache instance;
    private HashMap<Integer, HashMap<String, Integer>> intMapsCache =
            new HashMap<Integer, HashMap<String, Integer>>();
    private HashMap<Integer, HashMap<String, Object>> objectMapsCache =
            new HashMap<Integer, HashMap<String, Object>>();
    private HashMap<Integer, HashMap<String, String>> stringMapsCache =
            new HashMap<Integer, HashMap<String, String>>();

    private ParamCache() {

    }

    /**
     * A repeated id replaces all three maps stored for it.
     */
    public void put(Integer id,
                    HashMap<String, Integer> agams,
                    HashMap<String, Object> oamp,
                    HashMap<String, String> saps) {
        intMapsCache.put(id, agams);
        objectMapsCache.put(id, oamp);
        stringMapsCache.put(id, saps);
    }

    public HashMap<String, Integer> takeIntMap(Integer id) {
        return intMapsCache.remove(id);
    }

    public HashMap<String, Object> takeObjectMap(Integer id) {
        return objectMapsCache.remove(id);
    }

    public HashMap<String, String> takeStringMap(Integer id) {
        return stringMapsCache.remove(id);
    }

    /**
     * Created lazily on the first call.
     */
    public static ParamCache getInstance() {
        if (instance == null) {
            instance = new ParamCache();
        }

        return instance;
    }
}
