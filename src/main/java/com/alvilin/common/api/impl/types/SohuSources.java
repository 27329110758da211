/*
 * Describes a video source whose playback goes to a dedicated player class. It carries five
 * integer identifiers that are read from JSON and written back out. parseArgs stores them in the
 * superclass's argument map, optArgs writes them out together with the episode, and onParseUrl
 * reports the source string itself as the only URL.
 */
package com.alvilin.common.api.impl.types;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SohuSources extends Sources{
    private static final String SOHU_VIDEO_PLAYER
    = "com.alvilin.videoplayer.players.SohuVideoPlayer";
    private static final String
    VID = "sohu_vid";
    private static final String
    SID = "sohu_sid";
    private static final String
    CID = "sohu_cid";
    private static final String
    DEFINITION = "sohu_definition";
    private static final String
    CATECODE = "sohu_catecode";

    @Override
    public void parseArgs(JSONObject args) {
        super.parseArgs(args);
        // optInt returns 0 for a missing or non-numeric key, so an absent id is stored as 0 rather
        // than left out.
        int vid = args.optInt(VID);
        int sid = args.optInt(SID);
        int cid = args.optInt(CID);
        int definition = args.optInt(DEFINITION);
        int cateCode = args.optInt(CATECODE);
        putArg(VID, vid);
        putArg(SID, sid);
        putArg(CID, cid);
        putArg(DEFINITION, definition);
        putArg(CATECODE, cateCode);
    }
    
    protected void optArgs(JSONObject jo, int flag) throws JSONException {
        jo.put(VID, getArg(VID));
        jo.put(SID, getArg(SID));
        jo.put(CID, getArg(CID));
        jo.put(DEFINITION, getArg(DEFINITION));
        jo.put("sohu_cateCode", getArg(CATECODE));
        // The inherited episode field is exported under the play-order key.
        jo.put("sohu_playOrder", episode);
    }
    
    public void onParseUrl(Context context) {
        List<String> urls = new ArrayList<String>();
        urls.add(source);
        // The source is passed unchanged as the single URL, because needParseUrl reports that no
        // resolution is needed.
        sendSdkParseResult(urls, source, 1000);
    }
    
    public boolean needParseUrl() {
        return false;
    }
    
    public boolean haveAd() {
        return true;
    }
    
    public boolean supportHardDecoder() {
        return false;
    }
    
    public boolean supportPrecache() {
        return false;
    }
    
    public boolean useDefPlayer() {
        return false;
    }
    
    public String getPlayerClassName() {
        return SOHU_VIDEO_PLAYER;
    }
}
