// Stands in for the Tencent push SDK's alarm receiver: PushAlarmManger's repeating alarm
// (ALARM_ACTION) restarts the push service with the settings stored in preferences, marked as
// started by the alarm so that PushService keeps its running configuration.
package com.tencent.oma.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && PushAlarmManger.ALARM_ACTION.equals(intent.getAction())) {
            PushManager.startPushService(context, null, PushAlarmManger.NAME);
        }
    }
}
