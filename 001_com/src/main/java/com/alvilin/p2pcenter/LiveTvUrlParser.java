/*
 * Subclasses supply parseProxyUrl, and parse puts the string it returns under the play-URL key of
 * a new JSONObject. It returns null only if building that object throws.
 */
package com.alvilin.p2pcenter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LiveTvUrlParser {
    public static final String KEY_URL = "url";
    public static final String KEY_TOKEN = "access_token";
    
    public static final String KEY_PLAY_URL = "playUrl";
    public static final String KEY_PLAY_HEADERS = "playheaders";
    
    public static final String KEY_CONTEXT = "context";
    
    public abstract String parseProxyUrl(JSONObject params);
    
    public JSONObject parse(JSONObject params) {
        JSONObject result = null;
        try {
            // If parseProxyUrl returns null, org.json's put removes the key, so the caller gets an
            // empty object rather than null.
            result = new JSONObject().put(KEY_PLAY_URL,parseProxyUrl(params));
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
