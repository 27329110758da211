/*
 * Records which channel was watched for the longest single span. setStart stamps a channel name
 * and the current time, and a matching setEnd measures the elapsed time. The longest span so far
 * and its channel are kept; getChannelName returns null until a span completes.
 */
package com.belviza.tvlive.util;

import android.text.TextUtils;

public class ChannelPlayUtils extends BaseSingleton{

	private static ChannelPlayUtils mPlayUtils;
	
	private long mStartTime;
	
	private String mStartChannelName;
	
	private String mChannelName;
	
	private long mTime=0;
	
	
	public static ChannelPlayUtils getInstance(){
		
		if(mPlayUtils==null){
			mPlayUtils = new ChannelPlayUtils();
			MyApplication.getInstance().addSingleTon(mPlayUtils);
		}
		return mPlayUtils;
		
	}
	
	@Override
	public void clear() {
		mPlayUtils = null;
	}
	
	public String getChannelName(){
		return mChannelName;
	}
	
	public void setEnd(String endChannelName){
		
		if(TextUtils.isEmpty(mStartChannelName)==false&&mStartChannelName.equals(endChannelName)){
			
			// Starting at 1000 ms and ending at 6000 ms gives 5000, which replaces mTime only if
			// it is larger. An end for another channel is ignored.
			long t = System.currentTimeMillis()-mStartTime;
			if(t>mTime){
				mTime = t;
 				mChannelName = endChannelName;
			}
		}
	}
	
	public void setStart(String channelName){
		if(TextUtils.isEmpty(channelName)==false){
			mStartChannelName = channelName;
			mStartTime = System.currentTimeMillis();
		}
	}
	
}
