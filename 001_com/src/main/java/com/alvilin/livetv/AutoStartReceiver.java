/*
 * Runs when the device finishes booting and the app is not already in the foreground. It starts
 * BackendService first. It then optionally waits for a delay taken from the online parameters.
 * Last, it opens either the live TV screens or the video splash screen, depending on the saved
 * auto-start settings.
 */
package com.alvilin.livetv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvilin.backend.BackendService;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.launcher.newui.NewUiMainActivity;
import com.alvilin.launcher.SplashActivity;

/**
 * 接收android开机启动广播
 */
public class AutoStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        /**
         * 接受开机广播，拉起launcher，后台运行livetv backend核心服务
         */
        boolean isForeground = SystemUtil.isAppForground(context);
        // Both conditions must hold: any other broadcast action, or an app already in the
        // foreground, makes onReceive do nothing at all, not even start the backend service.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) && !isForeground) {
            context.startService(new Intent(context, BackendService.class));
            //延时开机广播
            int interval = OnlineParamsLoader.getInt("auto_start_delay_interval");
            // The interval is in milliseconds and blocks onReceive itself for that long; zero or a
            // negative value skips the wait.
            if (interval > 0) {
                try {
                    Thread.sleep(interval);
                } catch (Exception e) {
                    //留空
                }
            }
            // TV auto-start wins over video auto-start; when neither setting is on, only the
            // backend service is started.
            if (AppSetting.isAutoStartTv(context)) {
                boolean weboxDevice = DeviceCompatibilitySetting.isWeboxDevice();
                if (!weboxDevice) {
                    Intent mainIntent = new Intent(context, NewUiMainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SystemUtil.startActivity(context, mainIntent);
                }
                // The TV screen is requested after the launcher screen, so on non-webox devices
                // both activities are started in that order.
                Intent intentTv = new Intent(context, TvUiActivity.class);
                intentTv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // True exactly when NewUiMainActivity was started above, that is when weboxDevice is
                // false.
                intentTv.putExtra("intent.extra.is_entrance_activity", !weboxDevice);
                intentTv.putExtra("auto_boot", true);
                intentTv.putExtra("boot_start_type", "tv");
                SystemUtil.startActivity(context, intentTv);
            } else if (AppSetting.isAutoStartVideo(context)) {
                Intent videoIntent = new Intent(context, SplashActivity.class);
                videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                videoIntent.putExtra("auto_boot", true);
                videoIntent.putExtra("boot_start_type", "video");
                SystemUtil.startActivity(context, videoIntent);
            }
        }
    }
}
