/*
 * Entry points that start and stop PushService. Starting takes a wake lock, passes the
 * configuration as intent extras, starts the service and starts the repeating alarm. Stopping
 * cancels the alarm, broadcasts a change action within the app's package, and then stops the
 * service.
 */
package com.tencent.oma.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PushManager {

    public static final String receiverPermission = "android.permission.stopservice";

    public static final String BOOTSTRAP_SOURCE_KEY = "bs_source_key";

    /**
     * One alarm manager is shared by every call, so its started flag turns repeated starts into
     * no-ops.
     */
    static PushAlarmManger alarmManger = new PushAlarmManger();

    /**
     * Starts the push service with the current configuration.
     */
    public static void startPushService(Context context) {
        startPushService(context, PushConfig.toBundle());
    }

    static void startPushService(Context context, Bundle bundle) {
        startPushService(context, bundle, null);
    }

    static void startPushService(Context context, Bundle bundle, String bootStrapFlag) {
        // The wake lock is taken before the service is started, so it is held while startService
        // is dispatched.
        WakeLock.initWakeLock(context);

        WakeLock.acquireServiceWakeLock();

        // A null bundle means the saved preferences are loaded into PushConfig, and that state is
        // sent instead.
        if (bundle == null) {
            PushConfig.load(context);
            bundle = PushConfig.toBundle();
            Log.d("tag_push", PushConfig.print());
        }
        if (bootStrapFlag != null) {
            // The flag is written into the bundle passed in, which changes the caller's Bundle
            // object.
            bundle.putString(BOOTSTRAP_SOURCE_KEY, bootStrapFlag);
        }

        Intent intent = new Intent();
        intent.setClass(context, PushService.class);
        intent.putExtras(bundle);

        context.startService(intent);

        alarmManger.startAlarm(context);
    }

    public static void stopPushService(Context context) {
        if (alarmManger != null) {
            alarmManger.stopAlarm(context);
        }

        // The broadcast is sent before the service is stopped and only reaches receivers in this
        // package.
        Intent intent = new Intent("com.tencent.oma.push.ACTION_PUSH_CHANGE_PUSHON");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

        Intent stopIntent = new Intent(context, PushService.class);
        context.stopService(stopIntent);
    }

}
