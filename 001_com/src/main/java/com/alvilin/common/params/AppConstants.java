package com.alvilin.common.params;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvilin.critical.params.OnlineParamsManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Values of the older home that online parameters set: which parameters it follows (mode 0:
 * Umeng's online configuration, mode 1: the app's own, see AnalyticsInitializer), how often mode 1
 * reruns, and the device lists that the player settings broadcast. loadConfig takes each value
 * from the online parameters, else the one saved last; saveConfig keeps the current ones.
 */
public final class AppConstants {
    static final String PREFS = "app_constants";

    public static int onlineMode = 0;
    /** In milliseconds. */
    public static long retryDelay = 60 * 60 * 1000L;
    public static String hardwareDecodeDevices;
    public static String currentPositionDevices;
    public static String videoCachingDevices;
    public static String systemVolumeAdjustDevices;
    /** The pairing site, shown beside the bind account's pin code. */
    public static String networkUrl;
    /** Where the bound account is, after the bind account's "bound" tip. */
    public static final String BOUND_ACCOUNT = "the forum";

    private AppConstants() {
    }

    public static int getOnlineMode() {
        return onlineMode;
    }

    public static void loadConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        onlineMode = Integer.parseInt(read(context, prefs, "online_mode", String.valueOf(onlineMode)));
        retryDelay = Long.parseLong(read(context, prefs, "online_retry_delay", String.valueOf(retryDelay)));
        hardwareDecodeDevices = read(context, prefs, "use_hardware_decode_devices", hardwareDecodeDevices);
        currentPositionDevices = read(context, prefs, "support_current_position_devices", currentPositionDevices);
        videoCachingDevices = read(context, prefs, "support_video_caching_devices", videoCachingDevices);
        systemVolumeAdjustDevices = read(context, prefs, "use_system_volume_adjust_devices", systemVolumeAdjustDevices);
        networkUrl = read(context, prefs, "bind_account_url", networkUrl);
    }

    public static void saveConfig(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("online_mode", String.valueOf(onlineMode))
                .putString("online_retry_delay", String.valueOf(retryDelay))
                .putString("use_hardware_decode_devices", hardwareDecodeDevices)
                .putString("support_current_position_devices", currentPositionDevices)
                .putString("support_video_caching_devices", videoCachingDevices)
                .putString("use_system_volume_adjust_devices", systemVolumeAdjustDevices)
                .putString("bind_account_url", networkUrl)
                .apply();
    }

    /** Umeng's online value of key, else the app's online parameter, else the saved one, else current. */
    static String read(Context context, SharedPreferences prefs, String key, String current) {
        String value = MobclickAgent.getConfigParams(context, key);
        if (TextUtils.isEmpty(value)) {
            value = OnlineParamsManager.getStringParams(key, null, null);
        }
        return TextUtils.isEmpty(value) ? prefs.getString(key, current) : value;
    }
}
