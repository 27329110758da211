/*
 * Keeps a local SQLite cache of received media records and known users in one process-wide
 * instance built on the application context. Media methods insert, look up, list newest-first,
 * repath and delete rows in the medias table. User methods read the users table, and syncUsers
 * reconciles it against an online list by flipping bind_status and inserting newcomers. Most
 * writes run under the shared lock. The query and write methods catch Throwable, print it and call
 * reopenDatabase, which opens a new connection only when the database file is gone. Failures are
 * swallowed and, where a value is returned, show up as false, null, 0 or a possibly partial list.
 */
package com.alvilin.weixin.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvilin.base.util.StringUtil;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class WeixinDataStore{
    private static WeixinDataStore instance = null;

    /**
     * Serializes the check-then-write sequences; Java monitors are reentrant, so syncUsers can
     * hold it while insertUser and getAllUsers run inside.
     */
    private final Object lock = new Object();

    private WeixinDbHelper dbHelper = null;
    /**
     * Stays null if the constructor fails; later calls then throw inside their try blocks and
     * return their fallback value.
     */
    private SQLiteDatabase database = null;
    
    private Context context;

    public static synchronized WeixinDataStore getInstance(Context context) {
        // Returns null when no instance exists yet and the context is null or restricted; once an
        // instance is created, later contexts are ignored.
        if (instance == null && context != null && !context.isRestricted()) {
            instance = new WeixinDataStore(context.getApplicationContext());
        }
        return instance;
    }
    
    private WeixinDataStore(Context context){
    	try {
    		this.context = context;
		    dbHelper = WeixinDbHelper.getInstance(context);
		    if (dbHelper != null) {
		        database = dbHelper.getWritableDatabase();
		    }
    	}catch (Throwable e){
    		 e.printStackTrace();
    	}
    }

    /**
     * 判断数据库文件是否已经被删除
     */
    private synchronized void reopenDatabase(){
       try {
            // This name must match the one WeixinDbHelper passes to SQLiteOpenHelper.
            File dbFile = context.getDatabasePath("alvilin_weixin.db");
            // If the file still exists nothing is reopened, so an error on a live file leaves the
            // same connection in place.
            if (dbFile == null || !dbFile.exists()) {
                if(database!=null){
                	database.close();
                }
 
                if (dbHelper == null) {
                	dbHelper = WeixinDbHelper.getInstance(context);
                }
                if (dbHelper != null) {
                	database = dbHelper.getWritableDatabase();
                }
            }
       }catch(Throwable e){
    	   e.printStackTrace();
       }
    }
    /**
     * Counts rows with this id; since media_id is the primary key the count is 0 or 1. Null or
     * empty ids and query errors give false.
     */
    private boolean hasMedia(String mediaId){
    	if(StringUtil.isEmpty(mediaId)){
    		return false;
    	}
    	try {
			String sql = "SELECT * FROM medias WHERE media_id =?";
			Cursor cursor;
			cursor = database.rawQuery(sql, new String[]{mediaId});
			cursor.moveToFirst();
			int count = cursor.getCount();
			cursor.close();
			return count != 0;
    	} catch (Throwable e) {
			e.printStackTrace();
			reopenDatabase();
		}
    	return false;
    }
    
    public boolean saveMedia(WeixinMediaData media){
    	if(media == null){
    		return false;
    	}
    	synchronized (lock) {
    		try{
    			// A duplicate id returns false instead of overwriting the stored row; the check
    			// and the insert share the lock, so two callers cannot both pass the check.
    			if(hasMedia(media.mediaId)){
    				return false;
    			}
    			// The VALUES are positional, so the fields mediaId to expire must follow the column order in
    			// WeixinDbHelper.onCreate, from media_id through expire.
    			String sql = "INSERT INTO medias VALUES(?,?,?,?,?,?,?,?,?)";
    			Object[] object = new Object[]{media.mediaId,
    		                media.type, media.openId,media.id,media.createTime,
    		                media.picUrl, media.savePath,media.msgId,media.expire};
    			database.execSQL(sql, object);
    			return true;
    		}catch(Throwable e){
    			e.printStackTrace();
    			reopenDatabase();
    			return false;
    		}
		}
    }
    
    /**
     * Returns true even when no row has this id, because the row count returned by update is not
     * checked.
     */
    public boolean updateMediaPath(String localMediaPath, String mediaId){
    	synchronized (lock) {
    		try {
    			ContentValues values = new ContentValues();
                values.put("media_path", localMediaPath);
                String[] args = {mediaId};
                database.update("medias", values, "media_id = ?", args);
			} catch (Throwable e) {
				e.printStackTrace();
				reopenDatabase();
				return false;
			}
            return true;
		}
    }
    
    /**
     * There is no duplicate check here; a repeated open_id violates the primary key, so execSQL
     * throws and false is returned.
     */
    private boolean insertUser(WeixinUser user){
    	if(user == null){
    		return false;
    	}
    	synchronized (lock) {
    		try {
    			String sql = "INSERT INTO users VALUES(?,?,?,?)";
    			Object[] object = new Object[]{user.openId,
    		                user.nickName, user.headImg,user.bindState};
    			database.execSQL(sql, object);
			} catch (Throwable e) {
				e.printStackTrace();
				reopenDatabase();
				return false;
			}
            return true;
		}
    }
    
    /**
     * Sets bind_status to 1 or 0. With a null userInfo only the status changes; otherwise the
     * nickname and image are overwritten too. It takes no lock itself, and it returns true even if
     * no row matched.
     */
    public boolean updateUserBind(String openId,boolean isBind,WeixinUser userInfo){
    	try {
			ContentValues values = new ContentValues();
			if(userInfo != null){
			    values.put("nike_name", userInfo.nickName);
                values.put("user_img", userInfo.headImg);
			}
            values.put("bind_status", isBind?1:0);
            String[] args = {openId};
            database.update("users", values, "open_id = ?", args);
		} catch (Throwable e) {
			e.printStackTrace();
			reopenDatabase();
			return false;
		}
        return true;
    }
    
    /**
     * onlineUsers must not be null. Both passes compare against localUsers, a snapshot read before
     * any update. Example: local A(0) and B(1), online A and C: A becomes bound with its online
     * nickname and image, B becomes unbound, and C is inserted. Local rows whose status is neither
     * 0 nor 1 are left as they are.
     */
    public void syncUsers(List<WeixinUser> onlineUsers){
    	synchronized (lock) {
    		List<WeixinUser> localUsers = getAllUsers();
    		for(int i =0; i < localUsers.size(); i++){
    			WeixinUser localUser = localUsers.get(i);
    			boolean existInLocal = false;
    			for(int j = 0; j < onlineUsers.size(); j++){
    				if(localUser.openId.equals(onlineUsers.get(j).openId)){
    					existInLocal = true;
    					if(localUser.bindState == 0){
    						updateUserBind(localUser.openId,true,onlineUsers.get(j));
    					}
    					break;
    				}
    			}
    			//update the sync status
    			if(existInLocal == false && localUser.bindState == 1){
    				updateUserBind(localUser.openId,false,null);
    			}
    		}
    		// The second pass inserts online users with no local row. Matched users still at 0 in
    		// the snapshot get the same bind update as in the first pass.
    		for(int m = 0; m < onlineUsers.size(); m++){
    			WeixinUser onlineUser = onlineUsers.get(m);
    			boolean existInOnline = false;
    			for(int n = 0; n < localUsers.size(); n++){
    				if(onlineUser.openId.equals(localUsers.get(n).openId)){
    					existInOnline = true;
    					if(localUsers.get(n).bindState == 0){
    						updateUserBind(onlineUser.openId,true,onlineUser);
    					}
    					break;
    				}
    			}
    			if(existInOnline == false){
    				insertUser(onlineUser);
    			}
    		}
		}
    }
    
    /**
     * Rows come newest first by create_time; an error partway through leaves the rows read so far
     * in the returned list.
     */
    public List<WeixinMediaData> getAllMedias(){
    	List<WeixinMediaData> mediaList = new ArrayList<WeixinMediaData> ();
    	try {
    		synchronized (lock) {
    			String sql = "SELECT * FROM medias ORDER BY create_time DESC";
    			Cursor cursor;
    			cursor = database.rawQuery(sql, null);
    			while(cursor.moveToNext()){
    				mediaList.add(cursorToMedia(cursor));
    			}
    			cursor.close();
			}
   	     }catch(Throwable e){
   		    e.printStackTrace();
   		    reopenDatabase();
   	    }
    	return mediaList;
    }
    


    /**
     * Counts by fetching every row without the lock; 0 is returned both for an empty table and on
     * error.
     */
    public int getMediaCount() {
    	try {
			String sql = "SELECT * FROM medias";
			Cursor cursor;
			cursor = database.rawQuery(sql, null);
			int count = cursor.getCount();
			cursor.close();
			return count;
    	}catch (Throwable e) {
			e.printStackTrace();
			reopenDatabase();
		}
        return 0;
    }
    
    /**
     * Reads without taking the lock itself; an error yields the users read so far.
     */
    public List<WeixinUser> getAllUsers(){
    	List<WeixinUser> userList = new ArrayList<WeixinUser> ();
    	try {
    		String sql = "SELECT * FROM users";
			Cursor cursor;
			cursor = database.rawQuery(sql, null);
			while(cursor.moveToNext()){
				userList.add(cursorToUser(cursor));
			}
			cursor.close();
    	}catch(Throwable e){
    		e.printStackTrace();
    		reopenDatabase();
    	}
    	return userList;
    }
    
    public List<WeixinUser> getBoundUsers(){
    	List<WeixinUser> userList = new ArrayList<WeixinUser> ();
    	try {
    		synchronized (lock) {
    			// Only a status of exactly 1 counts as bound.
    			String sql = "SELECT * FROM users WHERE bind_status = 1";
    			Cursor cursor;
    			cursor = database.rawQuery(sql, null);
    			while(cursor.moveToNext()){
    				userList.add(cursorToUser(cursor));
    			}
    			cursor.close();
			}
   	 	}catch(Throwable e){
   	 		e.printStackTrace();
   	 		reopenDatabase();
   	 	}
    	return userList;
    }

    

    

    public void deleteMedia(String mediaId){
    	synchronized (lock) {
   		    try {
   		    	String args = "media_id = ?";
                String[] argsValue = {mediaId};
                // Deleting an unknown id changes nothing and raises no error.
                database.delete("medias", args, argsValue);
			} catch (Throwable e) {
				e.printStackTrace();
				reopenDatabase();
			}
		}
    }
    
    public WeixinMediaData getMedia(String mediaId){
    	synchronized (lock) {
   		    try {
   		    	String sql = "SELECT * FROM medias WHERE media_id = ?";
    			Cursor cursor;
    			cursor = database.rawQuery(sql, new String[]{mediaId});
    			WeixinMediaData mediaData = null;
    			// Null is returned when no row matches, and also on error.
    			if(cursor != null && cursor.moveToFirst()){
    				mediaData = cursorToMedia(cursor);
    			}
    			cursor.close();
    			return mediaData;
			} catch (Throwable e) {
				e.printStackTrace();
				reopenDatabase();
				return null;
			}
		}
    }
    
    public boolean clearMedias(){
	    synchronized (lock) {
			try {
				String args = null;
                String[] argsValue = null;
                // A null where clause makes SQLiteDatabase.delete remove every row in the table.
                database.delete("medias", args, argsValue);
			} catch (Throwable e) {
				e.printStackTrace();
				reopenDatabase();
				return false;
			}
	    }
	    return true;
    }
    
    /**
     * Columns are looked up by name, so their order does not matter here, unlike in the positional
     * INSERT. weixin_id fills openId, device_id fills id, media_url fills picUrl and media_path
     * fills savePath. A null cursor yields an object with default fields.
     */
    private static WeixinMediaData cursorToMedia(Cursor cursor){
    	WeixinMediaData media = new WeixinMediaData();
    	if (cursor != null) {
    		media.mediaId = cursor.getString(cursor.getColumnIndex("media_id"));
    		media.type = cursor.getString(cursor.getColumnIndex("media_type"));
    		media.openId = cursor.getString(cursor.getColumnIndex("weixin_id"));
    		media.id = cursor.getString(cursor.getColumnIndex("device_id"));
    		media.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
    		media.picUrl = cursor.getString(cursor.getColumnIndex("media_url"));
    		media.savePath = cursor.getString(cursor.getColumnIndex("media_path"));
    		media.msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
    		media.expire = cursor.getLong(cursor.getColumnIndex("expire"));
    	}
    	return media;
    }
    
    /**
     * nike_name fills nickName, and bind_status is read as an int, so 1 means bound and 0 unbound.
     */
    private static WeixinUser cursorToUser(Cursor cursor){
    	WeixinUser user = new WeixinUser();
    	if (cursor != null) {
    		user.openId = cursor.getString(cursor.getColumnIndex("open_id"));
    		user.nickName = cursor.getString(cursor.getColumnIndex("nike_name"));
    		user.headImg = cursor.getString(cursor.getColumnIndex("user_img"));
    		user.bindState = cursor.getInt(cursor.getColumnIndex("bind_status"));
    	}
    	return user;
    }

}
