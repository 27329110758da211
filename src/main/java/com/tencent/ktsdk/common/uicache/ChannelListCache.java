/*
 * Keeps a list of Channel objects by reference and scans it in order: by channelId, by topicId, or
 * collecting the entries whose hide flag is false. A null or empty list counts as absent, and the
 * two lookups and getVisibleChannelList then return null.
 */
package com.tencent.ktsdk.common.uicache;

import android.text.TextUtils;

import com.tencent.ktsdk.common.model.Channel;

import java.util.ArrayList;

public class ChannelListCache 
{
	private ArrayList<Channel>		mChannelList;
	
	public void setList(ArrayList<Channel> list)
	{
		mChannelList = list;
	}
	
	public Channel getChannel(String channelId) 
	{
		Channel channel = null;
		if(!isChannelListExist())
		{
			return channel;
		}
		
		for(int i=0; i<mChannelList.size(); i++) 
		{
			channel = mChannelList.get(i);
			// Entries with an empty channelId are skipped, so a null or empty argument never
			// matches; the first match in list order wins.
			if(!TextUtils.isEmpty(channel.channelId) && channel.channelId.equals(channelId))
			{
				return channel;
			}			
		}
		
		return null;
	}
	
	public Channel getChannelByTopicId(String topicId) 
	{
		Channel channel = null;
		if(!isChannelListExist())
		{
			return channel;
		}
		
		for(int i=0; i<mChannelList.size(); i++) 
		{
			channel = mChannelList.get(i);
			if(!TextUtils.isEmpty(channel.topicId) && channel.topicId.equals(topicId))
			{
				return channel;
			}				
		}
		
		return null;
	}
	
	public boolean isChannelListExist()
	{
		if(mChannelList == null || mChannelList.size() == 0)
		{
			return false;
		}
		return true;
	}
	
	public ArrayList<Channel> getChannelList() 
	{
		return mChannelList;
	}
	
	public ArrayList<Channel> getVisibleChannelList()
	{
		ArrayList<Channel> channelList = null;
		
		if(!isChannelListExist())
		{
			return channelList;
		}
		
		channelList = new ArrayList<Channel>();
		
		for(int i = 0; i < mChannelList.size(); i++)
		{
			// A non-empty list whose channels are all hidden gives an empty list, not null.
			if(!mChannelList.get(i).hide)
			{
				channelList.add(mChannelList.get(i));
			}
		}
		
		return channelList;
	}
}
