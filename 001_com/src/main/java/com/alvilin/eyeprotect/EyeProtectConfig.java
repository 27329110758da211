package com.alvilin.eyeprotect;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

public final class EyeProtectConfig {
	
	static String configJson;


    /**
     * The config holds seconds and the result is milliseconds, e.g. the default 3600 s gives
     * 3,600,000 ms.
     */
    public static long getWatchTime() {
        long defaultTime = 60 * 60;

        return getLongParam("watch_time", defaultTime) * 1000;
    }

    public static long getRestTime() {
        long defaultTime = 10 * 60;

        return getLongParam("rest_time", defaultTime) * 1000;
    }
    
    public static int getShowTimes() {
        long defaultTime = 3;

        // This is a count, not a time, so there is no scaling. The long is cast to int.
        return (int) getLongParam("show_times", defaultTime);
    }

    /**
     * Reads a long value for the key from the online eye protect config,
     * falling back to the default when it is missing or negative.
     */
    public static long getLongParam(String key, long defaultValue) {
        long value = defaultValue;

        try {
            // configJson is set only from parse(). Until parse() runs, the field keeps its earlier
            // value or stays empty.
            OnlineParamsLoader.readParamConfig(new ParamParser("eye_protect_config") {
                @Override
                public void parse(String param) {
                    configJson = param;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LogUtil.v("EyeProtectOnlineParams", "eyeProtect ---- eyeProtectConfig = " + configJson);
            if (StringUtil.isEmptyString(configJson)) { 
                return value;
            }

            // A missing key keeps the default. Bad JSON throws before the assignment, so the
            // default is returned then too.
            value = new JSONObject(configJson).optLong(key, value);
            LogUtil.v("EyeProtectOnlineParams", "eyeProtect ---- server " + key + " " + value);
            if (value < 0) { 
                return defaultValue;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }
}
