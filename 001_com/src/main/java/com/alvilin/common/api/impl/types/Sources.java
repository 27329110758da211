/*
 * Describes one playable source of a video and builds the JSON arguments used to resolve it.
 * parseArgs fills the basic fields and keeps the JSON object. getVideoSource later packs the
 * fields and that object into new arguments, and optArgs is where extra keys go. Results come back
 * through the listener set by onPrepare. The boolean methods are defaults that subclasses may
 * override.
 */
package com.alvilin.common.api.impl.types;

import android.content.Context;

import com.alvilin.base.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Sources implements Model, Comparable<Sources> {
    public String site;
    public String source;
    public int episode_parse_method;
    public int episode; //集数

    public int alvilin_definition; //清晰度
    public long duration;
    public int sortNumber; //排序号码
    /**
     * Subclasses store values here through putArg; getArg returns null for a key that is absent.
     */
    private Map<String, Object> extraArgs = new HashMap<>();
    private JSONObject mOriginObj;
    private ParseListener mParseListener;

    public Object getArg(String key) {
        return extraArgs.get(key);
    }

    protected void putArg(String key, Object originContent) {
        extraArgs.put(key, originContent);
    }

    public String toString(){
        return "[site :"+site+"  definition:  "+alvilin_definition+"]";
    }

    /**
     * 排序规则：site为空的排在前面，
     * 清晰度优先（高清晰度在前），
     * 清晰度相同时按sortNumber升序
     */
    @Override
    public int compareTo(Sources src2) {
        int compValue = -1;
        // An empty site on the other source returns 1 before this source's site is checked, so two
        // sources that both lack a site compare as 1. For example, definitions 3 and 1 give 1 - 3
        // = -2, so the definition-3 source comes first. With equal definitions, sortNumber 2
        // against 5 gives -3.
        if (StringUtil.isEmpty(src2.site)) {
            compValue = 1;
        } else if (StringUtil.isEmpty(this.site)) {
            compValue = -1;
        } else if (this.alvilin_definition == src2.alvilin_definition) {
            compValue = this.sortNumber - src2.sortNumber;
        } else {
            compValue = src2.alvilin_definition - this.alvilin_definition;
        }
        return compValue;
    }

    public interface ParseListener {
        void sendSdkParseResult(List<String> urls ,String header ,int bufferd);
        void setVideoHeaderAndTailer(int header,int tailer);
    }

    /**
     * Only five keys are read, and missing keys become empty strings or 0. alvilin_definition and
     * sortNumber keep their current values. A null argument throws on the first opt call.
     */
    public void parseArgs(JSONObject originObj) {
        mOriginObj = originObj;
        site = originObj.optString("site");
        source = originObj.optString("source");
        episode_parse_method = originObj.optInt("episode_parse_method");
        episode = originObj.optInt("episode");
        duration = originObj.optLong("duration");
    }

    public void onPrepare(ParseListener listener){
        mParseListener = listener;
    }

    public JSONObject getVideoSource(String playUrl,int isCheckCache) {
        JSONObject args = new JSONObject();
        // Any exception, including one from optArgs, is printed, and the keys added so far are
        // returned.
        try {
            if (StringUtil.isNotEmpty(playUrl)) {
                args.put("play_url", playUrl);
            }
            args.put("parse_method", episode_parse_method);
            args.put("definitions", alvilin_definition);
            // This is null until parseArgs has run, and then origin_content is left out.
            if(mOriginObj!=null){
                args.put("origin_content", mOriginObj);
            }
            optArgs(args,isCheckCache);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return args;
    }

    protected void sendSdkParseResult(List<String> playUrls, String xheaders, int bufferd){
        // Results are dropped unless onPrepare has set a listener.
        if(mParseListener!=null){
            mParseListener.sendSdkParseResult(playUrls,xheaders,bufferd);
        }
    }

    protected void setVideoHeaderAndTailer(int header,int tailer) {
        if(mParseListener!=null){
            mParseListener.setVideoHeaderAndTailer(header,tailer);
        }
    }

    protected void optArgs(JSONObject args,int isCheckCache) throws JSONException {
        // Subclasses may override this to add keys. The base version adds origin_url only when
        // source is non-empty.
        if (StringUtil.isNotEmpty(source)) {
            args.put("origin_url", source);
        }
        args.put("is_check_cache", isCheckCache);
    }

    public String getPlayerClassName(){return null;};

    public boolean needParseUrl(){
        return true;
    }

    public boolean haveAd(){
        return false;
    }

    public boolean supportHardDecoder(){
        return true;
    }

    public boolean supportPrecache(){
        return true;
    }

    public boolean useDefPlayer(){
        return true;
    }

    public void onParseUrl(Context context) {}

    private static final String TAG = "Sources";
    //默认解析方式
    public static final int DEFAULT_PARSE_METHOD = 0;
}
