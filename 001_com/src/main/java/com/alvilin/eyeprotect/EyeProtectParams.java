/*
 * Reads eye-protect timing values from a JSON config string that is fetched online. Each getter
 * reloads the config through EyeProtectConfigParser before reading its key. A getter returns its
 * default when the string is empty, cannot be parsed, lacks the key or holds a negative value.
 */
package com.alvilin.eyeprotect;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

public final class EyeProtectParams {

    static String eyeProtectConfig;

    public static final long getWatchTime() {
        long oneHour = 60 * 60;
        // Config values are in seconds, so the default of 3600 becomes 3600000 ms.
        long time = getLongParam("watch_time", oneHour) * 1000;
        return time;
    }

    public static final long getRestTime() {
        long tenMin = 10 * 60;
        long time = getLongParam("rest_time", tenMin) * 1000;
        return time;
    }

    public static final int getShowTimes() {
        long showTimes = getLongParam("show_times", 3);
        return (int) showTimes;
    }

    public static final long getLongParam(String key, long defaultVal) {
        long value = defaultVal;
        try {
            // The parser sets eyeProtectConfig as a side effect, so a successful reload is what
            // the JSON below is built from.
            OnlineParamsLoader.readParamConfig(new EyeProtectConfigParser("eye_protect_config"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // a failed reload still falls back to the last loaded config
        try {
            LogUtil.v("EyeProtectOnlineParams", "eyeProtect ---- eyeProtectConfig = " + eyeProtectConfig);

            if (!StringUtil.isEmpty(eyeProtectConfig)) {
                JSONObject json = new JSONObject(eyeProtectConfig);
                value = json.optLong(key, defaultVal);

                LogUtil.v("EyeProtectOnlineParams", "eyeProtect ---- server " + key + " " + value);
                // A negative value such as -5 is replaced by defaultVal, while zero is kept.
                if (value < 0) {
                    return defaultVal;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

}
