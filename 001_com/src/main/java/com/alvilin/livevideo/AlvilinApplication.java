/*
 * Keeps every activity that registers itself in an ordered list and, on a broadcast with action
 * com.alvilin.ExitApplication, finishes all of them and ends the process. Activities add
 * themselves when created, move to the end of the list when resumed and leave it when destroyed.
 * As a result, the last entry is the most recently resumed activity.
 */
package com.alvilin.livevideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alvilin.launcher.Launcher;
import com.alvilin.common.imageloader.ImageLoaderManager;

import java.io.File;
import java.util.LinkedList;

public class AlvilinApplication extends Launcher {

    private boolean firstLaunch;

    @Override
    public void onCreate() {
        super.onCreate();
        File config = new File("/data/data/com.toigc.livevideo/shared_prefs/");
        // True only when the preferences directory is absent at startup.
        firstLaunch = !config.exists();

        IntentFilter filter = new IntentFilter("com.alvilin.ExitApplication");
        registerReceiver(exitReceiver, filter);
    }
    
    /**
     * @return 应用共享的ImageLoaderManager
     */
    public final ImageLoaderManager initAppInfo() {
        return ImageLoaderManager.getInstance();
    }
    
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.alvilin.ExitApplication".equals(intent.getAction())) {
                for (Activity act : activityStack) {
                    act.finish();
                }
                // The receiver is removed before System.exit, since nothing runs after that call.
                unregisterReceiver(exitReceiver);
                System.exit(0);
            }
        }
    };

    // 维护Activity堆栈，以便在退出应用时结束所有Activity
    private LinkedList<Activity> activityStack = new LinkedList<Activity>();

    public final void registerActivity(Activity activity) {
        if (activity != null) {
            activityStack.addLast(activity);
        }
    }

    public final void unregisterActivity(Activity activity) {
        if (activity != null && activityStack.contains(activity)) {
            activityStack.remove(activity);
        }
    }

    public final void moveActivityToTop(Activity activity) {
        // getLast throws NoSuchElementException on an empty list, so this call must follow at
        // least one registerActivity. An activity not yet in the list is simply appended.
        if (activity != null && !activityStack.getLast().equals(activity)) {
            activityStack.remove(activity);
            activityStack.addLast(activity);
        }
    }
}
