/*
 * Connectivity receiver tied to one AlvilinActivity. It ignores the first broadcast and after that
 * clears the shared notice flag.
 */
package com.alvilin.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvilin.common.application.ActivityStack;

class MobileNetworkReceiver extends BroadcastReceiver {
	
	private boolean firstReceive = true;

	final AlvilinActivity activity;
	
	MobileNetworkReceiver(AlvilinActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// 防止注册广播时收到一次广播
		if (!firstReceive) {
			AlvilinActivity.sHasNoticed = false;
			try {
				// Only the activity at the top of ActivityStack rechecks the network, and any
				// exception is printed.
				if (ActivityStack.getInstance().getTopActivity().equals(context)) {
					activity.checkNetworkType(context);	
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		firstReceive = false;
	}

}
