/*
 * Runs the updater's scheduled work on the looper it is given. SCHEDULE_LOAD_CUSTOM_CHANNELS runs
 * importCustomChannels, SCHEDULE_INIT_REGION calls g.queryRegion with the updater's context, and
 * other codes are ignored. Any Throwable is printed, not rethrown.
 */
package com.alvilin.backend.channeldb;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bumptech.glide.d.g;

class TvChannelHandler extends Handler {

	final TvChannelUpdater updater;

	TvChannelHandler(TvChannelUpdater updater, Looper looper) {
		super(looper);
		this.updater = updater;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case TvChannelUpdater.SCHEDULE_LOAD_CUSTOM_CHANNELS:{
				updater.importCustomChannels();
				break;
			}
			case TvChannelUpdater.SCHEDULE_INIT_REGION:
				g.queryRegion(updater.context);
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
