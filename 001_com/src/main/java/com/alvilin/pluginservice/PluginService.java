/*
 * Runs the plugin host as an Android service: on creation it sets up the plugin manager and a
 * PluginController, and on Android 8 and later it moves itself into the foreground with a blank
 * notification. Bind and start requests both prompt the controller to clean, and destruction
 * releases it.
 */
package com.alvilin.pluginservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.alvilin.base.R;
import com.alvilin.base.util.LogUtil;

import sdk.plugin.core.manager.PluginManager;

/**
 * Hands lifecycle events to its PluginController (binding or starting begins a clean pass) and
 * hands out one binder per service instance.
 */
public class PluginService extends Service {
    PluginController controller;
    /**
     * Built when the field initialises, before onCreate runs, so the binder exists before the
     * controller does.
     */
    private IPluginService.Stub binder = new PluginServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        if (this.controller != null) {
            this.controller.triggerClean();
        }
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The plugin manager is initialised before the controller is constructed, and only on the
        // first creation of this instance.
        if (this.controller == null) {
            PluginManager.getInstance().init();
            this.controller = new PluginController(this);
        }
        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT >= 26) {
            if (Build.VERSION.SDK_INT >= 26) {
                String channelName = getString(R.string.app_name);
                String channeldesc = getString(R.string.app_name);
                // The channel id is the package name, matching the id the foreground notification
                // builder uses below; 3 is NotificationManager.IMPORTANCE_DEFAULT.
                NotificationChannel channel = new NotificationChannel(getPackageName(), channelName, 3);
                channel.setDescription(channeldesc);
                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(channel);
                // Clears any notifications this app has already posted before the foreground one
                // is shown.
                manager.cancelAll();
            }
            // Id 1 with an empty notification on that channel keeps the service in the foreground.
            startForeground(1, new Notification.Builder(getApplicationContext(), getPackageName()).build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.controller != null) {
            // The controller is released but the field is not cleared.
            this.controller.release();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("PluginService", "onStartCommand: ");
        if (this.controller != null) {
            this.controller.triggerClean();
        }
        // Restart behaviour is left to Service's default return value.
        return super.onStartCommand(intent, flags, startId);
    }
}
