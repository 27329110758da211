/*
 * Supplies eye-protect settings from the online parameter "v2_eye_protect_config". loadConfig asks
 * OnlineParamsLoader to read it through a ConfigParser, which writes the raw JSON into the shared
 * static configJson, and then parses whatever configJson holds with Gson. The option getters call
 * loadConfig on every call and divide each list entry by 60000. When the config is missing, empty
 * or throws, they return the built-in defaults, and isEyeProtectEnabled returns false.
 */
package com.alvilin.eyeprotect;

import com.google.gson.Gson;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.eyeprotect.entity.EyeProtectOnlineParamsEntity;

import java.util.List;

public class EyeProtectConfigs {

    /**
     * Set by ConfigParser.parse and read by loadConfig; if a read throws, the previous value is
     * parsed again.
     */
    static String configJson;

    /**
     * Already in the divided form that toMinuteStrings produces, so they compare directly with the
     * activity's minute strings.
     */
    public static final String[] DEFAULT_WATCH_TIMES = new String[]{"10", "20", "40", "60", "80", "100"};
    public static final String[] DEFAULT_REST_TIMES = new String[]{"10", "20", "30", "40", "50", "60"};

    public static String[] getWatchTimeOptions() {
        try {
            EyeProtectOnlineParamsEntity eyeProtectConfig = loadConfig();
            if (eyeProtectConfig != null && eyeProtectConfig.watch_time_list != null
                    && eyeProtectConfig.watch_time_list.size() != 0) {

                return toMinuteStrings(eyeProtectConfig.watch_time_list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return DEFAULT_WATCH_TIMES;
    }

    public static boolean isEyeProtectEnabled() {
        try {
            EyeProtectOnlineParamsEntity eyeProtectConfig = loadConfig();
            if (eyeProtectConfig != null) {
                // Only exactly 1 enables; 0, which a primitive int holds when the field is absent,
                // reads as disabled.
                return eyeProtectConfig.eye_protect_enable == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static EyeProtectOnlineParamsEntity loadConfig() {
        try {
            OnlineParamsLoader.readParamConfig(new ConfigParser("v2_eye_protect_config", true));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LogUtil.v("EyeProtectOnlineParams", "eyeProtect ---- eyeProtectConfig = " + configJson);
            return (StringUtil.isEmpty(configJson) ? null : new Gson().fromJson(configJson, EyeProtectOnlineParamsEntity.class));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String[] getRestTimeOptions() {
        try {
            EyeProtectOnlineParamsEntity eyeProtectConfig = loadConfig();
            if (eyeProtectConfig != null && eyeProtectConfig.rest_time_list != null
                    && eyeProtectConfig.rest_time_list.size() != 0) {

                return toMinuteStrings(eyeProtectConfig.rest_time_list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return DEFAULT_REST_TIMES;
    }

    private static String[] toMinuteStrings(List<String> timeList) {
        if (timeList == null || timeList.size() == 0) {
            return null;
        }
        String[] res = new String[timeList.size()];
        for (int i = 0; i < res.length; i++) {
            // Each entry must parse as a long: "3600000" / 60000 gives "60", and integer division
            // drops remainders, so "90000" gives "1". A non-numeric entry throws, and the calling
            // getter catches it and returns the defaults.
            res[i] = (Long.valueOf(timeList.get(i)) / 60000l) + "";
        }

        return res;
    }
}
