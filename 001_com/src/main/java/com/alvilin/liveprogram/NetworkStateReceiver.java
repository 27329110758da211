/*
 * Records each broadcast's network flag in the video activity, counting a missing extra as
 * available. Playback starts only when the network is up and play has not started yet; losing the
 * network is only logged.
 */
package com.alvilin.liveprogram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class NetworkStateReceiver extends BroadcastReceiver
{

    final LiveProgramVideoActivity activity;
	
	NetworkStateReceiver(LiveProgramVideoActivity liveprogramvideoactivity)
	{
		activity = liveprogramvideoactivity;
	}

	
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        activity.mNetworkAvailable = intent.getBooleanExtra("intent.extra.NETWORK_STATE", true);
	        if (activity.mNetworkAvailable)
	        {
	            Log.v("LiveProgramVideo", "network is available");
	            if (!activity.mIsPlayStart)
	                activity.startPlay();
	        } else
	        {
	            Log.v("LiveProgramVideo", "network is gone");
	        }
	    }
	
}
