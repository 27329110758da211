/*
 * Runs a repeating plugin update cycle on its own handler thread. start posts a check, which scans
 * local files and then requests a top-level config listing further config files. Those are
 * requested one at a time, five seconds apart, and each response becomes plugin items in a sorted
 * task list. downloadUpdate takes items from that list with at most ten plugins in flight; for
 * each file it either reuses a local copy with a matching MD5 or starts a BT download, falling
 * back to HTTP. Download callbacks find the file lists by name in per-source maps, copy results
 * into place, save finished plugins, and call onFinishUpdate, which schedules the next check once
 * every queue and map is empty.
 */
package com.alvilin.plugincenter.service.updater;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvilin.plugincenter.service.downloader.AbstractDownloader;
import com.alvilin.plugincenter.service.updater.entity.FileEntity;
import com.alvilin.plugincenter.service.updater.entity.PluginConfig;
import com.alvilin.plugincenter.service.updater.entity.PluginItem;
import com.alvilin.plugincenter.service.updater.entity.UpdateItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself as the callback to both downloaders, so onDownloadSuccess and onDownloadFailed
 * receive results from BT, HTTP and synchronous local reuse alike.
 */
public class PluginUpdater extends AbstractUpdater implements AbstractDownloader.DownloadCallback {
	private static final String TAG = "PluginUpdater";
	
	private static final String SUPER_CONFIG_FILE_NAME = "plugin_super_config.json";
	/**
	 * Delay in milliseconds between consecutive plugin config requests (5 s).
	 */
	private static final int DURATION_BETWEEN_REQUESTS = 5 * 1000;
	/**
	 * Retry delay when requestConfig reports that the top-level request could not be issued (60
	 * s).
	 */
	private static final int DURATION_NETWORK_ERROR_RETRY_LOOP = 60 * 1000;
	/**
	 * Retry delay when the top-level response is null or cannot be parsed (5 min).
	 */
	private static final int DURATION_BAD_RESPONSE_RETRY_LOOP = 5 * 60 * 1000;
	
	private static final int MESSAGE_REQUEST_SUPER_CONFIG = 1;
	private static final int MESSAGE_REQUEST_PLUGIN_CONFIG = 2;
	private static final int MESSAGE_CHECK_UPDATE = 3;
	private static final int MESSAGE_DOWNLOAD_UPDATE = 4;
	
	/**
	 * Response type for the top-level config; plugin config requests use sRequestIndex, which
	 * starts at 1 and only grows, so they never reuse 0.
	 */
	private static final int TYPE_GET_SUPER_CONFIG = 0;
	
	/**
	 * Static, so all instances share one counter of request ids.
	 */
	private static int sRequestIndex = 1;
	/**
	 * Set by checkUpdate and cleared only by onFinishUpdate once everything drains; while set,
	 * start posts nothing.
	 */
	private boolean mIsUpdating = false;
	private boolean mIsDestoryed = false;
	private Handler mHandler;
	/**
	 * Config files named by the top-level config, kept sorted; requestPluginConfig always takes
	 * the head.
	 */
	private List<UpdateItem> mConfigFileList = new Vector<UpdateItem>();
	private List<PluginItem> mTaskList = new Vector<PluginItem>();
	/**
	 * Plugins with file downloads outstanding, keyed by plugin name; its size is checked against
	 * MAX_TASK_NUM before another item is started.
	 */
	private Map<String, PluginItem> mUpdatingPluginMap = new ConcurrentHashMap<String, PluginItem>();
	/**
	 * File entities keyed by file name, one map per source; several entities may share a name, and
	 * one callback for that name settles every entity in the list. Which map holds the name tells
	 * onDownloadSuccess how the file was obtained.
	 */
	private Map<String, List<FileEntity>> mCopyFileMap = new ConcurrentHashMap<String, List<FileEntity>>();
	private Map<String, List<FileEntity>> mHttpFileMap = new ConcurrentHashMap<String, List<FileEntity>>();
	private Map<String, List<FileEntity>> mBtFileMap = new ConcurrentHashMap<String, List<FileEntity>>();
    /**
     * Maps each issued request id to its config file so onResponse can pair a response with the
     * file's save directory.
     */
    private Map<Integer, UpdateItem> mRequestingMap = new ConcurrentHashMap<Integer, UpdateItem>();
    /**
     * Pending report records per source; uploadRecordToserver clears a map only after the server
     * answers with status 0.
     */
    private Map<String, JSONObject> mBtRecordMap = new ConcurrentHashMap<String, JSONObject>();
    private Map<String, JSONObject> mHttpRecordMap = new ConcurrentHashMap<String, JSONObject>();

    private static final int MAX_TASK_NUM = 10;
    private static final String DATA_UPLOAD_URL = "http://report.stat.example";
	private static final String API_BT_RECORD = "p2pAppFileDownload";
	private static final String API_HTTP_RECORD = "pluginFileDownload";
	private static final String KEY_NAME = "name";
	private static final String KEY_TIME = "time";
    private static final String KEY_LENGTH = "length";
    private static final String KEY_DOWNLOAD_TYPE = "source";
    private static final String KEY_NET_TYPE = "net_type";
    private static final String KEY_ERROR_TYPE = "err_type";
    private static final String KEY_ERROR_SPEC = "err_spec";
    private static final String KEY_MAGNET = "magnet";
    private static final String KEY_BT_DOWNLOAD_FILE_MD5 = "bt_download_file_md5";
    private static final String KEY_BT_DOWNLOAD_TIME = "bt_download_time";
    private static final String KEY_CONFIG_MD5 = "config_md5";
    private static final String KEY_EXTRA = "extra";
    /**
     * Value of the source field in BT records.
     */
    private static final int DOWNLOAD_BY_BT = 1;
    private static final int DOWNLOAD_BY_HTTP = 2;
    private static final int NO_ERROR = 0;
	/**
	 * Code passed to onDownloadFailed when no downloader would start a file.
	 */
	private static final int ERROR_NO_PROGRESS = -1;
	private static final int ERROR_MD5_ERROR = -2;
	private static final int ERROR_P2PSERVER_NOT_AVAILABLE = -3;
	private static final int ERROR_BT_SOURCE_DOWNLOAD_FAILED = -4;
	private static final int ERROR_INVALID_NETWORK = -5;

	/**
	 * The handler thread starts here, so messages can be posted as soon as the object exists.
	 */
	public PluginUpdater(Context context, AbstractDownloader httpDownloader, AbstractDownloader btDownloader) {
		super(context, httpDownloader, btDownloader);
		createHandler();
		Log.d(TAG, "new one");
	}
	
	private void createHandler() {
		// Every update step runs on this one thread, so the steps posted by this class run one
		// after another, never in parallel with each other.
		HandlerThread checkThread = new HandlerThread("plugin_updater_thread");
		checkThread.start();
		
		mHandler = new Handler(checkThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				logMessage(msg.what);
				// Each message code maps to exactly one step; unknown codes are logged and
				// ignored.
				switch(msg.what) {
					case MESSAGE_REQUEST_SUPER_CONFIG:
						requestSuperConfig();
						break;
					case MESSAGE_REQUEST_PLUGIN_CONFIG:
						requestPluginConfig();
						break;
					case MESSAGE_CHECK_UPDATE:
						checkUpdate();
						break;
					case MESSAGE_DOWNLOAD_UPDATE:
						downloadUpdate();
						break;
					default:
						break;
				}
			}
			
			// Only turns the code into a readable name for the debug log.
			private void logMessage(int what) {
				String message = "MESSAGE_UNKNOWN";
				switch(what) {
					case MESSAGE_REQUEST_SUPER_CONFIG:
						message = "MESSAGE_REQUEST_SUPER_CONFIG";
						break;
					case MESSAGE_REQUEST_PLUGIN_CONFIG:
						message = "MESSAGE_REQUEST_PLUGIN_CONFIG";
						break;
					case MESSAGE_CHECK_UPDATE:
						message = "MESSAGE_CHECK_UPDATE";
						break;
					case MESSAGE_DOWNLOAD_UPDATE:
						message = "MESSAGE_DOWNLOAD_UPDATE";
						break;
				}
				
				Log.d(TAG, "handling message " + message);
			}
		};
	}

	/**
	 * requestConfig returns whether the request went out; the body arrives later in onResponse
	 * with type 0. Only a failure to send is retried here, after 60 s.
	 */
	private void requestSuperConfig() {
		boolean success = requestConfig(TYPE_GET_SUPER_CONFIG, SUPER_CONFIG_FILE_NAME, true);
		if(!success) {
			getHandler().sendEmptyMessageDelayed(MESSAGE_REQUEST_SUPER_CONFIG, DURATION_NETWORK_ERROR_RETRY_LOOP);
		}
	}
	
	/**
	 * Handles the head of mConfigFileList. An ignored name is dropped, and either the next one is
	 * posted at once or, if none is left, onFinishUpdate runs. Otherwise the head is requested
	 * under the current index and leaves the list only when the request went out, so a failed send
	 * is retried on the next round. Example: list [a, b] with index 1 gives map {1: a}, list [b],
	 * and b goes out 5 s later as index 2.
	 */
	public void requestPluginConfig() {
		if(mConfigFileList != null && !mConfigFileList.isEmpty()) {
			UpdateItem file = mConfigFileList.get(0);
			if(file != null) {
				if(mConfigFileIgnoreList != null && mConfigFileIgnoreList.contains(file.getName())) {
					mConfigFileList.remove(file);
					if(mConfigFileList.isEmpty()) {
						onFinishUpdate();
					} else {
						getHandler().sendEmptyMessage(MESSAGE_REQUEST_PLUGIN_CONFIG);
					}
					return;
				}
				
				Log.d(TAG, "try to request --> " + file.getUrl());
				if(requestConfig(sRequestIndex, file.getUrl(), true)) {
					mRequestingMap.put(sRequestIndex, file);
					sRequestIndex ++;
					mConfigFileList.remove(file);
				}
			}
		}
		
		// Keeps posting itself while configs remain; this self-posting, not onFinishUpdate, drives
		// the config requests.
		if(mConfigFileList != null && !mConfigFileList.isEmpty()) {
			getHandler().sendEmptyMessageDelayed(MESSAGE_REQUEST_PLUGIN_CONFIG, DURATION_BETWEEN_REQUESTS);
		}
	}

	/**
	 * Type 0 is the top-level config; any other type is a request id from requestPluginConfig.
	 * After destory, responses are dropped.
	 */
	@Override
	public void onResponse(int type, String result) {
		Log.d(TAG, "on response --> type = " + type);
		if(mIsDestoryed) {
			return;
		}
		
		if(type == TYPE_GET_SUPER_CONFIG) {
			try {
				if(result == null) {
					Log.d(TAG, "bad response for " + SUPER_CONFIG_FILE_NAME + ", retry after 5 mins");
					getHandler().sendEmptyMessageDelayed(MESSAGE_REQUEST_SUPER_CONFIG, DURATION_BAD_RESPONSE_RETRY_LOOP);
				} else {
					Gson gson = new Gson();
					// The body is a JSON array of UpdateItem. It is appended and re-sorted so
					// requestPluginConfig works in sort order.
					List<UpdateItem> files = gson.fromJson(result, new TypeToken<List<UpdateItem>>(){}.getType());
					if(files != null && !files.isEmpty()) {
						mConfigFileList.addAll(files);
						Collections.sort(mConfigFileList);
						getHandler().sendEmptyMessage(MESSAGE_REQUEST_PLUGIN_CONFIG);
					}
				}
			} catch (Throwable e) {
				Log.d(TAG, "Exception occured while parsing " + SUPER_CONFIG_FILE_NAME);
				// Any parse or processing error is retried after 5 minutes, the same as a null
				// body.
				getHandler().sendEmptyMessageDelayed(MESSAGE_REQUEST_SUPER_CONFIG, DURATION_BAD_RESPONSE_RETRY_LOOP);
			}
		} else {
		    // Removing the id here lets onFinishUpdate see mRequestingMap drain even when this
		    // response is unusable.
		    UpdateItem configJsonFile = mRequestingMap.remove(type);
			if(configJsonFile != null && result != null && !result.trim().isEmpty()) {
				// The config's save directory goes with the response so the resulting items know
				// where their files belong; getUpdateItems yields only plugins needing work.
				PluginConfig pluginConfig = new PluginConfig(mContext, result, configJsonFile.getFileSaveDir());
				List<PluginItem> items = pluginConfig.getUpdateItems(mContext);
				// With nothing to download, onFinishUpdate either ends the cycle or keeps other
				// pending work moving.
				if(items == null || items.isEmpty()) {
					onFinishUpdate();
				} else {
					mTaskList.addAll(items);
					Collections.sort(mTaskList);
					getHandler().sendEmptyMessage(MESSAGE_DOWNLOAD_UPDATE);
				}
			} else {
				// A response with no matching request, or a blank one, counts as a finished
				// config.
				onFinishUpdate();
			}
		}
	}

	/**
	 * Posts a check only when no cycle is running; all real work happens on the handler thread.
	 */
	@Override
	public void start() throws Throwable {
		if(!mIsUpdating) {
			getHandler().sendEmptyMessage(MESSAGE_CHECK_UPDATE);
		}
	}
	
	/**
	 * Marks the cycle as running before anything is queued. The local scan runs before the
	 * top-level config is requested.
	 */
	public void checkUpdate() {
		mIsUpdating = true;
		checkLocalFile();
		getHandler().sendEmptyMessage(MESSAGE_REQUEST_SUPER_CONFIG);	
	}

	/**
	 * Starts at most one plugin item per call. Each of its files is reused from a verified local
	 * copy if possible; otherwise BT is tried, then HTTP.
	 */
	private void downloadUpdate() {
		if(mUpdatingPluginMap.size() >= MAX_TASK_NUM || mTaskList.isEmpty()) {
			//当前正在处理的更新已经达到最大值，等待上一波更新处理完成
		} else {
			PluginItem item = mTaskList.remove(0);
			// Items with no pending update are simply dropped.
			if(item != null && item.hasUpdate()) {
				List<FileEntity> updateList = item.getUpdateFileList();
				if(updateList != null && !updateList.isEmpty()) {
					// The plugin is marked in flight before any file starts, because local reuse
					// reports success synchronously. If this ran later, the success path would
					// remove the plugin first and this put would leave it stuck in the map.
					mUpdatingPluginMap.put(item.getName(), item);
					
					for(FileEntity entity : updateList) {
						if(entity != null) {
							try {
								// exists both checks for a usable copy and copies it into place;
								// an exception falls through to downloading.
								if(exists(entity)) {
									if(mCopyFileMap.containsKey(entity.getName())) {
										List<FileEntity> fileList = mCopyFileMap.get(entity.getName());
										if(fileList != null) {
											fileList.add(entity);
										}
									} else {
										ArrayList<FileEntity> fileList = new ArrayList<FileEntity>();
										fileList.add(entity);
										mCopyFileMap.put(entity.getName(), fileList);
									}
									// Reuse is reported through the same callback as a real
									// download; the name sits in the copy map, so
									// onDownloadSuccess takes the copy branch.
									onDownloadSuccess(entity.getName());
									continue;
								}
							} catch(Throwable e) {
								e.printStackTrace();
							}
							
							try {
								// The conditions short-circuit left to right: BT is tried only if
								// the entity supports it and the downloader exists and is
								// available. If its start returns false, HTTP is tried.
								if(entity.supportBt() && mBtDownloader != null 
										&& mBtDownloader.isAvailable()
										&& mBtDownloader.start(entity, this)) {
									if(mBtFileMap.containsKey(entity.getName())) {
										List<FileEntity> fileList = mBtFileMap.get(entity.getName());
										if(fileList != null) {
											fileList.add(entity);
										}
									} else {
										ArrayList<FileEntity> fileList = new ArrayList<FileEntity>();
										fileList.add(entity);
										mBtFileMap.put(entity.getName(), fileList);
									}
								} else if(mHttpDownloader.start(entity, this)) {
									if(mHttpFileMap.containsKey(entity.getName())) {
										List<FileEntity> fileList = mHttpFileMap.get(entity.getName());
										if(fileList != null) {
											fileList.add(entity);
										}
									} else {
										ArrayList<FileEntity> fileList = new ArrayList<FileEntity>();
										fileList.add(entity);
										mHttpFileMap.put(entity.getName(), fileList);
									}
								} else {
                                    // Neither downloader started, so the plugin leaves the
                                    // in-flight map. The failure callback then runs onFinishUpdate
                                    // to keep the queue moving.
                                    mUpdatingPluginMap.remove(item.getName());
                                    onDownloadFailed(entity.getName(), ERROR_NO_PROGRESS);
								}
							} catch(Throwable e) {
								e.printStackTrace();
								mUpdatingPluginMap.remove(item.getName());
								onDownloadFailed(entity.getName(), ERROR_NO_PROGRESS);
							}
						}
					}
				}
			}
		}
		
		// Reposts while there is room and work; at 10 plugins in flight nothing is posted until a
		// callback calls onFinishUpdate.
		if(mUpdatingPluginMap.size() >= MAX_TASK_NUM || mTaskList.isEmpty()) {
			//do nothing
		} else {
			getHandler().sendEmptyMessage(MESSAGE_DOWNLOAD_UPDATE);
		}
	}

	@Override
	public void start(String path) throws Throwable {
	}

	@Override
	public void pause() throws Throwable {
		Log.d(TAG, "pause");
	}

	@Override
	public void resume() throws Throwable {
		Log.d(TAG, "resume");
	}

	/**
	 * The path argument is the file name used as the map key. The maps are checked in the order
	 * BT, HTTP, copy, and the entry is removed, so a repeated callback for the same name finds
	 * nothing. Non-copy results are copied to their destination, and HTTP downloads also have
	 * their download file deleted. Each entity is then marked done. A plugin with no files left
	 * pending leaves the in-flight map, is saved and reported through onPluginUpdate.
	 * onFinishUpdate runs even for a null path, unless the updater was destroyed.
	 */
	@Override
	public void onDownloadSuccess(String path) {
		if(path != null) {
			try {
				String type = "bt";
				List<FileEntity> fileList = mBtFileMap.remove(path);
				if(fileList == null) {
					type = "http";
					fileList = mHttpFileMap.remove(path);
				}
				
				if(fileList == null) {
					type = "copy";
					fileList = mCopyFileMap.remove(path);
				}
				
				if(fileList != null) {
					for(FileEntity file : fileList) {
						if(type.equals("copy")) {
						} else {
							file.copyToDest();
						}

						if(type.equals("http")) {
							file.copyToDest();
							file.deleteDonwloadFile();
						}
						
						if(file != null) {
							file.setUpdate(false);
							PluginItem pluginItem = file.getPluginItem();
							if(pluginItem != null && !pluginItem.hasUpdate()) {
								mUpdatingPluginMap.remove(pluginItem.getName());
								pluginItem.save(mContext);
								
								onPluginUpdate(pluginItem.getName());
							}
							
							Log.d(TAG, "Task: " + path + " download success by " + type 
									+ ".\nUpdating item num = " + mUpdatingPluginMap.size() 
									+ ", bt task num = " + mBtFileMap.size()
									+ ", http task num = " + mHttpFileMap.size());
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		if(!mIsDestoryed) {
			onFinishUpdate();
		}
	}

	/**
	 * A BT failure restarts the first entity over HTTP and moves the whole list into the HTTP map
	 * under the same name. It then returns without onFinishUpdate, because that download is still
	 * pending. If the HTTP start fails or throws, the BT list is treated as failed below. Failed
	 * plugins only leave the in-flight map; they are not saved and stay marked as needing update.
	 */
	@Override
	public void onDownloadFailed(String path, int errorCode) {
		if(path != null) {
			try {
				List<FileEntity> fileList = mBtFileMap.remove(path);
				if(fileList == null || fileList.isEmpty()) {
					fileList = mHttpFileMap.remove(path);
				} else {
					try {
						// bt failed, fall back to http
						FileEntity file = fileList.get(0);
						if(mHttpDownloader.start(file, this)) {
							mHttpFileMap.put(path, fileList);
							
							Log.d(TAG, "Task: " + path + " download failed by bt, try to download by http.");
							
							return;
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				
				if(fileList != null && !fileList.isEmpty()) {
					for(FileEntity file : fileList) {
						if(file != null) {
							PluginItem pluginItem = file.getPluginItem();
							if(pluginItem != null) {
								mUpdatingPluginMap.remove(pluginItem.getName());
							}
							
							Log.d(TAG, "Task: " + path + " download failed by http. \nUpdating item num = " 
									+ mUpdatingPluginMap.size() 
									+ ", bt task num = " + mBtFileMap.size()
									+ ", http task num = " + mHttpFileMap.size());
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		if(!mIsDestoryed) {
			onFinishUpdate();
		}
	}
	
	/**
	 * The cycle ends only when the in-flight, task, request and config collections are all empty;
	 * then the next check is scheduled after sDurationCheckUpdateLoop. Otherwise only downloads
	 * are kicked. Example: the last plugin finishes while one config response is outstanding, so
	 * nothing is posted, and that response's onResponse calls this again.
	 */
	private void onFinishUpdate() {
		if(mUpdatingPluginMap.isEmpty() && mTaskList.isEmpty() && mRequestingMap.isEmpty() && mConfigFileList.isEmpty()) {
			mIsUpdating = false;
			Log.d(TAG, "check update finish.");
			getHandler().sendEmptyMessageDelayed(MESSAGE_CHECK_UPDATE, sDurationCheckUpdateLoop);
		} else if(!mTaskList.isEmpty()) {
			getHandler().sendEmptyMessage(MESSAGE_DOWNLOAD_UPDATE);
		}
	}

	/**
	 * Asks each downloader to remove the first entity under every tracked name, then clears the BT
	 * and HTTP maps. Pending messages are dropped and the handler thread's looper is quit; the
	 * main looper is never quit. The destroyed flag is set last.
	 */
	@Override
	public void destory() throws Throwable {
		for(Map.Entry<String, List<FileEntity>> entry : mHttpFileMap.entrySet()) {
			FileEntity file = entry.getValue().get(0);
			if(file != null) {
				mHttpDownloader.remove(file);
			}
		}
		
		mHttpFileMap.clear();
		
		for(Map.Entry<String, List<FileEntity>> entry : mBtFileMap.entrySet()) {
			FileEntity file = entry.getValue().get(0);
			if(file != null) {
				mBtDownloader.remove(file);
			}
		}
		
		mBtFileMap.clear();
		
		if(mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			Looper looper = mHandler.getLooper();
			if(looper != null && !looper.equals(Looper.getMainLooper())) {
				looper.quit();
			}
		}
		
		mIsDestoryed = true;
	}
	
	/**
	 * Creates a new handler thread when no handler exists.
	 */
	private Handler getHandler() {
		if(mHandler == null) {
			createHandler();
		}
		
		return mHandler;
	}
	
	/**
	 * The first match wins, in this order: destination with a matching MD5 (nothing copied),
	 * destination plus ".back", the download path, external storage, private data dirs, the lib
	 * dir, then a raw resource. Copies from other places go through copy, which writes to the
	 * ".back" path when the destination already exists. Any exception returns false, so the caller
	 * downloads instead.
	 */
	private boolean exists(FileEntity fileEntity) {
		try {
			if(fileEntity != null && !isEmptyString(fileEntity.getDestPath())) {
				File file = new File(fileEntity.getDestPath());
				if(file != null && file.exists() 
						&& getMD5StringOfFile(file).equalsIgnoreCase(fileEntity.getMd5())) {
					Log.d(TAG, fileEntity.getName() + " exists in dest path");
					
					return true;
				}
				
				String backPath = fileEntity.getDestPath() + ".back";
				File backfile = new File(backPath);
				if(backfile != null && backfile.exists() 
						&& md5Match(backPath, fileEntity.getMd5())) {
					Log.d(TAG, fileEntity.getName() + " exists back file");
					
					return true;
				}
				
				if(md5Match(fileEntity.getDownloadPath(), fileEntity.getMd5())
						&& copy(fileEntity.getDownloadPath(), fileEntity.getDestPath())) {
					Log.d(TAG, fileEntity.getName() + " exists in download path, copy that.");
					
					return true;
				}
				
				if(existsInSdcard(fileEntity)) {
					return true;
				}
				
				if(existsInData(fileEntity)) {
					return true;
				}
				
				if(existsInLib(fileEntity)) {
					return true;
				}
				
				if(existsInRes(fileEntity)) {
					return true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Looks under external storage at <package>/http/<md5>/<name>, adding ".gz" unless the name
	 * ends in "jar". Example: name "a.so" and MD5 M give .../http/M/a.so.gz, which is decompressed
	 * both for hashing and for copying. Next comes any regular file in <package>/bts/<md5>/ whose
	 * MD5 matches.
	 */
	private boolean existsInSdcard(FileEntity fileEntity) {
		try {
			String httpBase = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ mContext.getPackageName() + File.separator + "http";
			String oldPath = httpBase + File.separator 
					+ fileEntity.getMd5() + File.separator + fileEntity.getName();
			if(!oldPath.endsWith("jar")) {
				oldPath += ".gz";
			}
			// isInside rejects a candidate whose canonical path leaves the base directory, such as
			// a name containing "../".
			if(isInside(new File(httpBase), new File(oldPath))
					&& md5Match(oldPath, fileEntity.getMd5())
					&& copy(oldPath, fileEntity.getDestPath())) {
				Log.d(TAG, fileEntity.getName() + " exists in sdcard, copy that.");
				
				return true;
			}
			
			String btBase = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ mContext.getPackageName() + File.separator + "bts";
			String btDir = btBase + File.separator 
					+ fileEntity.getMd5() ;
			File dir = new File(btDir);
			if(dir != null && isInside(new File(btBase), dir)) {
				File[] files = dir.listFiles();
				if(files != null && files.length > 0) {
					for(File file : files) {
						if(file != null && file.exists() && !file.isDirectory()
								&& md5Match(file.getAbsolutePath(), fileEntity.getMd5())
								&& copy(file.getAbsolutePath(), fileEntity.getDestPath())) {
							Log.d(TAG, fileEntity.getName() + " exists in sdcard, copy that.");
							
							return true;
						}
					}
				}
			}
			
			return false;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Uses the same http and bts layout as existsInSdcard, but inside the app's private
	 * directories from getDir.
	 */
	private boolean existsInData(FileEntity fileEntity) {
		if(mContext != null && fileEntity != null) {
			try {
				File httpBase = mContext.getDir("http", Context.MODE_PRIVATE);
				String oldPath = httpBase.getAbsolutePath() 
						+ File.separator + fileEntity.getMd5() + File.separator + fileEntity.getName();
				if(!oldPath.endsWith("jar")) {
					oldPath += ".gz";
				}
				if(isInside(httpBase, new File(oldPath))
						&& md5Match(oldPath, fileEntity.getMd5())
						&& copy(oldPath, fileEntity.getDestPath())) {
					Log.d(TAG, fileEntity.getName() + " exists in data dir, copy that.");
					
					return true;
				}
				
				File btBase = mContext.getDir("bts", Context.MODE_PRIVATE);
				String btDir = btBase.getAbsolutePath() 
						+ File.separator + fileEntity.getMd5();
				
				File dir = new File(btDir);
				if(dir != null && isInside(btBase, dir)) {
					File[] files = dir.listFiles();
					if(files != null && files.length > 0) {
						for(File file : files) {
							if(file != null && file.exists() && !file.isDirectory()
									&& md5Match(file.getAbsolutePath(), fileEntity.getMd5())
									&& copy(file.getAbsolutePath(), fileEntity.getDestPath())) {
								Log.d(TAG, fileEntity.getName() + " exists in sdcard, copy that.");
								
								return true;
							}
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}

	/**
	 * Looks for the exact name, with no ".gz" form, in the lib directory beside the app's files
	 * directory.
	 */
	private boolean existsInLib(FileEntity fileEntity) {
		if(mContext != null && fileEntity != null) {
			try {
				String libBase = mContext.getFilesDir().getParent() 
						+ File.separator + "lib";
				String oldPath = libBase + File.separator + fileEntity.getName();
				if(isInside(new File(libBase), new File(oldPath))
						&& md5Match(oldPath, fileEntity.getMd5())
						&& copy(oldPath, fileEntity.getDestPath())) {
					Log.d(TAG, fileEntity.getName() + " exists in lib, copy that.");
					
					return true;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}

	/**
	 * The raw resource is found by name, and getIdentifier returns 0 when there is none. The
	 * stream is opened twice, once to hash and once to copy, and the copy goes straight to the
	 * destination path without the ".back" redirect. A missing plugin item throws, which is caught
	 * and gives false.
	 */
	private boolean existsInRes(FileEntity fileEntity) {
		if(mContext != null && fileEntity != null) {
			try {
				String defaultResName = getDefaultPluginResName(fileEntity.getPluginItem().getName());
				int defaultResId = 0;
				if(!isEmptyString(defaultResName)) {
					defaultResId = mContext.getResources().getIdentifier(defaultResName, "raw", mContext.getPackageName());
				}
				
				if(defaultResId != 0) {
					InputStream in = mContext.getResources().openRawResource(defaultResId);
					String md5 = getMD5StringOfInputStream(in);
					if(!isEmptyString(md5) && md5.equalsIgnoreCase(fileEntity.getMd5())) {
						File backfile = new File(fileEntity.getDestPath());
						Log.d(TAG, fileEntity.getName() + " exists in res, copy that");
						return copy(mContext.getResources().openRawResource(defaultResId), new FileOutputStream(backfile));
					}
				}
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * Writes to newPath, or to newPath plus ".back" when newPath exists, so an existing
	 * destination is not overwritten here. A source ending in "gz" is decompressed while copying,
	 * so the output holds the same bytes that md5Match hashed. Empty paths or a missing source
	 * give false.
	 */
	private boolean copy(String oldPath, String newPath) {
		if(!isEmptyString(oldPath) && !isEmptyString(newPath)) {
			try {
				File oldFile = new File(oldPath);
				if(oldFile.exists()) {
					File newFile = new File(newPath);
					String path = newPath;
					if(newFile != null && newFile.exists()) {
						path = newPath + ".back"; 
					}
					
					OutputStream out = new FileOutputStream(path);
					InputStream in;
					if(oldPath == null || !oldPath.endsWith("gz")) {
						in = new FileInputStream(oldPath);
					} else {
						in = new GZIPInputStream(new FileInputStream(oldPath));
					}
					
					return copy(in, out);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * Canonical paths resolve ".." and links before comparing. The trailing separator stops a
	 * sibling such as ".../http2" from matching base ".../http". Example: base /x/http and file
	 * /x/http/../bts become /x/bts, which does not start with "/x/http/".
	 */
	private static boolean isInside(File baseDir, File file) throws IOException {
		String base = baseDir.getCanonicalPath();
		if(!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * False for an empty path or MD5, or a missing file. A path ending in "gz" is hashed after
	 * decompression, and the comparison ignores case.
	 */
	private boolean md5Match(String filePath, String md5) {
		if(!isEmptyString(filePath) && !isEmptyString(md5)) {
			try {
				File file = new File(filePath);
				if(file != null && file.exists()) {
					String realMd5 = null;
					if(!file.getAbsolutePath().endsWith("gz")) {
						realMd5 = getMD5StringOfFile(file);
					} else {
						realMd5 = getMD5StringOfInputStream(new GZIPInputStream(new FileInputStream(file)));
					}
					
					if(!isEmptyString(realMd5)) {
						return realMd5.equalsIgnoreCase(md5);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}

    /**
     * err_spec is always NO_ERROR, and the network type comes from a system setting. A failing put
     * is logged, and the record is returned with whatever fields were already set.
     */
    private JSONObject createBtDownloadRecord(String pluginItemName, int errorCode){
        JSONObject btDownloadRecord = new JSONObject();
        try {
            btDownloadRecord.put(KEY_NAME, pluginItemName);
            btDownloadRecord.put(KEY_DOWNLOAD_TYPE, DOWNLOAD_BY_BT);
            btDownloadRecord.put(KEY_ERROR_TYPE, errorCode);
            btDownloadRecord.put(KEY_ERROR_SPEC, NO_ERROR);
            btDownloadRecord.put(KEY_TIME, System.currentTimeMillis());
            btDownloadRecord.put(KEY_NET_TYPE, getNetworkType());
            Log.d(TAG, "create record >>>>>> " + btDownloadRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return btDownloadRecord;
    }

    private JSONObject createHttpDownloadRecord(String pluginItemName, long downLoadBufLen){
        JSONObject httpDownloadRecord = new JSONObject();
        try {
            httpDownloadRecord.put(KEY_NAME, pluginItemName);
            httpDownloadRecord.put(KEY_TIME, System.currentTimeMillis());
            httpDownloadRecord.put(KEY_LENGTH, downLoadBufLen);
            Log.d(TAG, "createHttpDownloadRecord >>>>>> " + httpDownloadRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpDownloadRecord;
    }

    /**
     * True when both maps are empty; otherwise the result of the last upload tried, so with both
     * non-empty only the HTTP result is returned.
     */
    private boolean uploadRecordToserver() {
        boolean result = true;
        if(!mBtRecordMap.isEmpty()){
            result = uploadRecordToserver(mBtRecordMap, API_BT_RECORD);
        }
        if(!mHttpRecordMap.isEmpty()){
            result = uploadRecordToserver(mHttpRecordMap, API_HTTP_RECORD);
        }
        return result;
    }

    /**
     * Posts every record in the map as one JSON array. The map is cleared only when the reply
     * parses with status 0; a missing status reads as -1. Any other reply keeps the records for a
     * later call.
     */
    private boolean uploadRecordToserver(Map<String, JSONObject> recordMap, String api) {
        JSONArray array = new JSONArray();
        Iterator<JSONObject> it = recordMap.values().iterator();
        while(it.hasNext()) {
            array.put(it.next());
        }
        Log.d(TAG, "download record : " + array);
        String urldisplay = getUploadDomain(api);
        String resultData = postStringToServer(urldisplay, array.toString());
        if(!isEmptyString(resultData)){
            try {
                JSONObject jsonResult = new JSONObject(resultData);
                int result = jsonResult.optInt("status", -1);
                if(result == 0){
                    Log.d(TAG, "upload download record data to "+getUploadDomain(api)+" success and clear cache");
                    recordMap.clear();
                    return true;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Joins base and api with exactly one slash, whether or not the base ends in one.
     */
    private String getUploadDomain(String api){
        if(!DATA_UPLOAD_URL.endsWith("/")){
            return DATA_UPLOAD_URL + "/" + api;
        } else {
            return DATA_UPLOAD_URL + api;
        }
    }

    /**
     * Reads the "local_isp" system setting and returns an empty string when it is unset.
     */
    private String getNetworkType() {
        String netType = Settings.System.getString(mContext.getContentResolver(), "local_isp");
        return netType != null ? netType : "";
    }
}
