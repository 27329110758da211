/*
 * Static accessors for launcher state kept in two stores: the last channel id and the plugin
 * update flag live in Settings.System, which other apps share, while the background path and the
 * push message count live in the package's default-named SharedPreferences file.
 */
package com.alvilin.launcher.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * @ClassName: {@link LauncherSettings} 
 * @Description: {@link LauncherSettings} 主要用来处理启动器的一些后台任务；
 *                             并保存相关的背景路径；
 */
public final class LauncherSettings {
    /**
     * 启动后台任务
     * @param context
     */
    public static final void startBackgroundWork(Context context){
        new BackgroundSweeper(context).start();
    }

    /**
     * 频道id存储KEY值
     */
    private static final String CHANNEL_ID = "last_channel_id";
    
    /**
     * 得到最后一次播放的频道
     */
    public static final String getLastChannelId(Context context){
        // Returns null when no channel id has been stored yet.
        return Settings.System.getString(context.getContentResolver(), CHANNEL_ID);
    }
    
    /**
     * 保存选择的频道的ID
     */
    public static final void setLastChannelId(Context context,String channelId){
        // Writing Settings.System needs the WRITE_SETTINGS permission; without it the call throws.
        Settings.System.putString(context.getContentResolver(), CHANNEL_ID, channelId);
    }
    
    /**
     * 从共享配置中获取启动器的背景的路径。
     */
    public static final String getBackgroundPath(Context context){
        String prefsName = getPreferencesName(context);
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        // Empty string when BackgroundWriter has never written a background.
        return sp.getString("background", "");
    }
    
    final static String getPreferencesName(Context context){
        // This is the same name as the default preferences file, so this file and
        // getPushMessageRecordTimes read one file.
        return context.getPackageName() + "_preferences";
    }
    
    /**
     * 获取到的plugin_so_file_update如果是1，说明是插件更新了
     */
    public static final boolean isPluginSoFileUpdated(Context context) {
        // Any value but 1, including a missing setting (default 0), counts as not updated.
        int value = Settings.System.getInt(context.getContentResolver(), "plugin_so_file_update", 0);
        boolean updated = (value == 1);
        return updated;
    }
    /**
     * 返回已经记录了的推送消息次数
     */
    public static final int getPushMessageRecordTimes(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int recorded = sp.getInt("push_message_record_times", 0);
        return recorded;
    }
}
