/*
 * Supplies eye-protection timing limits from an online JSON parameter, and passes state, pause and
 * timing reads and writes through to EyeProtectState and EyeProtectPreferences. The three limit
 * getters all go through getLongParam. On each call it refreshes the shared static configJson from
 * the parameter loader, then looks up a single key and falls back to the caller's default. The
 * remaining static methods are one-line delegates, and the getter and setter for one value
 * sometimes go to different classes.
 */
package com.alvilin.eyeprotect;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

public final class EyeProtectConfig {
	
	/**
	 * Shared across all calls and threads with no locking; it holds whatever text the last parse()
	 * callback delivered.
	 */
	static String configJson;


    public static long getWatchTime() {
        long defaultTime = 60 * 60;

        // A stored value is scaled by 1000 just like the default, so watch_time 1800 returns
        // 1,800,000 and an absent key returns 3,600,000.
        return getLongParam("watch_time", defaultTime) * 1000;
    }

    public static long getRestTime() {
        long defaultTime = 10 * 60;

        return getLongParam("rest_time", defaultTime) * 1000;
    }
    
    public static int getShowTimes() {
        long defaultTime = 3;

        // The long is narrowed by a plain cast, so values beyond int range wrap around rather than
        // clamp.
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
            // Null or empty text means no parameter has been delivered, so the default is returned
            // without any JSON parsing.
            if (StringUtil.isEmptyString(configJson)) { 
                return value;
            }

            // optLong keeps value, which is still the default here, when the key is absent or not
            // a number. Malformed JSON throws into the catch below, which also leaves the default
            // in place.
            value = new JSONObject(configJson).optLong(key, value);
            LogUtil.v("EyeProtectOnlineParams", "eyeProtect ---- server " + key + " " + value);
            // Negative results fall back to the default, while zero passes through:
            // {"rest_time":-5} makes getLongParam return 600, and {"rest_time":0} makes it return
            // 0.
            if (value < 0) { 
                return defaultValue;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    // The backend's eye protect state, kept in EyeProtectPreferences under the keys EyeProtectState uses.
    public static boolean isEnabled() {
        return EyeProtectState.isEyeProtecting();
    }

    public static void setEnabled(boolean enabled) {
        EyeProtectPreferences.getInstance().putBoolean("eyeProtectStatus", enabled);
    }

    public static int getState() {
        return EyeProtectState.getCurrentState();
    }

    public static void setState(int state) {
        EyeProtectState.setCurrentState(state);
    }

    public static int nextState(int state) {
        return EyeProtectState.toggleState(state);
    }

    public static boolean isVideoPaused() {
        return EyeProtectPreferences.getInstance().getBoolean("videoPaused", false);
    }

    public static void setVideoPaused(boolean paused) {
        EyeProtectState.setVideoPaused(paused);
    }

    public static long getPauseTime() {
        return EyeProtectPreferences.getInstance().getLong("eyeProtectStopPlayTime", 0);
    }

    public static void setPauseTime(long time) {
        EyeProtectState.setStopPlayTime(time);
    }

    public static long getStateChangeTime() {
        return EyeProtectPreferences.getInstance().getLong("eyeProtectStateStartTime", 0);
    }

    public static void setStateChangeTime(long time) {
        EyeProtectState.setStateStartTime(time);
    }

    public static long getStartTime() {
        return EyeProtectPreferences.getInstance().getLong("eyeProtectCountStartTime", 0);
    }

    public static void setStartTime(long time) {
        EyeProtectState.setCountStartTime(time);
    }

    public static long getPlayTimeLimit() {
        return EyeProtectState.getPlayTime();
    }

    public static void setPlayTimeLimit(long time) {
        EyeProtectPreferences.getInstance().putLong("eyeProtectPlayTime", time);
    }

    public static long getRestTimeLimit() {
        return EyeProtectState.getRestTime();
    }

    public static void setRestTimeLimit(long time) {
        EyeProtectPreferences.getInstance().putLong("eyeProtectRestTime", time);
    }

    public static void setRemainingTime(long time) {
        EyeProtectState.setCountTime(time);
    }

    // A new state (withNotify) counts its full time; otherwise the remaining time stored.
    public static long getCountDownTime(int state, boolean withNotify) {
        return EyeProtectState.computeCountTime(state, withNotify);
    }
}
