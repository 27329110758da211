/*
 * Keeps the channel database in step with two sources: a remote JSON channel list requested
 * through LiveTvRequests, and plain-text channel files on mounted storage. startUpdate creates one
 * shared instance, starts the remote request and queues SCHEDULE_INIT_REGION on a shared
 * background thread. Replies return through onResponse, where failures re-request until
 * sMaxErrorCount is reached. A parsed remote list is merged by id into the channels from
 * getLowNumChannels, and scanned files are merged by title into those from getHighNumChannels.
 * Both paths end in dispatchResult, which writes through TvDbOperator and tells the listener how
 * many channels were written.
 */
package com.alvilin.backend.channeldb;

import app.brand.zone.LiveTvRequests;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.alvilin.backend.databaseIO.channel.ChannelFileFilter;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.critical.http.HttpFactory;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.ServerList;
import com.alvilin.livetv.TvController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvChannelUpdater implements OnRequestListener{

	/**
	 * Empty marker type; dispatchResult casts the listener to TvController, so any listener passed
	 * to setListener must be one.
	 */
	public interface UpdateListener {
	}

	
	/**
	 * Single shared instance, created lazily by startUpdate and reused by every later call.
	 */
	private static TvChannelUpdater instance;

	/**
	 * Upper bound on consecutive failed remote attempts; it is static and re-read from the online
	 * parameters each time a type 258 update is scheduled.
	 */
	private static int sMaxErrorCount = HttpFactory.getMaxErrorCountFromOnlinParams();
	
	/**
	 * Count of consecutive failed remote replies since the last success or the last type 258
	 * scheduling.
	 */
	private int mRetryTime;
	/**
	 * Package-private so TvChannelHandler can pass it on; startUpdate always supplies the
	 * application context.
	 */
	Context context;

	private UpdateListener listener;

	public TvChannelUpdater(Context context) {

		this.context = context;
	}

	private static HandlerThread sHandlerThread = new HandlerThread(
			"TvChannelUpdateThread");

	/**
	 * Static initialisation finishes, including starting sHandlerThread in the block below, before
	 * any constructor runs, so getLooper here returns the running thread's looper and work posted
	 * to this handler runs off the caller's thread.
	 */
	private Handler handler = new TvChannelHandler(this, sHandlerThread
			.getLooper());

	static {
		sHandlerThread.start();
	}

	public static void startUpdate(Context context) {
		// String literals are interned, so every caller synchronises on the same object and only
		// one instance is ever created.
		synchronized ("TvChannelUpdater") {

			if (instance == null) {
				instance = new TvChannelUpdater(context.getApplicationContext());
			}
			// Type 258 resets the retry counter and starts the remote request at once; the region
			// message is then posted with no delay to the background thread.
			instance.scheduleUpdate(258,
					0);
			
			instance.scheduleMessage(TvChannelUpdater.SCHEDULE_INIT_REGION,0);
		}
	}

	/**
	 * 设置电视台更新结果监听
	 * 
	 * @param l
	 *            UpdateListener
	 */
	public void setListener(UpdateListener l) {
		listener = l;
	}

	static final int SCHEDULE_LOAD_CUSTOM_CHANNELS = 0x01;
	static final int SCHEDULE_INIT_REGION = 0x02;


	/**
	 * @param type
	 *            258: get remote channels 260: get local custom channels
	 * @param delayed
	 *            delay in milliseconds before the local custom channels are loaded
	 */
	public void scheduleUpdate(int type, int delayed) {
		//如果是onlinechannel 还原macount
		if(type == 258 )
		{
			sMaxErrorCount =  HttpFactory.getMaxErrorCountFromOnlinParams();
			mRetryTime = 0;
		}
		switch (type) {
		case 258:
			// If the request cannot start, the failure result is dispatched, which changes nothing
			// because dispatchResult acts only on code 1; no retry follows from this path.
			if(!LiveTvRequests.requestDefaultChannels(context,this))
				dispatchResult(type, -1, null,null);
			break;
		case 260:
			if (handler != null) {
				// Removing the pending message first makes repeated calls within the delay
				// collapse into a single import, timed from the last call.
				handler.removeMessages(SCHEDULE_LOAD_CUSTOM_CHANNELS);
				handler.sendEmptyMessageDelayed(
						SCHEDULE_LOAD_CUSTOM_CHANNELS, delayed);
			}
			break;
		default:
			break;

		}
	}

	private void scheduleMessage(int msg, int delayed) {

		if (handler != null) {
			handler.removeMessages(msg);
			handler.sendEmptyMessageDelayed(msg, delayed);
		}
	}


	@Override
	public void onResponse(Request request, int responseId, Response response) {
		LogUtil.v("TvChannelUpdater","get remote channels type : " + responseId);
		// Only 258 replies are treated as default channels: they drive the retry logic, and their
		// status field is parsed as a boolean rather than an int.
		boolean needDefaultChannels = responseId == 258;
		String modifiedDate = null;
		try {
			if (response != null) {
				int responseCode = response.getState();
				Object datas = response.getResultData();

				LogUtil.t("TvChannelUpdater","onGetChannels ..... type : " + responseId
						+ "   responsecode : " + responseCode );
				LogUtil.t("TvChannelUpdater","onGetChannels datas : " + datas);
				
				if (Response.STATE_SUCCESS == responseCode
						&& datas instanceof String) {

					// parseChannels returns null for an empty or malformed body; dispatchResult
					// then skips the merge because null is not a List, but the reply still counts
					// as a success.
					List<Channel> channels = parseChannels((String) datas,
							!needDefaultChannels);
					if (request != null) {
						modifiedDate = request.getLastModified();
					}
					
					dispatchResult(responseId, 1, channels,modifiedDate);
					scheduleRetry(true,needDefaultChannels);
				}
				else if (Response.STATE_NOT_MODIFIED == responseCode) {
					LogUtil.v("TvChannelUpdater","onGetChannels not changed type : " + responseId);
					// Code 2 leaves the database untouched yet still resets the retry count like a
					// success.
					dispatchResult(responseId, 2, null,null);
					scheduleRetry(true,needDefaultChannels);
				} else{
					dispatchResult(responseId, -1, null,null);
					scheduleRetry(false,needDefaultChannels);
				}
				return;
			}
			
			// A null response is handled as a failure, the same as an unexpected state.
			dispatchResult(responseId, -1, null,null);
			scheduleRetry(false,needDefaultChannels);	
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only default-channel replies are counted. For example, with sMaxErrorCount 3, the first and
	 * second failures each re-request at once, and the third leaves mRetryTime at 3 and stops; a
	 * success in between resets the count to 0.
	 */
	private void scheduleRetry(boolean success, boolean needSchedule)
	{
		if(!needSchedule)
			return ;
		
		if (success) {
			mRetryTime = 0;
			ServerList.reportResultForNode("live",true,null);
			return;
		}
		ServerList.reportResultForNode("live",false,null);
		//以上错误均要重试几次
		mRetryTime++;
		LogUtil.t("TvChannelUpdater",new StringBuilder("mRetryTime >>> ").append(mRetryTime).append(" sMaxErrorCount:  ").append(sMaxErrorCount).toString());
		// Each retry is sent immediately with no delay, and its reply comes back through
		// onResponse, which calls this method again.
		if (mRetryTime < sMaxErrorCount && !LiveTvRequests.requestDefaultChannels(context,this))
			dispatchResult(258, -1, null,null);
	}

	/**
	 * Returns the empty list only when reading the resource throws; an empty or malformed resource
	 * makes parseChannels return null, which is passed back as is.
	 */
	public static List<Channel> loadDefaultChannels(Context context) {
		List<Channel> channels = new ArrayList<Channel>();
		try {
			String datas = StringUtil.getStringFromInputStream(context
					.getResources().openRawResource(2131558406));
			channels = parseChannels(datas, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channels;
	}
	

  /**
   * With no stored channels, the remote list is saved minus its offline entries. Otherwise each
   * remote channel is matched by id to a stored one and edits are collected into dbChannels. URLs
   * that stop being used go into removedUrls. Stored channels the remote list no longer mentions
   * are marked offline.
   */
  private void applyChannels(List<Channel> updateChannels,String responeOnModified)
	{
		List<Channel> dbChannels = new ArrayList<Channel>();
		List<String> removedUrls = new ArrayList<String>(); 
	
		if(updateChannels.isEmpty())
			return ;

		List<Channel> localChannels = TvDbOperator
				.getLowNumChannels();
		Map<String, Channel> localChannelsMapping = new HashMap<String, Channel>();

		for (Channel c : localChannels) {
			if (c != null) {
				// If two stored channels share an id, the later one replaces the earlier in the
				// map.
				localChannelsMapping.put(c.id, c);
			}
		}

		if (localChannelsMapping == null || localChannelsMapping.isEmpty()) {
			Iterator<Channel> iter = updateChannels
					.iterator();
			Channel channel;
			while (iter.hasNext()) {
				channel = iter.next();
				// Null entries are not removed here; only channels whose status is false are
				// dropped.
				if (channel != null && !channel.status) {
					iter.remove();
				}

			}
			if (!updateChannels.isEmpty()) {
				LogUtil.t("TvChannelUpdater","onDefaultChannelsLoadSuccess :: " + dbChannels);
				if (TvDbOperator
						.saveChannels(updateChannels)) {
					if (listener != null)
						((TvController) listener).onDatabaseChanged(
								258, updateChannels
										.size(),responeOnModified);
				}
			}

			return;
		}

		for (Channel c : updateChannels) {
			boolean is_update = false;
			if (localChannelsMapping.containsKey(c.id)) {
				// Removing the match means that after the loop the map holds only stored channels
				// absent from the remote list.
				Channel lc = localChannelsMapping
						.remove(c.id);
				
				//不在线或者被排除的 需要删除的
				if (!c.status || c.isExcluded()) {
					lc.status = false;
					dbChannels.add(lc);
					List<String> needClearUrls = lc.urls;
					if (needClearUrls != null)
						removedUrls.addAll(needClearUrls);

					continue;
				}
				
				if (lc != null
						&& StringUtil.isEquals(lc.id, c.id)) {
					// Only URLs, oid, num, title, categories and province are compared; a change
					// in icon or resolution alone does not rewrite the stored channel.
					if (!StringUtil.isEqualStringList(c.urls, lc.urls)
							|| (lc.oid != c.oid)
							|| (lc.num != c.num)
							|| (!StringUtil.isEquals(lc.title, c.title))
							|| (!StringUtil.isEqualStringList(lc.categories, c.categories))
							
							||(!StringUtil.isEquals(lc.province,c.province))
							) {
						is_update = true;
					} 
					if (is_update) { // 是否更新
						List<String> needClearUrls = lc.urls;
						// Only URLs the remote channel no longer lists are queued for deletion;
						// URLs kept by both stay in place.
						for (String url : needClearUrls) {
							if (!c.hasUrl(url))
								removedUrls.add(url);
						}

						lc.urls = c.urls;
						lc.num = c.num;
						lc.title = c.title;
						lc.province = c.province;
						lc.categories = c.categories;
						lc.oid = c.oid;
						
						dbChannels.add(lc);
					}
				}
			} else {
				// A channel new to the database is stored only if it is online and not excluded.
				if (!c.status || c.isExcluded())
					continue;
				dbChannels.add(c);
			}
		}

		// Leftovers are stored channels missing from the remote list: each is marked offline and
		// loses all its URLs.
		if (!localChannelsMapping.isEmpty()) {
			Collection<Channel> removeChannels = localChannelsMapping
					.values();
			for (Channel c : removeChannels) {
				c.status = false;
				dbChannels.add(c);
				List<String> needClearUrls = c.urls;
				if (needClearUrls != null)
					removedUrls.addAll(needClearUrls);
			}
		}

		if (!dbChannels.isEmpty()) {
			if (TvDbOperator.updateChannels(dbChannels)) {
				if (listener != null)
					((TvController) listener).onDatabaseChanged(
							258, dbChannels.size(),responeOnModified);
			}
		}

		
		// URL deletion runs whether or not updateChannels succeeded; the listener is told only on
		// success.
		if (!removedUrls.isEmpty()) {
			TvDbOperator.deleteUrls(removedUrls);
		}
	
	}

	
	private boolean isValidChannelLine(String[] line)
	{
		if(line == null || line.length != 2)
			return false;
		String channelName = line[0];
		String url = line[1];
		if(channelName == null || "".equals(channelName.trim()) || StringUtil.isEmpty(url))
			return false;
		
		url = url.trim();
		// Requires a letter-only scheme followed by "://" and at least one more character.
		return url.matches("[a-zA-Z]+.*://.+");
		
	}
	
	/**
	 * Only responseCode 1 changes anything. For 258 the result must be a List of channels; for 260
	 * it must be a map of scanned channels keyed by title.
	 */
	private void dispatchResult(int type,int responeCode,Object result,String responseOnModified)
	{
		List<Channel> updateChannels = null;
		switch (type) {
		case 258:
			try {
				if(1 == responeCode && ( result instanceof List))
				{
					applyChannels((List<Channel>)result,responseOnModified);
				}
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			break;

		case 260:
			LogUtil.v("TvChannelUpdater","onLocalCustomChannelsLoaded >>>>>>> " + responeCode);
			if(1 == responeCode &&  ( result instanceof Map))
			{
				
				Map<String, Channel> datas = (Map<String, Channel>) result;
				if (datas == null || datas.isEmpty())
					break;
				
				List<Channel> cachedCustomChannels = TvDbOperator.getHighNumChannels();
				updateChannels =new ArrayList<Channel>();
			
				
				if(!cachedCustomChannels.isEmpty())
					for (Channel c : cachedCustomChannels) {
						// Removing by title leaves only the scanned channels that match no cached
						// custom channel; scanChannel is null when no scanned file had that title,
						// and updateFrom's return decides whether the cached channel is rewritten.
						Channel scanChannel = datas.remove(c.title);
						if (c.updateFrom(scanChannel)) {
							updateChannels.add(c);
						}
					}
				// New channels are numbered after the larger of 999 and the highest cached number.
				// For example, cached numbers 1000 and 1003 give new channels 1004, 1005 and so
				// on, and with none cached the first gets 1000.
				int maxNumber = 999; // 大于1000的自定义台
				if(!datas.isEmpty())
				{

					for (Channel channel : cachedCustomChannels) {
						if (channel != null){
							int number = channel.num;
							if(number > maxNumber)
								maxNumber = number;
						}
					}
					++maxNumber;
					for (Map.Entry<String, Channel> entry : datas
							.entrySet()) {
						Channel newChannel = entry.getValue();
						newChannel.num = maxNumber++;
						updateChannels.add(newChannel);
					}
				}
								
				if (updateChannels.size() > 0) {
					if (TvDbOperator.updateChannels(updateChannels)) {
						if (listener != null)
							((TvController) listener).onDatabaseChanged(
									260,
									updateChannels.size(),"");
					}
				}
			}
			break;
		
		default:
			break;
		}
		
	}
	/**
	 * Returns null for an empty string or any JSON error, otherwise one entry per array element.
	 */
	private static List<Channel> parseChannels(String datas, boolean customChannel) {
		List<Channel> channels = null;
		if (StringUtil.isNotEmpty(datas)) {
			try {
				JSONArray arrays = new JSONArray(datas);
				channels = new ArrayList<Channel>();
				Channel channel = null;
				JSONObject object = null;
				JSONArray categoryArray = null;
				JSONArray urlsArray = null;
				for (int i = 0; i < arrays.length(); ++i) {
					object = arrays.optJSONObject(i);
					if (object != null) {
						channel = new Channel();
						channel.id = object.optString("_id");
						channel.oid = object.optInt("oid");
						channel.num = object.optInt("num");
						channel.title = object.optString("title");
						channel.icon = object.optString("icon");
						channel.resolution = object
								.optString("resolution");
						channel.province = object.optString("province");
						if(customChannel)
						{
							// Custom data encodes status as an int where any value above 0 means
							// online; remote default data uses a JSON boolean.
							channel.status = object.optInt("status") > 0;
						}else
						{
							channel.status = object.optBoolean("status");
						}
						
						   categoryArray = object
								.optJSONArray("category");
						if (categoryArray != null) {
							String categoryCode = null;
							for (int index = 0; index < categoryArray
									.length(); ++index) {
								categoryCode = categoryArray
										.optString(index);
								if (!StringUtil.isEmpty(categoryCode))
									if (!channel.hasCategory(categoryCode))
										channel.categories
												.add(categoryCode);
							}

							// The local_custom tag is added only when the object has a category
							// array.
							if (customChannel
									&& !channel
											.hasCategory("local_custom"))
								channel.categories
										.add("local_custom");

						}

						// P2P URLs are read before plain ones, so they come first, and a URL
						// present in both arrays is kept once.
						urlsArray = object
								.optJSONArray("urls_p2p");
						if (urlsArray != null) {
							String url = null;
							for (int index = 0; index < urlsArray.length(); ++index) {
								url = urlsArray.optString(index).trim();
								if (!StringUtil.isEmpty(url))
									if (!channel.hasUrl(url))
										channel.urls.add(url);
							}

						}
						urlsArray = object.optJSONArray("urls");
						if (urlsArray != null) {
							String url = null;
							for (int index = 0; index < urlsArray.length(); ++index) {
								url = urlsArray.optString(index).trim();
								if (!StringUtil.isEmpty(url))
									if (!channel.hasUrl(url))
										channel.urls.add(url);
							}
						}
					}
					channels.add(channel);
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		return channels;

	}

/**
 * Scans mounted storage for channel files, merges their lines by channel name, and hands the
 * result to dispatchResult as a type 260 load. It runs on the background thread through
 * TvChannelHandler.
 */
final void importCustomChannels() {
    List<String> exterStorages = FileUtil
            .getMountedStorage();

    List<File> exterFiles = new ArrayList<File>();
    // Only the top level of each storage root is listed, filtered by ChannelFileFilter; subfolders
    // are not searched.
    for (String path : exterStorages) {
        File file = new File(path);
        if (file.exists()) {
            File[] tmpFiles = file.listFiles(new ChannelFileFilter());
            if (tmpFiles != null) {
                exterFiles.addAll(Arrays.asList(tmpFiles));
            }
        }
    }

    Map<String, Channel> localChannelsCache = new LinkedHashMap<String, Channel>();
    String encode;
    BufferedReader bis = null;
    String temp = null;
    String[] split = null;
    Channel channel = null;
    for (File temFile : exterFiles) {
        try {
            if (temFile.isDirectory())
                continue; 
                
            long filesize = temFile.length();
            Log.v("TvChannelUpdater","file length >>>>> " + filesize);
            // Files above 3,145,728 bytes are skipped without being read.
            if(filesize > 3*1024*1024) // limit file size
            {
            	Log.v("TvChannelUpdater","file length bigger than 3m ignore file : "+temFile);
            	continue ;
            }
            encode = null;
            try {
				encode = StringUtil.getCharset(temFile);
				Log.d("TvChannelUpdater","custom channel encode:"+encode);
			} catch (Exception e1) {
				e1.printStackTrace();
				Log.e("TvChannelUpdater","custom channel encode error!");
			}
            // If charset detection failed, encode is still null and this constructor throws, so
            // the outer catch skips the whole file.
            bis = new BufferedReader(new InputStreamReader(
                    new FileInputStream(temFile), encode));
            while ((temp = bis.readLine()) != null) {
                split = temp.split("\\s{1,}|\\,");

                try {
                    if(isValidChannelLine(split) == false)
                    	continue;
                    // Lines are merged by trimmed name across all files: a repeated name only adds
                    // its URL if it is not already present.
                    channel = localChannelsCache.get(split[0].trim());
                    if(channel != null)
                    {
                    	if(!channel.hasUrl(split[1].trim()))
                    		channel.urls.add(split[1].trim());
                    }
                    else
                    {
                        channel = new Channel();
                        // A random id makes every newly found name a distinct channel; num is left
                        // unset here and assigned in dispatchResult.
                        channel.id = UUID.randomUUID().toString();
                        channel.oid = 1;
                        channel.title = split[0].trim();
                        channel.favorite = false;
                        channel.status = true;
                        channel.categories
                        .add("local_custom");
                        channel.urls = new ArrayList<String>();
                        channel.urls.add(split[1].trim());
                        
                        localChannelsCache.put(channel.title, channel);
                    }
                } catch (Exception e) {
                    Log.e("TvChannelUpdater","importCustomChannel error!", e);
                    
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeIO(bis);
        }
    }
    // Dispatched even when no file yielded a channel; dispatchResult then returns early on the
    // empty map.
    dispatchResult(260, 1,localChannelsCache,null);
}
}
