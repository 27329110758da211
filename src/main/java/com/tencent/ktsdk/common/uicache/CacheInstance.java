/*
 * Builds one ChannelListCache when constructed and returns that same object from each get call.
 */
package com.tencent.ktsdk.common.uicache;

public class CacheInstance 
{
	private ChannelListCache mChannelListCache = null;
	
	public CacheInstance()
	{
		mChannelListCache = new ChannelListCache();
	}
	
	public ChannelListCache getChannelListCache() 
	{
		return mChannelListCache;
	}

}
