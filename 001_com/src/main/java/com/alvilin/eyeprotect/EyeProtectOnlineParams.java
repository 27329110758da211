/*
 * Reads the eye-protection settings from the online parameter config named v2_eye_protect_config
 * and supplies local fallbacks when they are missing. Each public getter calls loadParams, which
 * rereads the config into the shared configJson field and parses it with Gson into an
 * EyeProtectOnlineParamsEntity, so nothing is cached between calls. The watch and rest lists
 * arrive as millisecond strings, and toMinuteStrings turns them into minute strings. Missing
 * config, bad JSON or empty lists make the getters return false, the default arrays, or index 0.
 */
package com.alvilin.eyeprotect;

import com.google.gson.Gson;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.eyeprotect.entity.EyeProtectOnlineParamsEntity;

import java.util.List;

public final class EyeProtectOnlineParams {
    /**
     * Holds the last raw JSON handed to the parser. loadParams reads it right after
     * readParamConfig, so if parse is not called it still holds an earlier value or null.
     */
    static String configJson;
    /**
     * 观看时长:10/20/40/60/80/100(分钟)
     */
    public static final String[] defaultWatchTimes = new String[]{"10", "20", "40", "60", "80", "100"};
    /**
     * 休息时长:10/20/30/40/50/60(分钟)
     */
    public static final String[] defaultRestTimes = new String[]{"10", "20", "30", "40", "50", "60"};

    public static boolean isEnabled() {
        EyeProtectOnlineParamsEntity entity;
        try {
            entity = loadParams();
            if (null != entity) {
                // Only the value 1 enables the feature. Any other number, a null entity or an
                // exception gives false.
                return entity.eye_protect_enable == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String[] getWatchTimes() {
        EyeProtectOnlineParamsEntity entity;
        try {
            entity = loadParams();
            if (null != entity && null != entity.watch_time_list && entity.watch_time_list.size() != 0) {
                // A non-numeric entry makes Long.valueOf throw inside toMinuteStrings, and the
                // catch below then returns the whole default list.
                return toMinuteStrings(entity.watch_time_list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultWatchTimes;
    }

    public static String[] getRestTimes() {
        EyeProtectOnlineParamsEntity entity;
        try {
            entity = loadParams();
            if (null != entity && null != entity.rest_time_list && entity.rest_time_list.size() != 0) {
                return toMinuteStrings(entity.rest_time_list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultRestTimes;
    }

    public static int getDefaultWatchTimeIndex() {
        EyeProtectOnlineParamsEntity entity = loadParams();
        // With no config the first option, index 0, is used; a configured index is returned as
        // stored.
        return null != entity ? entity.default_watch_time_index : 0;
    }

    public static int getDefaultRestTimeIndex() {
        EyeProtectOnlineParamsEntity entity = loadParams();
        return null != entity ? entity.default_rest_time_index : 0;
    }

    private static EyeProtectOnlineParamsEntity loadParams() {
        try {
            OnlineParamsLoader.readParamConfig(new ParamParser("v2_eye_protect_config", true) {
                @Override
                public final void parse(String value) {
                    configJson = value;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LogUtil.v("EyeProtectOnlineParams", "eyeProtect ---- eyeProtectConfig = " + configJson);
            // An empty or null config yields null without parsing. Malformed JSON makes Gson
            // throw, which also ends in null.
            if (!StringUtil.isEmpty(configJson)) {
                return new Gson().fromJson(configJson, EyeProtectOnlineParamsEntity.class);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    private static String[] toMinuteStrings(List<String> list) {
        String[] minuteStringArray = null;
        if (null != list && list.size() != 0) {
            minuteStringArray = new String[list.size()];
            for (int i = 0; i < minuteStringArray.length; i++) {
                Long time = Long.valueOf(list.get(i));
                // Integer division by 60000 truncates, so "600000" becomes "10" and "90000"
                // becomes "1".
                minuteStringArray[i] = time / 60 / 1000 + "";
            }
        }
        return minuteStringArray;
    }
}
