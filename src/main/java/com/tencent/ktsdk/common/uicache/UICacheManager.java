/*
 * Lazily creates a single manager whose CacheInstance owns a ChannelListCache, and forwards each
 * channel query to that cache.
 */
package com.tencent.ktsdk.common.uicache;

import com.tencent.ktsdk.common.core.RequestHandler;
import com.tencent.ktsdk.common.model.Channel;

import java.util.ArrayList;

public class UICacheManager 
{
	private static final String TAG = "UICacheManager";
	private static UICacheManager mInstance = null;
	
	private static byte[]	initLock = new byte[0]; 
	private CacheInstance mCacheInstance = null;

	public static UICacheManager getInstance() 
	{
		// Double-checked locking on initLock: the second null test stops two threads that both
		// passed the first test from each creating a manager.
		if(null == mInstance) 
		{
			synchronized (initLock) 
			{
				if(null == mInstance) 
				{
					mInstance = new UICacheManager();
				}
			}
		}
		
		return mInstance;
	}
		
	private UICacheManager() 
	{
		mCacheInstance = new CacheInstance();
	}
	
	public <T> void onHandleRequstResult(RequestHandler<?> request, T data) 
	{
	}
	
	public boolean isChannelListExist()
	{
		// Reaches the cache through CacheInstance on every call instead of keeping its own copy,
		// so all queries see the same list.
		return mCacheInstance.getChannelListCache().isChannelListExist();
	}
	
	public ArrayList<Channel> getChannelList()
	{
		return mCacheInstance.getChannelListCache().getChannelList();
	}
	
	public ArrayList<Channel> getVisibleChannelList()
	{
		return mCacheInstance.getChannelListCache().getVisibleChannelList();
	}

	public Channel getChannel(String channelId) 
	{
		return mCacheInstance.getChannelListCache().getChannel(channelId);
	}
	
}
