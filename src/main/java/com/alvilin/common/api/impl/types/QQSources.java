/*
 * Copies QQ-specific values (cid, vid, header, tailer, definition) from a JSON object into the
 * argument store inherited from Sources, writes some of them back out, and reports the source
 * unchanged as its own play list. optArgs and onParseUrl cast stored values to Integer, so they
 * rely on parseArgs having run first. The boolean methods and getPlayerClassName describe how the
 * source is played.
 */
package com.alvilin.common.api.impl.types;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QQSources extends Sources {
    private static final String TAG = "QQSources";
    
    private static final String QQ_VIDEO_PLAYER = "com.alvilin.videoplayer.players.QQVideoPlayer";
    
    private static final String CID = "qq_cid";
    private static final String VID = "qq_vid";
    private static final String HEADER = "qq_header";
    private static final String TAILER = "qq_tailer";
    private static final String DEFINITION = "qq_definition";

    @Override
    public void parseArgs(JSONObject json) {
        super.parseArgs(json);
        String cid = json.optString(CID);
        String vid = json.optString(VID);
        // optInt yields 0 for a missing or non-numeric key, and optString yields an empty string,
        // so every key gets a stored value.
        int header = json.optInt(HEADER);
        int tailer = json.optInt(TAILER);
        int definition = json.optInt(DEFINITION);
        putArg(CID, cid);
        putArg(VID, vid);
        putArg(HEADER, header);
        putArg(TAILER, tailer);
        putArg(DEFINITION, definition);
    }

    protected void optArgs(JSONObject json, int isCheck) throws JSONException {
        String cid = (String) getArg(CID);
        String vid = (String) getArg(VID);
        final int def = (Integer) getArg(DEFINITION);
        if (cid != null) {
            json.put(CID, cid);
        }
        if (vid != null) {
            json.put(VID, vid);
        }
        // Definition is always written, even when the input lacked it, in which case it is 0.
        json.put(DEFINITION, def);
    }
    
    public void onParseUrl(Context context) {
        int header = (Integer) getArg(HEADER);
        int tailer = (Integer) getArg(TAILER);
        // header and tailer are given in seconds
        setVideoHeaderAndTailer(header * 1000, tailer * 1000);
        List<String> list = new ArrayList<String>();
        // The list holds only the source itself, so playback uses it as is.
        list.add(source);
        sendSdkParseResult(list, source, 1000);
    }

    public boolean needParseUrl() {
        return false;
    }

    public boolean haveAd() {
        return true;
    }

    public boolean useDefPlayer() {
        return false;
    }
    
    public boolean supportHardDecoder() {
        return false;
    }
    
    public boolean supportPrecache() {
        return false;
    }
    
    public String getPlayerClassName() {
        return QQ_VIDEO_PLAYER;
    }
}
