/*
 * Wraps OnlineParamsManager with typed getters and keeps a list of parsers to call again when the
 * parameters change. String reads pass a BaseVerify and JSON reads a JsonVerify, with "" as the
 * default when none is given. Int and long reads pass no verifier and default to -1. A parser is
 * parsed once when registered through readParamConfig, and stays listed for notifyParamsUpdate
 * until unregisterUpdateNotify removes it.
 */
package com.alvilin.base.setting;

import com.alvilin.critical.params.OnlineParamsManager;
import com.alvilin.critical.params.verify.BaseVerify;
import com.alvilin.critical.params.verify.JsonVerify;

import java.util.concurrent.CopyOnWriteArrayList;

public final class OnlineParamsLoader {

    private static final String TAG = "OnlineParamsLoader";

    private static final BaseVerify DEFAULT_VERIFY = new BaseVerify();
    private static final JsonVerify JSON_VERIFY = new JsonVerify();
    /**
     * Copy-on-write so registration and removal can happen while the notify thread is iterating;
     * each loop walks the snapshot taken when it began.
     */
    private static final CopyOnWriteArrayList<ParamParser> PARAM_PARSERS = new CopyOnWriteArrayList<ParamParser>();

    public static String getString(String key){
        return OnlineParamsManager.getStringParams(key, "", DEFAULT_VERIFY);
    }

    public static String getString(String key, String defVal){
        return OnlineParamsManager.getStringParams(key, defVal, DEFAULT_VERIFY);
    }

    public static String getJson(String key){
        return OnlineParamsManager.getStringParams(key, "", JSON_VERIFY);
    }

    public static String getJson(String key, String defVal){
        return OnlineParamsManager.getStringParams(key, defVal, JSON_VERIFY);
    }

    public static int getInt(String key){
        return OnlineParamsManager.getIntParams(key, -1, null);
    }

    public static int getInt(String key, int defVal){
        return OnlineParamsManager.getIntParams(key, defVal, null);
    }

    public static long getLong(String key){
        return OnlineParamsManager.getLongParams(key, -1L, null);
    }

    public static long getLong(String key, long defVal){
        return OnlineParamsManager.getLongParams(key, defVal, null);
    }

    /**
     * The parser gets the current value at once, through the BaseVerify string getter; it is kept
     * for later updates only if isReceiveUpdate returns true.
     */
    public static void readParamConfig(ParamParser parser){
        String key = parser.getKey();
        parser.parse(getString(key));
        if(parser.isReceiveUpdate()) {
            PARAM_PARSERS.add(parser);
        }
    }

    public static void notifyParamsUpdate(){
        // Each call starts a new thread, so notifyUpdate runs off the caller's thread. An
        // exception from one parser is caught so the remaining parsers are still notified.
        new Thread(new Runnable(){
            @Override
            public void run() {
                for(ParamParser parser : PARAM_PARSERS){
                    try{
                        parser.notifyUpdate();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public static void unregisterUpdateNotify(ParamParser parser){
        try{
            PARAM_PARSERS.remove(parser);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
