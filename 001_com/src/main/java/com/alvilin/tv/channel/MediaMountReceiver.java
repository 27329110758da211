/*
 * When storage is mounted and custom channels are managed locally, asks the sync thread to reload
 * custom channels from local files; any reload request still pending is removed first, so repeated
 * mounts leave at most one queued.
 */
package com.alvilin.tv.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class MediaMountReceiver extends BroadcastReceiver {
	final TvUiActivity activity;

	MediaMountReceiver(TvUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ((!activity.isRemoteCustom) && action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			Log.v(TvUiActivity.TAG, "receive ACTION_MEDIA_MOUNTED intent, load custom channels");
			activity.remoteHandler.removeMessages(1);
			activity.remoteHandler.sendEmptyMessage(1);
		}
	}

}
