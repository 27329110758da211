/*
 * Schedules a repeating RTC wakeup alarm that broadcasts ALARM_ACTION to PushAlarmReceiver within
 * the app's own package, and cancels it on request. The started flag is read and written only
 * inside the synchronized start and stop methods. It turns repeated starts into no-ops until
 * stopAlarm runs. Both paths build an equivalent PendingIntent, so cancel matches the alarm that
 * was registered.
 */
package com.tencent.oma.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tencent.oma.log.util.Log;

public class PushAlarmManger {

    public static final String NAME = "alarm";

    // Delay before the first alarm fires, in milliseconds
    private static final long RUN_DELAY_DEFAULT = 1000;

    /** The alarm repeats every 5 minutes by default */
    private static final long ALARM_INTERVAL = 1000 * 60 * 5;

    /** Action to invoke when the alarm is signalled. */
    public static final String ALARM_ACTION = "com.tencent.oma.push.ALARM.ACTION";

    /** The alarm manager service. */
    private AlarmManager alarmManager = null;

    /** Flag indicating the alarm has been started. */
    private volatile boolean started = false;

    public PushAlarmManger() {

    }

    /**
     * start the alarm
     */
    public synchronized void startAlarm(Context context) {
        startAlarm(context, ALARM_INTERVAL);
    }

    /**
     * start the alarm
     */
    public synchronized void startAlarm(Context context, long interval) {

        if (!started) {
            if (alarmManager == null) {
                // The service is fetched lazily, and fetched again after stopAlarm clears it.
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }

            PendingIntent pendingIntent = getPendingIntent(context);

            if (alarmManager != null) {
                // Cancelling first removes any alarm already registered with an equal
                // PendingIntent before the new schedule is set.
                alarmManager.cancel(pendingIntent);
                // With the defaults the first broadcast comes 1000 ms from now, then every 300000
                // ms (1000 * 60 * 5).
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                        + RUN_DELAY_DEFAULT, interval, pendingIntent);

                Log.i("Successful register alarm");
            } else {
                Log.w("Can't register alarm");
            }
            // Set even when no AlarmManager was found, so later starts do nothing until stopAlarm
            // resets the flag.
            started = true;
        }
    }

    private PendingIntent getPendingIntent(Context context) {
        // Create the pending intent.
        Intent i = new Intent(context, PushAlarmReceiver.class);
        i.setAction(ALARM_ACTION);
        i.setPackage(context.getPackageName());
        // Request code 1 with FLAG_CANCEL_CURRENT cancels any matching pending intent and creates
        // a fresh one, so start and stop always refer to the same alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, i, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    /**
     * stop the alarm
     */
    synchronized void stopAlarm(Context context) {

        if (started) {
            if (alarmManager != null) {
                PendingIntent pendingIntent = getPendingIntent(context);
                alarmManager.cancel(pendingIntent);
                // Cleared so the next start looks the service up again.
                alarmManager = null;
                Log.i("Successful stop alarm");
            } else {
                Log.w("stop alarm failed");
            }
            started = false;
        }

    }
}
