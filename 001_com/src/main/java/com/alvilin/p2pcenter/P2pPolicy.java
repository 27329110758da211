/*
 * Base for a peer-to-peer playback engine. An implementation is built with a library path, can be
 * given a callback, and fills in start/stop, engine start/exit and URL conversion from JSON
 * parameters. The callback receives string-keyed maps. The key names and integer codes here are
 * what implementations and callers share.
 */
package com.alvilin.p2pcenter;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public abstract class P2pPolicy {
    
    public static final String KEY_URL = "url";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    
    public static final String KEY_EVENT_TYPE = "event_type";
    public static final String KEY_EVENT_STRING_EXTRA1 = "event_string_extra1";
    public static final String KEY_EVENT_INT_EXTRA1 = "event_int_extra1";
    public static final String KEY_EVENT_FLOAT_EXTRA1 = "event_float_extra1";
    
    public static final int ON_ERROR = 0;
    public static final int ON_PREPARED = 1;
    public static final int ON_COMPLETED = 2;
    
    /**p2p引擎缓冲百分比*/
    public static final int ON_BUFFERING_PERCENTAGE = 3;
    /**p2p引擎缓冲速率*/
    public static final int ON_BUFFERING_RATE = 4;
    
    public static final int ON_DIFF_DATA = 5;
    
    public static final int ON_SPACE_EMPTY = 6;
    public static final int ON_RUN_STATUS = 7;
    /**
     * These repeat the values 0 to 2 of ON_ERROR, ON_PREPARED and ON_COMPLETED, so they can be
     * told apart from those event codes only by the field they are read from.
     */
    public static final int ON_RUN_STATUS_0 = 0;
    public static final int ON_RUN_STATUS_1 = 1;
    public static final int ON_RUN_STATUS_2 = 2;
    
    protected String mLibPath;
    protected P2pCallback mP2pCallback;
    
    public P2pPolicy(String libPath) {
        mLibPath = libPath;
    }
    
    /**
     * Replaces any earlier callback; subclasses reach it through the protected mP2pCallback field.
     */
    public void setP2pCallback(P2pCallback p2pCallback) {
        this.mP2pCallback = p2pCallback;
    }
    
    public interface P2pCallback {
        
        public void notify(Map<String, Object> object);
    }
    
    public abstract void start();
    
    public abstract void stop();
    
    public abstract void startP2pEngine(Context context, JSONObject params);
    
    public abstract void exitP2pEngine();
    
    public abstract String getP2pUrl(JSONObject params);
    
}
