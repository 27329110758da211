package com.alvilin.launcher.util;

import android.content.Context;
import android.provider.Settings;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ApplicationInfo;

/**
 * The video settings of the older settings screens, stored in the same Settings.System keys that
 * AppSetting reads for the player, so a value chosen here is the one playback uses.
 */
public final class LiveVideoPrefs {

    /** Written directly by LiveVideoSettings; 1 turns preparatory caching on. */
    private static final String KEY_PREPARATORY_CACHING = "open_preparatory_caching";
    /** Live TV's p2p mode, as the live-TV settings screen keeps it: 0 on, 1 off. */
    private static final String KEY_TV_P2P_MODE = "tv_p2p_mode";

    private LiveVideoPrefs() {
    }

    public static int getAutoStart(Context context) {
        return AppSetting.getAutoBoot(context);
    }

    public static void setAutoStart(Context context, int value) {
        AppSetting.setAutoBoot(context, value);
    }

    public static int getDecoder(Context context) {
        return AppSetting.getVideoDecoderType(context);
    }

    public static void setDecoder(Context context, int value) {
        AppSetting.setVideoDecoderType(context, value);
    }

    public static int getDefaultDecoder() {
        return AppSetting.videoDefaultDecoder(ApplicationInfo.getContext());
    }

    public static int getDefinition(Context context) {
        return AppSetting.getVideoSmartDefinition(context);
    }

    public static void setDefinition(Context context, int value) {
        AppSetting.setVideoSmartDefinition(context, value);
    }

    public static int getSkipConfig(Context context) {
        return AppSetting.getSkipConfig(context);
    }

    public static int getSmartDecoder(Context context) {
        return AppSetting.getVideoSmartDecoderConfig(context);
    }

    public static void setSmartDecoder(Context context, int value) {
        AppSetting.setVideoSmartDecoderConfig(context, value);
    }

    public static int getSmartChangeSource(Context context) {
        return AppSetting.getVideoSmartChangeSourceConfig(context);
    }

    public static int getCaching(Context context) {
        return AppSetting.getSupportVideoCachingConfig(context);
    }

    public static void setCaching(Context context, int value) {
        AppSetting.setSupportVideoCachingConfig(context, value);
    }

    public static int getPreparatoryCaching(Context context) {
        return Settings.System.getInt(context.getContentResolver(), KEY_PREPARATORY_CACHING, 0);
    }

    public static int getP2p(Context context) {
        return Settings.System.getInt(context.getContentResolver(), KEY_TV_P2P_MODE, 0);
    }

    public static void setP2p(Context context, int value) {
        Settings.System.putInt(context.getContentResolver(), KEY_TV_P2P_MODE, value);
    }

    public static int getLeftRightKey(Context context) {
        return AppSetting.getLeftRightKey(context);
    }

    public static void setLeftRightKey(Context context, int value) {
        AppSetting.setLeftRightKey(context, value);
    }
}
