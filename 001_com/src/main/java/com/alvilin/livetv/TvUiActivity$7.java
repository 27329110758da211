/*
 * Receiver that, on a media mount while no user is logged in, clears isLocalSyncing and queues
 * worker message 5. Other actions are ignored, as are mounts while logged in.
 */
package com.alvilin.livetv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class TvUiActivity$7 extends BroadcastReceiver {
    final TvUiActivity this$0;

    TvUiActivity$7(TvUiActivity activity) {
        super();
        this$0 = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!this$0.isLoggedIn && action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            Log.v("TvUiActivity", "receive ACTION_MEDIA_MOUNTED intent, load custom channels");
            this$0.isLocalSyncing = false;
            // Removing first keeps a single pending message 5 when several mounts arrive close
            // together.
            this$0.workerHandler.removeMessages(5);
            this$0.workerHandler.sendEmptyMessage(5);
        }
    }
}
