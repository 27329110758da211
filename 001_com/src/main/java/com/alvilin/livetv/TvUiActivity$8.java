/*
 * Receiver for the sticky broadcast intent.action.tv.UPDATE_LAST_CHANNEL that removes the sticky
 * copy and then calls access$6700.
 */
package com.alvilin.livetv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class TvUiActivity$8 extends BroadcastReceiver {
    final TvUiActivity this$0;

    TvUiActivity$8(TvUiActivity activity) {
        super();
        this$0 = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("intent.action.tv.UPDATE_LAST_CHANNEL")) {
            Log.v("TvUiActivity", "receive INTENT_ACTION_UPDATE_LAST_CHANNEL intent");
            // Removing the sticky intent keeps it from being delivered again to receivers
            // registered later.
            this$0.removeStickyBroadcast(intent);
            TvUiActivity.access$6700(this$0);
        }
    }
}
