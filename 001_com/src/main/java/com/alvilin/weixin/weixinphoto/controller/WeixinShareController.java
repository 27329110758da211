/*
 * Runs Weixin photo sharing: it picks a DCIM directory on external or internal storage, rates free
 * space, builds the image cache, and runs account, binding and media work on a background
 * HandlerThread. Public schedule and bind methods post MsgID codes to WorkHandler, which calls
 * AccountApi and WeixinDao and reports through ShareCallback on that work thread. Pushes
 * containing "media" are parsed with Gson and take the same path as stored media: each item is
 * inserted into the database, and only inserted items reach the callback. The static dcimPath and
 * storageState are shared by every instance and rewritten by each storage check. release() stops
 * the thread and unregisters from PushDispatcher.
 */
package com.alvilin.weixin.weixinphoto.controller;

import app.account.AccountApi;
import app.weixin.db.WeixinDao;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.GTPush.PushDispatcher;
import com.alvilin.common.GTPush.response.ServerResponse;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.b.ImageCache2;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WeixinShareController implements ImageCache2.ImageCallback, PushDispatcher.PushListener {
	private static final String TAG = "WeixinShareControler";

	/**是否已经绑定微信*/
	private boolean bindWeixin = false;
	/**检查绑定微信命令是否需要发送*/
	private volatile boolean bindCheckPending = false;
	/**ImageCache*/
	private ImageCache2 imageCache;
	/**推送返回的数据*/
	private ServerResponse<WeixinMediaData> pushResult;
	/**数据列表*/
	private List<WeixinMediaData> mediaList;
	/**ShareCallback*/
	private ShareCallback callback;
	private Context context;
	private HandlerThread workThread;
	private WorkHandler workHandler;
	private Gson gson;
	/**
	 * Created on the first media push, together with gson, and reused for later pushes.
	 */
	private Type mediaType;

	/** DCIM的存储路径*/
	private static String dcimPath;
	/**存储空间或者下载缓存是否低于阈值*/
	private static int storageState;

	public static final int STORAGE_NORMAL		= 0;
	public static final int LACK_SPACE 			= 1;
	public static final int CACHE_OUTOFFLIMIT	= 2;
	public static final int NOT_EXIST			= 3;
	/**
	 * Compared against a long folder size, so CACHE_OUTOFFLIMIT applies only above 2147483647
	 * bytes, about 2 GiB.
	 */
	private static final int CACHE_MAXLIMIT 	= Integer.MAX_VALUE;
	/**
	 * 15 * 1024 * 1024 = 15728640 bytes; usable space below this gives LACK_SPACE.
	 */
	private static final int SIZE_LIMIT     	= 15 * 1024 * 1024; //阈值15M

	/**工作线程的消息类型*/
	private static final class MsgID {
		static final int LOAD_DATA		= 1;
		static final int LOAD_MEDIA		= 2;
		static final int ACCOUNT_STATE	= 3;
		static final int DEVICE_ID		= 4;
		static final int UNBIND_USER	= 5;
		static final int PUSH_MESSAGE	= 6;
	}

	/**
	 * Uses ApplicationInfo.getContext() as the context, starts the work thread and registers for
	 * pushes; release() undoes all three.
	 */
	public WeixinShareController(Context context_) {
		this.context = ApplicationInfo.getContext();
		this.workThread = new HandlerThread("WorkThread");
		this.workThread.start();
		this.workHandler = new WorkHandler(this.workThread.getLooper());
		PushDispatcher.getInstance().addListener(this);
	}

	/**
	 * Every method is invoked from WorkHandler on the work thread, not the main thread.
	 */
	public interface ShareCallback {

		void onUsersLoaded(List<WeixinUser> userList);

		void onUserIdLoaded(String uid);

		void onBindResult(boolean success);

		void onMediaLoaded(List<WeixinMediaData> mediaList);
	}

	/**
	 * 告诉controller 开始检查是否已经绑定到微信
	 */
	public void scheduleChecks() {
		// Set before posting, so the ACCOUNT_STATE handler sees it and broadcasts its result.
		bindCheckPending = true;
		// The DEVICE_ID handler retries every 1000 ms until AccountApi returns a non-empty code.
		scheduleMessage(MsgID.DEVICE_ID, 0);
		scheduleMessage(MsgID.ACCOUNT_STATE, 0);
	}

	/**
	 * 告诉controller 开始加载数据库缓存的照片和用户列表
	 */
	public void scheduleLoads() {
		scheduleMessage(MsgID.LOAD_DATA, 0);
		scheduleMessage(MsgID.LOAD_MEDIA, 0);
	}

	/**
	 * Adds exactly one separator: "/x/files" becomes "/x/files/DCIM" and "/x/files/" becomes
	 * "/x/files/DCIM". It returns null for an empty path and does not create the directory.
	 */
	private static String getInternalDcimPath() {
		File file = FileUtil.getInternalFileDir();
		String filesDir = file.getAbsolutePath();
		if (StringUtil.isEmpty(filesDir)) {
			return null;
		}
		if (!filesDir.endsWith("/")) {
			filesDir += "/DCIM";
		} else {
			filesDir += "DCIM";
		}
		return filesDir;
	}

	/** 返回DCIM的存储路径 */
	public static String getDcimDir(Context context) {
		// Order: the cached path, then the external DCIM directory when a card is mounted with
		// non-zero total space, then the internal path when usable space exceeds 512 MiB
		// (536870912 bytes). Otherwise it returns null without caching.
		String path = dcimPath;
		if (StringUtil.isEmpty(path)) {
			if (FileUtil.isSDCardMounted() && FileUtil.getSDCardTotalSpace() > 0) {
				File file = FileUtil.getExternalFileDir(context, Environment.DIRECTORY_DCIM);
				if (!file.exists()) {
					file.mkdirs(); //判断目录是否存在，无则创建目录
				}
				dcimPath = file.getAbsolutePath();
				return dcimPath;
			} else {
				if (FileUtil.getUsableSpace(FileUtil.getInternalFileDir()) > 512 * 1024 * 1024) {
					dcimPath = getInternalDcimPath();
					if (!StringUtil.isEmpty(dcimPath)) {
						return dcimPath;
					}
				}
			}
		} else {
			return path;
		}
		return null;
	}

	/**
	 * Follows the same choice as checkStorageState, but also builds the cache. Its internal branch
	 * requires more than 512 MiB of total space, where getDcimDir tests usable space.
	 */
	public ImageCache2 openImageCache() {
		long memoryCacheSize;
		long totalSize = 0;
		long diskSize = 0;
		long cacheUseSize = 0;
		if (FileUtil.isSDCardMounted() && (FileUtil.getSDCardTotalSpace() > 0)) {
			File file = FileUtil.getExternalFileDir(context, Environment.DIRECTORY_DCIM);
			diskSize = FileUtil.getUsableSpace(file);
			if (!file.exists()) {
				file.mkdirs(); //判断目录是否存在，无则创建目录
			}
			try {
				cacheUseSize = FileUtil.getFolderSize(file);
			} catch (Exception e) {
			  e.printStackTrace();
			}
			LogUtil.t(TAG, "diskSize = " + diskSize + " cacheUseSize = " + cacheUseSize);
			// Low free space takes precedence: a volume under 15 MiB reports LACK_SPACE whatever
			// the folder size.
			if (diskSize < SIZE_LIMIT) {
				storageState = LACK_SPACE;
			} else if (cacheUseSize > CACHE_MAXLIMIT) {
				storageState = CACHE_OUTOFFLIMIT;
			} else {
				storageState = STORAGE_NORMAL;
			}
			dcimPath = file.getAbsolutePath();
			// The memory class is in megabytes, and a quarter of it is used in bytes; for example,
			// 128 gives 32 * 1024 * 1024 = 33554432.
			memoryCacheSize = (FileUtil.getMemoryClass(context) / 4) * 1024 * 1024;
			imageCache = new ImageCache2(memoryCacheSize, dcimPath);
			// Registers this controller so path updates and deletions from the cache are written
			// to WeixinDao.
			imageCache.setImageCallback(this);
			return imageCache;
		}
		File internalFile = FileUtil.getInternalFileDir();
		totalSize = FileUtil.getTotalSpace(internalFile.getAbsolutePath());
		if (totalSize > 512 * 1024 * 1024) {
			dcimPath = getInternalDcimPath();
			diskSize = FileUtil.getUsableSpace(internalFile.getAbsolutePath());
			if (!StringUtil.isEmpty(dcimPath)) {
				File file = new File(dcimPath);
				if (!file.exists()) {
					file.mkdirs(); //判断目录是否存在，无则创建目录
				}
				try {
					cacheUseSize = FileUtil.getFolderSize(file);
				} catch (Exception e) {
				  e.printStackTrace();
				}
				if (diskSize < SIZE_LIMIT) {
					storageState = LACK_SPACE;
				} else if (cacheUseSize > CACHE_MAXLIMIT) {
					storageState = CACHE_OUTOFFLIMIT;
				} else {
					storageState = STORAGE_NORMAL;
				}
				memoryCacheSize = (FileUtil.getMemoryClass(context) / 4) * 1024 * 1024;
				imageCache = new ImageCache2(memoryCacheSize, dcimPath);
				imageCache.setImageCallback(this);
				return imageCache;
			}
		}
		// Reached when no usable directory was found; imageCache keeps whatever value it already
		// had.
		storageState = NOT_EXIST;
		return null;
	}

	public void sendBindBroadcast() {
		// Clearing the flag stops later ACCOUNT_STATE results from broadcasting. This broadcast
		// also carries isShowWeixinWindow=false, unlike the handler's.
		bindCheckPending = false;
		Intent intent = new Intent("intent.action.BIND_WEIXIN");
		intent.putExtra("isBindWeixin", bindWeixin);
		intent.putExtra("isShowWeixinWindow", false);
		context.sendBroadcast(intent);
	}

	public void setCallback(ShareCallback callback_) {
		callback = callback_;
	}

	public int getStorageState() {
		// Recomputes the state on every call but does not rebuild the image cache.
		return checkStorageState(context);
	}

	/**检查存储空间或者DCIM是否达到阈值*/
	public static int checkStorageState(Context context) {
		long diskSize;
		long totalSize = 0;
		long cacheUseSize = 0;
		if (FileUtil.isSDCardMounted() && (FileUtil.getSDCardTotalSpace() > 0)) {
			File file = FileUtil.getExternalFileDir(context, Environment.DIRECTORY_DCIM);
			if (!file.exists()) {
				file.mkdirs();
			}
			diskSize = FileUtil.getUsableSpace(file);
			try {
				cacheUseSize = FileUtil.getFolderSize(file);
			} catch (Exception e) {
			  e.printStackTrace();
			}
			if (diskSize < SIZE_LIMIT) {
				storageState = LACK_SPACE;
			} else if (cacheUseSize > CACHE_MAXLIMIT) {
				storageState = CACHE_OUTOFFLIMIT;
			} else {
				storageState = STORAGE_NORMAL;
			}
			dcimPath = file.getAbsolutePath();
			return storageState;
		}
		File internalFile = FileUtil.getInternalFileDir();
		totalSize = FileUtil.getTotalSpace(internalFile.getAbsolutePath());
		if (totalSize > 512 * 1024 * 1024) {
			dcimPath = getInternalDcimPath();
			diskSize = FileUtil.getUsableSpace(internalFile.getAbsolutePath());
			if (!StringUtil.isEmpty(dcimPath)) {
				File file = new File(dcimPath);
				if (!file.exists()) {
					file.mkdirs(); //判断目录是否存在，无则创建目录
				}
				try {
					cacheUseSize = FileUtil.getFolderSize(file);
				} catch (Exception e) {
				  e.printStackTrace();
				}
				if (diskSize < SIZE_LIMIT) {
					storageState = LACK_SPACE;
				} else if (cacheUseSize > CACHE_MAXLIMIT) {
					storageState = CACHE_OUTOFFLIMIT;
				} else {
					storageState = STORAGE_NORMAL;
				}
				return storageState;
			}
		}
		storageState = NOT_EXIST;
		return storageState;
	}

	/**
	 * Listener removal comes first so that no new push messages are posted, then queued messages
	 * are dropped before the looper quits. AccountApi.resetState runs last.
	 */
	public void release() {
		PushDispatcher.getInstance().removeListener(this);

		if (workHandler != null) {
			workHandler.removeCallbacksAndMessages(null);
		}
		if (workThread != null) {
			workThread.quit();
		}
		if (imageCache != null) {
			imageCache.clearMemory();
		}
		AccountApi.resetState();
	}

	public void onMessageReceived(String arg) {
		Log.i(TAG, "received msg :" + arg);
		if (StringUtil.isEmpty(arg)) {
			return;
		}
		// Only strings containing "media" are parsed; handlePush also requires the message field
		// to equal "media". Parse errors are printed and the push is dropped.
		if (arg.contains("media")) {
			try {
				if (gson == null) {
					gson = new Gson();
				}
				if (mediaType == null) {
					mediaType = new WeixinMediaTypeToken().getType();
				}
				pushResult = gson.fromJson(arg, mediaType);
				handlePush(pushResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return;
		}
	}

	/**
	 * Removing before sending means a second request, for example a DEVICE_ID retry overtaken by
	 * scheduleChecks, replaces the earlier pending one.
	 */
	private void scheduleMessage(int what, long delayMillis) {
		if (workHandler != null) {
			workHandler.removeMessages(what);
			workHandler.sendEmptyMessageDelayed(what, delayMillis);
		}
	}

	/**
	 * Runs on the work thread. Only items for which insertMedia returns true are forwarded: if one
	 * of three returns false, the callback receives two.
	 */
	private void handleMediaList(List<WeixinMediaData> data) {
		if (data == null) {
			Log.i(TAG, "数据源为null");
			return;
		}
		List<WeixinMediaData> dataList = new ArrayList<WeixinMediaData>();
		Log.i(TAG, "数据源大小:" + data.size());
		if (data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				if (WeixinDao.getInstance(context).insertMedia(data.get(i))) {
					dataList.add(data.get(i));
				}
			}
			//存入数据库后再删除Api的缓存数据
			AccountApi.deleteMedia(context);
		}
		// No callback is made when nothing was inserted.
		if (callback != null && dataList.size() > 0) {
			callback.onMediaLoaded(dataList);
		}
	}

	/**
	 * A stored savePath is preferred over the remote picUrl; mediaId identifies the image in both
	 * cases.
	 */
	public void loadImage(WeixinMediaData data, ImageView view) {
		if (data == null || view == null || imageCache == null) {
			return;
		}
		if (StringUtil.isEmpty(data.savePath)) {
			imageCache.loadRemoteImage(data.picUrl, view, data.mediaId);
		} else {
			imageCache.loadLocalImage(data.savePath, view, data.mediaId);
		}
	}

	public void cacheImage(WeixinMediaData data) {
		if (data == null || imageCache == null) {
			return;
		}
		if (StringUtil.isEmpty(data.savePath)) {
			// Both branches prefetch by picUrl.
			imageCache.prefetch(data.picUrl, data.mediaId);
		} else {
			imageCache.prefetch(data.picUrl, data.mediaId);
		}
	}

	/**
	 * Called by ImageCache2 when an image gets a local path; the result is false when no DAO
	 * instance is available.
	 */
	@Override
	public boolean onPathUpdated(String id, String path) {
		boolean success = false;
		if (WeixinDao.getInstance(context) != null) {
			success = WeixinDao.getInstance(context).updateMediaPath(id, path);
		}
		return success;
	}

	@Override
	public boolean onMediaDeleted(String id) {
		boolean success = false;
		Log.e(TAG, "deleteData~~~~~~~~~~~~~~~~mediaId = " + id);
		if (WeixinDao.getInstance(context) != null) {
			WeixinDao.getInstance(context).deleteMedia(id);
			success = true;
		}
		return success;
	}

	/**
	 * Posted with sendMessage rather than scheduleMessage, so several requests can be queued. The
	 * handler calls AccountApi.unbindWeixin with the user's openId and, on success, marks the user
	 * unbound in the database.
	 */
	public void bindUser(WeixinUser user) {
		Message msg = SystemUtil.getMessage(MsgID.UNBIND_USER, user, 0, 0);
		if (workHandler != null) {
			workHandler.sendMessage(msg);
		}
	}

	/**
	 * Accepts only message "media" with non-null data, and wraps the single item in a new list
	 * that becomes msg.obj.
	 */
	private void handlePush(ServerResponse<WeixinMediaData> result) {
		if (result == null || result.data == null) {
			return;
		}
		String msgType = result.message;

		boolean doNotify = false;
		if (msgType != null) {
			if (msgType.equals("media")) {
				doNotify = true;
			}
		}
		if (doNotify) {
			// A new list instance is made for every push and handed to the work thread as
			// msg.obj.
			mediaList = new ArrayList<WeixinMediaData>();
			mediaList.add(result.data);
			Message msg = new Message();
			msg.what = MsgID.PUSH_MESSAGE;
			msg.obj = mediaList;
			if (workHandler != null) {
				workHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Every request runs in order on the single work thread, so AccountApi and WeixinDao calls
	 * never overlap here.
	 */
	private class WorkHandler extends Handler {
		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			int msgID = msg.what;
			switch (msgID) {
				case MsgID.DEVICE_ID:
					if (context == null) {
						return;
					}
					String deviceId = AccountApi.getQrCode(context);
					if (!StringUtil.isEmpty(deviceId)) {
						if (callback != null) {
							callback.onUserIdLoaded(deviceId);
						}
					} else {
						scheduleMessage(MsgID.DEVICE_ID, 1000);
					}
					break;
				case MsgID.ACCOUNT_STATE:
					// The flag is not cleared here, so each check broadcasts until
					// sendBindBroadcast runs.
					bindWeixin = AccountApi.checkBindState(context, AccountApi.isWeixinBound(context), false);
					if (bindCheckPending && !context.isRestricted()) {
						Intent intent = new Intent("intent.action.BIND_WEIXIN");
						intent.putExtra("isBindWeixin", bindWeixin);
						context.sendBroadcast(intent);
					}
					break;
				case MsgID.UNBIND_USER:
					// Stays false for a null user, and onBindResult is still called.
					boolean success = false;
					WeixinUser user = (WeixinUser) msg.obj;
					if (user != null) {
						success = AccountApi.unbindWeixin(context, user.openId);
						if (success) {
							WeixinDao.getInstance(context).updateUserBind(user.openId, false, user);
						}
					}
					if (callback != null) {
						callback.onBindResult(success);
					}
					break;
				case MsgID.LOAD_DATA:
					ArrayList<WeixinUser> userList = AccountApi.getWeixinUsers(context);
					if (callback != null) {
						callback.onUsersLoaded(userList);
					}
					break;
				case MsgID.LOAD_MEDIA:
					// Stored media goes through handleMediaList, the same path as pushed media.
					ArrayList<WeixinMediaData> mediaList = AccountApi.getMediaList(context);
					handleMediaList(mediaList);
					break;
				case MsgID.PUSH_MESSAGE:
					Object obj = msg.obj;
					if (obj != null) {
						// obj is the list built in handlePush.
						handleMediaList((List<WeixinMediaData>) obj);
					}
					break;
			}
		}
	}
}
