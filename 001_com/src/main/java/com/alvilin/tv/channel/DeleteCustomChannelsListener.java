/*
 * Runs when the delete-custom-channels waiting dialog ends. On completion it clears the custom
 * list on the UI thread, then deletes the custom channels, reloads all lists and clears custom
 * data on the database thread. Both completion and cancel schedule the channel list to hide after
 * 7 seconds.
 */
package com.alvilin.tv.channel;

import android.util.Log;

import com.alvilin.tv.channel.model.ChannelInfo;
import com.alvilin.tv.channel.util.ChannelList2;
import com.alvilin.tv.channel.view.WaitingDialog;

import java.util.ArrayList;

final class DeleteCustomChannelsListener implements WaitingDialog.OnWaitingEndListener {
	final TvUiActivity activity;
	
	DeleteCustomChannelsListener(TvUiActivity activity, WaitingDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	
	private final WaitingDialog dialog;
	
	@Override
	public void onWaitingEnd() {
		
		//first, change ui
		activity.mainHandler.obtainMessage(2, 
				new ChannelList2<ChannelInfo>(new ArrayList<ChannelInfo>())).
				sendToTarget();
		
		//second, delete all custom channels and reload the channel lists
			activity.dbHandler.postAtFrontOfQueue(new Runnable(){
				@Override
				public void run() {
					
					Log.d(TvUiActivity.TAG, "delete all custom channels");
					// Posted at the front of the work queue so the deletion runs before any queued
					// click, used-time or favorite writes. loadChannelList(false) then posts the
					// rebuilt lists back to the UI thread.
					activity.channelDb.deleteCustomChannels();
					activity.loadChannelList(false);
					activity.channelDb.clearCustomData();
				}
			});
			
		
		//thirdly, dismiss the waiting dialog
		dialog.dismiss();
		activity.mainHandler.sendEmptyMessageDelayed(5, 7000);
	}

	@Override
	public void onCancel() {
		Log.d(TvUiActivity.TAG, "cancel delete custom channels");
		activity.mainHandler.sendEmptyMessageDelayed(5, 7000);
		return;
	}
}
