/*
 * Stores live-TV channels and their playback URLs in two SQLite tables, tvchannels and
 * tvchannelurls, through one process-wide instance that holds a single writable connection.
 * Channel rows become Channel objects through readChannel. Remote channel lists are merged in by
 * updateChannels, which updates rows whose id already exists and inserts only new active channels.
 * Writes to each table are serialized on their own lock, channelLock for tvchannels and urlLock
 * for tvchannelurls, and most multi-step writes run inside a transaction. Nearly every method
 * catches Throwable, prints it, calls reopenDatabase and returns a neutral value (false, 0, -1,
 * null or an empty list) instead of throwing.
 */
package com.alvilin.livetv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelUrl;
import com.alvilin.common.util.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName ChannelDatabase
 * @Description 直播频道数据库
 */
public final class ChannelDatabase {
	/**
	 * Context from the first getInstance call; later calls never replace it, and reopenDatabase
	 * uses it to locate the database file.
	 */
	private Context context;
	/**
	 * Lazily created singleton; it is created and read only while channelLock is held.
	 */
	private static ChannelDatabase instance = null;
	/**
	 * Helper that owns the schema and hands out the writable connection; reopenDatabase fetches it
	 * again if it is still null.
	 */
	private LiveTvDbHelper dbHelper;
	
	/**
	 * Static lock shared by singleton creation and every write to tvchannels, so channel updates
	 * from any thread run one at a time.
	 */
	private static Object channelLock = new Object();
	/**
	 * Separate static lock for tvchannelurls writes, so URL edits do not wait on channel edits.
	 */
	private static Object urlLock = new Object();
	
	/**
	 * The one connection used by every query; reopenDatabase may replace it after a failure.
	 */
	private SQLiteDatabase db;

	/**
	 * If opening fails, the helper deletes the database and db stays unset, so the next open can
	 * recreate the file from scratch.
	 */
	private ChannelDatabase(Context context){
		this.context = context;
		try {
			dbHelper = LiveTvDbHelper.getInstance(this.context);
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			if (dbHelper != null){
				dbHelper.deleteDatabase();
			}
		}
	}
	
	/**
	 * 
	 * @Title getInstance
	 * @Description 频道数据库对象单例方法
	 * @param context
	 * @return ChannelDatabase
	 */
	public static ChannelDatabase getInstance(Context context){
		// Locking on channelLock keeps two threads from both seeing null and building two
		// instances.
		synchronized (channelLock) {
			if (instance == null){
				instance = new ChannelDatabase(context);
			}
			return instance;
		}
	}
	
	/**
	 * @Title: reopenDatabase 
	 * @Description: 重新打开数据库
	 * @return: void
	 */
	private synchronized void  reopenDatabase(){
		// Reopening is attempted only when the livetv.db file is missing; if the file still
		// exists, the current connection is kept unchanged.
		File dbFile =context.getDatabasePath("livetv.db");
		if(dbFile == null || !dbFile.exists()){
				try{
					// The old connection is closed before a new one is fetched, so two handles to
					// the same file are never left open at once.
					if(db != null){
						db.close();
					}
					if(dbHelper == null){
						dbHelper = LiveTvDbHelper.getInstance(this.context);
					}
					if(dbHelper != null){
						db = dbHelper.getWritableDatabase();
					}
					
				}catch(Throwable tr){
					tr.printStackTrace();
					Log.w("DbIO", "create dabase failed ????????????");
				}
		}
	}
		
	/**
	 * @Title insertUrl
	 * @Description 插入新的频道线路信息
	 * @param url
	 * @return boolean
	 */
	private boolean insertUrl(ChannelUrl url){
		// Returns true only when the INSERT ran; a null url or any SQL failure gives false.
		boolean result = false;
		try {
			if (url != null) {
				long nowTime = SystemUtil.currentTimeMillis();
				// Values are bound by position, so their order must match the column order of
				// tvchannelurls; the categories list is flattened to one string by convert2String,
				// and the same timestamp fills both of the last two columns.
				db.execSQL("INSERT INTO tvchannelurls VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[]{
								url.url, url.channelId, url.channelNum, url.channelTitle, 
								StringUtil.convert2String(url.channelCategory),
								url.codec, 3, 0, 0, 0, 0,
								nowTime, nowTime}
				);
				result = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			this.reopenDatabase();
		}
		
		return result;
	}

	/**
	 * @Title deleteUrls
	 * @Description 删除无效线路
	 * @param urls
	 * @return int 线路数量，失败返回-1
	 */
	public int deleteUrls(List<String> urls) {
        // The returned count is the size of the input list, not the number of rows removed; URLs
        // not found in the table are skipped but still counted, and a failure turns the result
        // into -1.
        int count = 0;
        if (urls != null && urls.size() > 0) {
            count = urls.size();

            synchronized (urlLock) {
                try {
                    // One transaction covers the whole loop, so either all matching rows are
                    // removed or, after an error, none of them are.
                    db.beginTransaction();
                    // 删除
                    for (String url : urls) {
                        // Each URL is checked with a SELECT before the DELETE, which means two
                        // statements for every URL in the list.
                        if (this.urlExists(url)) {
                            db.delete("tvchannelurls",
                                    "url = ?", new String[]{url});
                        }
                    }

                    // Without this mark, endTransaction in the finally block would roll back every
                    // delete above.
                    db.setTransactionSuccessful();
                } catch (Throwable e) {
                    e.printStackTrace();
                    this.reopenDatabase();
                    count = -1;
                } finally {
                    try {
                        // endTransaction runs even after an error, which rolls back the changes
                        // because setTransactionSuccessful was never reached.
                        db.endTransaction();
                    } catch (Throwable e) {
                        this.reopenDatabase();
                    }

                }

            }
        }
        return count;
    }
	
	/**
	 * @Title deleteCustomUrls
	 * @Description 删除所有自定义线路记录
	 * @return int
	 */
	public int deleteCustomUrls(){
		// Returns 0 on success and -1 on failure, never the number of rows deleted.
		int count = 0;
		
		synchronized (urlLock) {
			try {
				db.beginTransaction();
				
				// URL rows with channel_num of 1000 or more are removed, the same threshold that
				// deleteCustomChannels and getCustomChannels use for channel num.
				String sql = "DELETE FROM tvchannelurls WHERE channel_num >= 1000";
				db.execSQL(sql);
				
				db.setTransactionSuccessful();
				Log.v("DbIO", "delete all custom channel urls success");
			} catch (Throwable e) {
				e.printStackTrace();
				this.reopenDatabase();
				count = -1;
				Log.v("DbIO", "delete all custom channels urls failed");
			}finally{
				try {
					db.endTransaction();
				} catch (Throwable e) {
					this.reopenDatabase();
				}
			}
		}
		
		return count;
	}
	
	/**
	 * Returns the number of rows that delete reports as removed, or 0 if the call fails.
	 */
	public int deleteAllUrls(){
		int count = 0;
		try {
			synchronized (urlLock) {
				count = db.delete("tvchannelurls", null, null);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			this.reopenDatabase();
		}
		return count;
	}
	
	/**
	 * @Title updateUrl
	 * @Description 更新数据库的线路信息
	 * @param url
	 * @return boolean
	 */
	private boolean updateUrl(ChannelUrl url){
		// The result is true whenever the transaction commits, even when no row matched and
		// nothing changed.
		boolean result = false;
		if (url != null) {
			synchronized (urlLock) {
				try {
					db.beginTransaction();
					
					// urlExists is checked again inside the transaction, even though saveUrl has
					// just checked it, so a row removed in between is not updated.
					if (urlExists(url.url)) {
						ContentValues values = new ContentValues();
						
						// Only codec and update_time are rewritten; the other columns keep the
						// values stored on insert.
						values.put("codec", url.codec);
						values.put("update_time", SystemUtil.currentTimeMillis());
						
						db.update(
								"tvchannelurls", values, 
								"url = ?", new String[]{url.url}
							);
					}
					
					db.setTransactionSuccessful();
					result = true;
				} catch (Throwable e) {
					e.printStackTrace();
					this.reopenDatabase();
				}finally{
					try {
						db.endTransaction();
					} catch (Throwable e) {
						this.reopenDatabase();
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * @Title saveUrl
	 * @Description 保存线路
	 * @param url
	 * @return void
	 */
	public void saveUrl(ChannelUrl url) {
		// Routes to updateUrl or insertUrl depending on whether the url is already stored; the
		// boolean results of both are ignored, and only updateUrl takes urlLock.
		if (url != null) {
			if (this.urlExists(url.url)) {
				this.updateUrl(url);
			}else{
				this.insertUrl(url);
			}
		}
	}
	
	/**
	 * @Title urlExists
	 * @Description 判断URL在数据库中是否存在
	 * @param url
	 * @return boolean
	 */
	private boolean urlExists(String url){
		// An empty or null url, or a query failure, gives false, so callers such as saveUrl then
		// take the insert path.
		boolean result = false;
		if (!StringUtil.isEmpty(url)) {
			try {
				String sql = "SELECT * FROM tvchannelurls WHERE url = ?";
				
				Cursor cursor = db.rawQuery(sql, new String[]{url});
				// The row count is enough here; no column is read, because only presence matters.
				if (cursor.getCount() > 0) {
					result = true;
				}
				cursor.close();
			} catch (Throwable e) {
				e.printStackTrace();
				this.reopenDatabase();
			}
		}
		
		return result;
	}
	
	/**
	 * @Title getUrl
	 * @Description 根据URL地址获取频道信息
	 * @param url
	 * @return ChannelUrl
	 */
	public ChannelUrl getUrl(String url){
		// Returns null when url is empty, no row matches, or the query fails.
		ChannelUrl result = null;
		if (!StringUtil.isEmpty(url)) {
			try {
				String sql = "SELECT * FROM tvchannelurls WHERE url = ?";
				
				Cursor cursor = db.rawQuery(sql, new String[]{url});
				String columnName;
				if (cursor.getCount() > 0) {
					// Only the first matching row is read, so if several rows share a url the
					// others are ignored.
					cursor.moveToNext();
					
					ChannelUrl channelUrl = new ChannelUrl();
					
					columnName = "url";
					// Each column is looked up by name, so this method does not depend on the
					// table's column order, unlike insertUrl.
					channelUrl.url = cursor.getString(cursor.getColumnIndex(columnName));
					
					columnName = "channel_id";
					channelUrl.channelId = cursor.getString(cursor.getColumnIndex(columnName));
					
					columnName = "channel_num";
					channelUrl.channelNum = cursor.getInt(cursor.getColumnIndex(columnName));
					
					columnName = "channel_title";
					channelUrl.channelTitle = cursor.getString(cursor.getColumnIndex(columnName));
					
					columnName = "codec";
					channelUrl.codec = cursor.getInt(cursor.getColumnIndex(columnName));
					
					columnName = "ratio";
					channelUrl.ratio = cursor.getInt(cursor.getColumnIndex(columnName));
					
					columnName = "volume";
					channelUrl.volume = cursor.getInt(cursor.getColumnIndex(columnName));
					
					columnName = "access_count";
					channelUrl.accessCount = cursor.getInt(cursor.getColumnIndex(columnName));
					
					columnName = "used_time";
					channelUrl.usedTime = cursor.getLong(cursor.getColumnIndex(columnName));
					
					result = channelUrl;
				}
				cursor.close();
			} catch (Throwable e) {
				e.printStackTrace();
				this.reopenDatabase();
			}
		}
		
		return result;
	}
		
	/**
	 * 
	 * @Title: deleteInactiveChannels 
	 * @Description:  删除非在线频道
	 * @return: int
	 */
	public int deleteInactiveChannels(){
		// Returns 0 on success and -1 on failure, not the number of channels removed.
		int count = 0;
		synchronized (channelLock) {
			try {
				db.beginTransaction();
				
				// Any row whose status is not 1 is removed, which includes offline channels that
				// updateChannels has marked inactive.
				String sql = "DELETE FROM tvchannels WHERE status <> 1";
				db.execSQL(sql);
				
				db.setTransactionSuccessful();
			} catch (Throwable e) {
				e.printStackTrace();
				this.reopenDatabase();
				count = -1;
			}finally{
				try {
					db.endTransaction();
				} catch (Throwable e) {
					this.reopenDatabase();
				}
			}
		}
		
		return count;
	}
	
	/**
	 * @Title: deleteCustomChannels 
	 * @Description: 删除用户添加的频道记录
	 * @return: int
	 */
	public int deleteCustomChannels(){
		// Returns 0 on success and -1 on failure; rows with num of 1000 or more are the ones
		// getCustomChannels lists.
		int count = 0;
		
		synchronized (channelLock) {
			try {
				db.beginTransaction();
				
				String sql = "DELETE FROM tvchannels WHERE num >= 1000";
				db.execSQL(sql);
				
				db.setTransactionSuccessful();
				Log.v("DbIO", "delete all custom channels success");
			} catch (Throwable e) {
				e.printStackTrace();
				this.reopenDatabase();
				count = -1;
				Log.v("DbIO", "delete all custom channels failed");
			}finally{
				try {
					db.endTransaction();
				} catch (Throwable e) {
					this.reopenDatabase();
				}
			}
		}
		
		return count;
	}
	
	/**
	 * @Title: clearFavorites 
	 * @Description: 清理用户收藏过的电视频道
	 * @return: int
	 */
	public int clearFavorites(){
		// favorite is cleared on every row, active or not; the result is the row count that update
		// reports, or 0 if it fails.
		int count = 0;
		ContentValues values = new ContentValues();
		values.put("favorite", false);
		
		synchronized (channelLock) {
			try {
				count += db.update(
						"tvchannels", values, 
						null, null
					);
			} catch (Throwable e) {
				e.printStackTrace();
				this.reopenDatabase();
			}
		}
		
		return count;
	}
	
	/**
	 * @Title: resetAccessTimes 
	 * @Description: 重置访问频次
	 * @return: int
	 */
	public int resetAccessTimes(){
		// Clearing access_time means getLastAccessedChannel returns null until updateChannel
		// stamps a channel again; access_count is left unchanged.
		int count = 0;
		ContentValues values = new ContentValues();
		values.put("access_time", 0);
		values.put("used_time", 0);
		
		synchronized (channelLock) {
			try {
				count += db.update(
						"tvchannels", values, 
						null, null
					);
			} catch (Throwable e) {
				e.printStackTrace();
				this.reopenDatabase();
			}
		}
		
		return count;
	}
	
	/**
	 * @Title: updateChannels 
	 * @Description: 更新远程数据
	 * @param channels
	 * @return: boolean
	 */
	public boolean updateChannels(List<Channel> channels) {
		// An empty list returns false without opening a transaction.
		if (channels.size() <= 0) {
			return false;
		}

		synchronized (channelLock) {
			try {
				db.beginTransaction();
				// One ContentValues object is reused for every update and cleared after each one,
				// so no field leaks from one channel into the next.
				ContentValues values = new ContentValues();
				long nowTime;
				for (Channel channel : channels) {
					// 本地已有该频道则更新
					Channel localChannel = this.getChannel(channel.id);
					if (localChannel != null && localChannel.id != null
							&& localChannel.id.equals(channel.id)) {
						nowTime = SystemUtil.currentTimeMillis();
						
						// Only fields that come from the remote list are written, so local
						// favorite, access and prior_url values survive the merge; status is
						// written as sent, so a channel can become inactive here and later be
						// removed by deleteInactiveChannels.
						values.put("oid", channel.oid);
						values.put("num", channel.num);
						values.put("title", channel.title);
						values.put("icon", channel.icon);
						values.put("resolution", channel.resolution);
						values.put("category", StringUtil.convert2String(channel.categories));
						values.put("urls", StringUtil.convert2String(channel.urls));
						values.put("province", channel.province);
						values.put("status", channel.status);
						values.put("update_time", nowTime);
						
						// 更新
						db.update("tvchannels", values, "id = ?", new String[] { channel.id});
						values.clear();
					} else if (channel != null && channel.status) {//频道不存在且为在线频道
						insertChannel(channel);
					}
				}

				db.setTransactionSuccessful();

			} catch (Throwable e) {
				e.printStackTrace();
				this.reopenDatabase();
				Log.v("DbIO", "update remote channel list failed");
				// Returning from inside the try still runs the finally block, so endTransaction
				// rolls back every change made in this loop.
				return false;
			} finally {
				try {
					db.endTransaction();
				} catch (Throwable e) {
					this.reopenDatabase();
				}
			}

		}
		return true;
	}

	/**
	 * @Title: updateChannel 
	 * @Description: 更新频道
	 * @param channel
	 * @return: boolean
	 */
	public boolean updateChannel(Channel channel) {
		// Returns true when the transaction commits, even if no channel with that id exists and
		// nothing is written.
		synchronized (channelLock) {
			try {
				db.beginTransaction();

	        	// 频道存在时更新
	        	if (channelExists(channel.id)) {
		        	long nowTime = SystemUtil.currentTimeMillis();

		        	ContentValues values = new ContentValues();
		        	values.put("favorite", channel.favorite);
		        	values.put("access_count", channel.accessCount);
		        	// access_time and create_time both get the current time, which makes this
		        	// channel the one getLastAccessedChannel returns next.
		        	values.put("access_time", nowTime);
		        	values.put("create_time", nowTime);
		        	values.put("used_time", channel.usedTime);
		        	values.put("prior_url", channel.priorUrl);
		        	values.put("update_time", nowTime);
		        	
		        	// 更新
		            db.update("tvchannels", values, "id = ?", new String[]{channel.id});
	        	}

	        	db.setTransactionSuccessful();
	        } catch (Throwable e) {
				e.printStackTrace();
				this.reopenDatabase();
				return false;
			}finally {
				try {
					db.endTransaction();
				} catch (Throwable e) {
					this.reopenDatabase();
				}
			}
	        
		}
		
		return true;
	}
	
	/**
	 * 
	 * @Title: setFavorite 
	 * @Description: 更新频道收藏状态
	 * @param favorite
	 * @param channelId
	 * @return: boolean
	 */
	public boolean setFavorite(boolean favorite, String channelId){
		synchronized (channelLock) {
			try {
				db.beginTransaction();
				
				// A missing channel is skipped rather than inserted; the method still reports
				// true.
				if (channelExists(channelId)){
					ContentValues values = new ContentValues();
					values.put("favorite", favorite);
					db.update("tvchannels", values, "id = ?", new String[]{channelId});
				}
				
				db.setTransactionSuccessful();
			} catch (Throwable e) {
				e.printStackTrace();
				this.reopenDatabase();
				return false;
			}finally{
				try {
					db.endTransaction();
				} catch (Throwable e) {
					this.reopenDatabase();
				}
			}
			
		}
		
		return true;
	}
	
	/**
	 * 
	 * @Title: channelExists 
	 * @Description:  频道是否存在
	 * @param channelId
	 * @return: boolean
	 */
	private boolean channelExists(String channelId){
		boolean result = false;
		
		// A count query avoids reading row data; if the query fails, count stays 0 and the channel
		// is treated as missing.
		if (!StringUtil.isEmpty(channelId)) {
			String sql = "SELECT count(*) FROM tvchannels WHERE id = ?";
			
			int count = 0;
			try{
				Cursor cursor = db.rawQuery(sql, new String[]{channelId});
				cursor.moveToFirst();
				count = cursor.getInt(0);
				cursor.close();
			}catch(Throwable tr){
				tr.printStackTrace();
				this.reopenDatabase();
			}
			
			if(count != 0){
				result = true;
			}
		}
		
		return result;
	}
		
	/**
	 * @Title: countActiveChannels 
	 * @Description: 获取有效频道总数
	 * @return: int
	 */
	public int countActiveChannels(){
		// Counts rows with status 1; a failed query gives 0.
		int result = 0;
		
		try {
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM tvchannels WHERE status = 1", null);
			cursor.moveToFirst();
			result = cursor.getInt(0);
			cursor.close();
		} catch (Throwable e) {
			e.printStackTrace();
			this.reopenDatabase();
		}
		
		return result;
	}
	
	/**
	 * @Title: countFavoriteChannels 
	 * @Description: 获取收藏频道总数
	 * @return: int
	 */
	public int countFavoriteChannels(){
		int result = 0;
		
		try {
			// favorite is compared with 1 because the boolean written through ContentValues is
			// stored as 1 or 0.
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM tvchannels WHERE status = 1 and favorite = 1 ", null);
			cursor.moveToFirst();
			result = cursor.getInt(0);
			cursor.close();
		} catch (Throwable e) {
			e.printStackTrace();
			this.reopenDatabase();
		}
		
		return result;
	}
	
	/**
	 * @Title: countFrequentChannels 
	 * @Description: 获取经常看电视的频道总数
	 * @return: int
	 */
	public int countFrequentChannels(){
		int result = 0;
		
		try {
			// COUNT(*) returns a single row, so the ORDER BY and LIMIT act on that one row, and
			// the value is the full number of active channels with used_time above 30.
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM tvchannels WHERE status = 1 and used_time > 30 order by used_time desc limit 20", null);
			cursor.moveToFirst();
			result = cursor.getInt(0);
			cursor.close();
		} catch (Throwable e) {
			e.printStackTrace();
			this.reopenDatabase();
		}
		
		return result;
	}
	
	/**
	 * @Title: getLastAccessedChannel 
	 * @Description: 获取最后一次观看的电视频道记录
	 * @return: Channel
	 */
	public Channel getLastAccessedChannel(){
		Channel channel = null;
		Cursor cursor = null;
		
		try {
			// Rows with access_time 0, such as never-watched or reset channels, are left out; the
			// most recent remaining time wins.
			String sql = "SELECT * FROM tvchannels WHERE status = 1 and access_time > 0 order by access_time desc limit 1";
			
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				channel = readChannel(cursor);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			this.reopenDatabase();
		} finally {
			// The cursor is closed in finally, so it is released even when readChannel or the
			// query fails.
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return channel;
	}

	/**
	 * @Title: getFirstActiveChannel 
	 * @Description: 获取第一个有效频道
	 * @return: Channel
	 */
	public Channel getFirstActiveChannel() {
		Channel channel = null;
		Cursor cursor = null;
		
		try {
			// The active channel with the lowest num is returned; if there is no active channel,
			// the result is null.
			String sql = "SELECT * FROM tvchannels WHERE status = 1 order by num asc limit 1";

			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				channel = readChannel(cursor);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			this.reopenDatabase();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return channel;
	}
	
	/**
	 * @Title: getChannel 
	 * @Description: 通过id获取频道
	 * @param channelId
	 * @return: Channel
	 */
	public Channel getChannel(String channelId) {
		Channel channel = null;
		try {
			// An empty id skips the query and returns null without touching the database.
			if (!StringUtil.isEmpty(channelId)) {
				String sql = "SELECT * FROM tvchannels WHERE id = ?";
				
				Cursor cursor = db.rawQuery(sql, new String[]{channelId});
				
				if (cursor.moveToNext()) {
					channel = readChannel(cursor);
				}
				cursor.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			this.reopenDatabase();
		}
		
		return channel;
	}
	
	/**
	 * @Title: getNormalChannels 
	 * @Description: 获取标准频道列表
	 * @return: List<Channel>
	 */
	public List<Channel> getNormalChannels(){
		List<Channel> result = new ArrayList<Channel>();
		try {
			// Lists active channels with num below 1000, in ascending num order; a failure returns
			// whatever was collected so far, possibly an empty list.
			String sql =  "SELECT * FROM tvchannels WHERE status = 1"
					+ " and num < '1000'";
			sql +=" order by num asc";
					
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				result.add(readChannel(cursor));
			}
			cursor.close();
		} catch (Throwable e) {
			e.printStackTrace();
			this.reopenDatabase();
		}
		
		return result;
	}
	
	/**
	 * @Title: getCustomChannels 
	 * @Description: 获取用户自定义的频道
	 * @return: List<Channel>
	 */
	public List<Channel> getCustomChannels(){
		List<Channel> result = new ArrayList<Channel>();
		
		try {
			// The complement of getNormalChannels: active channels with num of 1000 or more, in
			// ascending num order.
			String sql =  "SELECT * FROM tvchannels WHERE status = 1"
					+ " and num >= '1000'";
			sql +=" order by num asc";
					
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				result.add(readChannel(cursor));
			}
			cursor.close();
			
		} catch (Throwable e) {
			e.printStackTrace();
			this.reopenDatabase();
		}

		return result;
	}

	/**
	 * 
	 * @Title: insertChannel 
	 * @Description: 插入一条新的频道记录
	 * @param tvChannel
	 * @return: boolean
	 */
	private boolean insertChannel(Channel tvChannel) {
		// Returns false only when the INSERT fails; the caller holds channelLock and any open
		// transaction.
		boolean result = true;
		
		try {
			long nowTime = SystemUtil.currentTimeMillis();
			
			// Values are bound by position, so the order must match the tvchannels column order;
			// the first ten come from the channel, and the rest are fixed defaults plus the same
			// timestamp twice.
			db.execSQL("INSERT INTO tvchannels VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[]{
						tvChannel.id,
						tvChannel.oid,
						tvChannel.num,
						tvChannel.title,
						tvChannel.icon,
						tvChannel.resolution,
						StringUtil.convert2String(tvChannel.categories),
						StringUtil.convert2String(tvChannel.urls),
						tvChannel.province,
						tvChannel.status,
						0,
						"",
						0,
						0,
						0,
						0,
						0,
						nowTime,
						nowTime,
					});
		} catch (Throwable e) {
			e.printStackTrace();
			this.reopenDatabase();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * 
	 * @Title: readChannel 
	 * @Description: 获取指定电视频道信息
	 * @param cursor
	 * @return: Channel
	 */
	private static Channel readChannel(Cursor cursor) {
		// Any exception ends the reading early, and the partly filled Channel is still returned,
		// so fields after the failing column keep their defaults.
		Channel tvChannel = new Channel();
		String columnName = "";
		try{
			columnName = "id";
			tvChannel.id = cursor.getString(cursor.getColumnIndex(columnName));
			
			columnName = "oid";
			tvChannel.oid = cursor.getInt(cursor.getColumnIndex(columnName));
			
			columnName = "title";
			tvChannel.title = cursor.getString(cursor.getColumnIndex(columnName));
			
			columnName = "num";
			tvChannel.num = cursor.getInt(cursor.getColumnIndex(columnName));
			
			columnName = "title";
			tvChannel.title = cursor.getString(cursor.getColumnIndex(columnName));
			
			columnName = "urls";
			// urls and category are stored as one string each and split back into lists with
			// convert2List, the reverse of the convert2String call used on write.
			tvChannel.urls = StringUtil.convert2List(cursor.getString(cursor.getColumnIndex(columnName)));
			
			columnName = "resolution";
			tvChannel.resolution = cursor.getString(cursor.getColumnIndex(columnName));
			
			columnName = "category";
			tvChannel.categories = StringUtil.convert2List(cursor.getString(cursor.getColumnIndex(columnName)));
			
			columnName = "province";
			tvChannel.province = cursor.getString(cursor.getColumnIndex(columnName));
			
			columnName = "favorite";
			// favorite and status are stored as integers; any value above 0 reads as true.
			tvChannel.favorite = cursor.getInt(cursor.getColumnIndex(columnName)) > 0;
			
			columnName = "access_count";
			tvChannel.accessCount = cursor.getInt(cursor.getColumnIndex(columnName));
			
			columnName = "access_time";
			tvChannel.accessTime = cursor.getLong(cursor.getColumnIndex(columnName));
			
			columnName = "used_time";
			tvChannel.usedTime = cursor.getLong(cursor.getColumnIndex(columnName));
			
			columnName = "create_time";
			tvChannel.createTime = cursor.getLong(cursor.getColumnIndex(columnName));
			
			columnName = "status";
			tvChannel.status = cursor.getInt(cursor.getColumnIndex(columnName)) > 0;

			// prior_url is read only when usesPriorUrl() returns true; otherwise priorUrl keeps its
			// default.
			if (tvChannel.usesPriorUrl()) {
				columnName = "prior_url";
				tvChannel.priorUrl = cursor.getString(cursor.getColumnIndex(columnName));
			}
			
		}catch(Exception e){
		}
		
		return tvChannel;
	}
}
