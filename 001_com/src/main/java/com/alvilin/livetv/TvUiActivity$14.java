/*
 * Reacts to a CountdownDialog ending. On completion it marks a local sync in progress, calls
 * access$7500, posts an empty ChannelList to mainHandler as message 2 and restarts worker message
 * 1. Both completion and cancel schedule mainHandler message 5 after 7000 ms.
 */
package com.alvilin.livetv;

import android.util.Log;

import com.alvilin.livetv.widget.ChannelList;
import com.alvilin.livetv.widget.CountdownDialog;

import java.util.ArrayList;

final class TvUiActivity$14 implements CountdownDialog.Callback {
    final TvUiActivity activity;
    final CountdownDialog dialog;

    TvUiActivity$14(TvUiActivity activity, CountdownDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onFinished() {
        activity.isLocalSyncing = true;
        TvUiActivity.access$7500(activity);
        activity.mainHandler
                .obtainMessage(2, new ChannelList(new ArrayList<>())).sendToTarget();
        // Removing before sending leaves exactly one pending worker message 1.
        activity.workerHandler
                .removeMessages(1);
        activity.workerHandler
                .sendEmptyMessage(1);

        dialog.dismiss();
        activity.mainHandler
                .sendEmptyMessageDelayed(5, 7000);
    }

    @Override
    public final void onCancelled() {
        Log.d("TvUiActivity", "cancel delete custom channels");
        activity.mainHandler
                .sendEmptyMessageDelayed(5, 7000);
    }
}
