/*
 * Declares two boolean tests, isValidP2pUrl and isValidUrl, that subclasses run over a JSON
 * parameter object, plus the names of its url and context entries.
 */
package com.alvilin.p2pcenter;

import org.json.JSONObject;

public abstract class P2pUrlFilter {
    public static final String KEY_URL = "url";
    
    public static final String KEY_CONTEXT = "context";
    
    
    public abstract boolean isValidP2pUrl(JSONObject params);
    public abstract boolean isValidUrl(JSONObject params);
    
}
