/*
 * Keeps the splash images on disk in step with a server-side config. It does this through a loop
 * of messages on one background handler thread. An update check calls requestSplash, which sends a
 * conditional GET. onResponse then uses a new or cached config to delete unlisted files and queue
 * the image URLs. prepareFiles downloads them and schedules the next check, and every failure path
 * reschedules with a delay instead of stopping. The shared state is handler, failCount and
 * checkStopped. startUpdateCheck and stopUpdateCheck bracket the loop, and releaseHandler ends the
 * thread.
 */
package com.alvilin.backend.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.ImageUtils;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.HttpFactory;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.util.dnscache.HttpDnsURL;
import com.alvilin.util.dnscache.HttpDnsURLConnection;
import com.alvilin.launcher.appdownload.SplashImageHelper;
import com.alvilin.launcher.splash.SplashConfig;
import com.alvilin.ui.DisplayConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SplashManager implements OnRequestListener {

	private static final int MSG_UPDATE_CHECK = 1;
	private static final int MSG_PREPARE_FILE = 2;
	private static final String SPLASH_CONFIG = "splash_config";
	private Handler handler;
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, the 30-minute gap between successful checks.
	 */
	int checkIntervalMillis = 30 * 60 * 1000;
	int failCount = 0;
	/**
	 * Starts true so that the first startUpdateCheck is the one that schedules the loop.
	 */
	boolean checkStopped = true;
	Context context;
	
	public SplashManager(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Creates the handler thread lazily, so any path that posts a message gets a live looper even
	 * if init was not called.
	 */
	final Handler getHandler() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("splash_manager_thread");
			thread.start();
			handler = new SplashHandler(this, thread.getLooper());
		}
		return handler;
	}

	final void requestSplash() {
		boolean ret = false;
		try {
			Request request = new Request();
			request.setUrl(UrlParamsModel.getHttpUrl("splash"));
			// Request type 1 is the value onResponse checks before it treats a response as the
			// splash config.
			request.setRequestType(1);
			request.setOnRequestListener(this);
			request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("splash"));
			request.setHasCacheControl(true);
			request.setHttpHead(HttpUtil.getBaseHttpHeader());
			// The Last-Modified value saved from the previous successful response lets the server
			// reply not-modified, and then the cached config is reused.
			String last_modify = SerializeUtils.getDefaultInstance().read("splash_last_modify", String.class);
			if(!StringUtil.isEmpty(last_modify)) {
				request.setLastModified(last_modify);
				request.addHttpHead(new BasicNameValuePair("If-Modified-Since", last_modify));
			}
			request.setUriParam(HttpFactory.stripExtras(new BasicNameValuePair("resolution", DisplayConstants.resolution)));
			ret = HttpConnectManager.getInstance().doGet(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ret stays false when doGet refuses the request or throws, so the check is retried in 60
		// s instead of waiting the full interval.
		if (!ret) {
			getHandler().sendEmptyMessageDelayed(MSG_UPDATE_CHECK, 60 * 1000);
		}
	}
	
	@Override
	public void onResponse(Request request, int requestType, Response response) {
		// Responses of other types, and null responses, fall through to scheduling the next
		// regular check.
		if (requestType == 1 && response != null) {
			SplashConfig config = null;
			try {
				SplashConfig cachedConfig = SerializeUtils.getDefaultInstance()
												.read("splash", SplashConfig.class);
				// A success replaces both the stored config and its Last-Modified stamp, so the
				// next request is conditional on this version.
				if (response.getState() == Response.STATE_SUCCESS) {
					String jsonStr = (String) response.getResultData();
					config = new Gson().fromJson(jsonStr, SplashConfig.class);
					SerializeUtils.getDefaultInstance().write("splash", config);
					SerializeUtils.getDefaultInstance().write("splash_last_modify", response.getLastModified());
				} else if (response.getState() == Response.STATE_NOT_MODIFIED) {
					config = cachedConfig;
				}
				// If the state is neither success nor not-modified, or nothing was cached, config
				// stays null and the next check is scheduled below.
				if (config != null) {
					// Unlisted files are deleted before the downloads are queued.
					removeStaleFiles(config);
					List<String> imageUrls = config.getImageUrls();
					Message.obtain(getHandler(), MSG_PREPARE_FILE, imageUrls).sendToTarget();
					// Returning here skips the interval scheduling below, because prepareFiles
					// schedules the next check itself.
					return;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// This is also reached when parsing or storage throws, so the loop keeps running after bad
		// data.
		getHandler().sendEmptyMessageDelayed(MSG_UPDATE_CHECK, checkIntervalMillis);
	}
	
	public void releaseHandler() {
		if (handler != null) {
			// The null token removes every pending callback and message, both update checks and
			// file preparations.
			handler.removeCallbacksAndMessages(null);
			Looper looper = handler.getLooper();
			// The main looper must never be quit, so only a background looper is stopped.
			if (looper != Looper.getMainLooper()) {
				looper.quit();
			}
		}
	}

	public void stopUpdateCheck() {
		LogUtil.d("SplashManager", "stop checking update.");
		// Clearing the queue drops any pending retry, and resetting checkStopped lets a later
		// startUpdateCheck restart the loop.
		handler.removeCallbacksAndMessages(null);
		checkStopped = true;
	}
	
	public void startUpdateCheck(long delay) {
		// The check only schedules while stopped, so repeated calls do not start parallel chains
		// of update checks.
		if (checkStopped) {
			LogUtil.d("SplashManager", "start check splash update.");
			checkStopped = false;
			getHandler().sendEmptyMessageDelayed(MSG_UPDATE_CHECK, delay);
		}
	}

	public void init() {
		HandlerThread thread = new HandlerThread("splash_manager_thread");
		thread.start();
		handler = new SplashHandler(this, thread.getLooper());
		// init builds the handler thread eagerly, then asks the online-parameter loader to report
		// the splash_config setting to SplashConfigCallback.
		OnlineParamsLoader.readParamConfig(new SplashConfigCallback(this, SPLASH_CONFIG));
	}

	// Downloads the splash images of the list, retrying a few times before waiting for the next update check.
	static void prepareFiles(SplashManager manager, List<String> list) {
		// Without Ethernet or Wi-Fi the same list is re-posted after 60 s, and this wait does not
		// count as a failure.
		if (!SystemUtil.isEtherOrWifiNetwork(manager.context)) {
			manager.getHandler().sendMessageDelayed(Message.obtain(manager.getHandler(), MSG_PREPARE_FILE, list), 60 * 1000);
		} else {
			if (!CollectionUtil.isEmpty(list)) {
				// The loop walks backwards, so removing the current URL does not shift the indices
				// still to be visited.
				for (int i = list.size() - 1; i >= 0; i--) {
					try {
						String url = list.get(i);
						File internalCacheInFileDir = FileUtil.getInternalCacheInFileDir("splash");
						if (internalCacheInFileDir != null) {
							if (!internalCacheInFileDir.exists()) {
								FileUtil.makeDirs(internalCacheInFileDir.getAbsolutePath());
							}
							String path = new File(internalCacheInFileDir, SplashImageHelper.toCacheFileName(url))
									.getAbsolutePath();
							// downloadFile also returns true for a file already on disk, so cached
							// images are validated and dropped from the list without any network
							// use.
							if (manager.downloadFile(url, path)) {
								if (ImageUtils.isValidBitmapFile(path)) {
									list.remove(url);
									File[] files = internalCacheInFileDir.listFiles();
									int count;
									if (files == null) {
										count = 0;
									} else {
										count = files.length;
									}
									Log.d("SplashManager", "current size = " + count);
									// Once the folder holds 50 files, the list is cleared so the
									// round counts as complete and downloading stops.
									if (count >= 50) {
										Log.d("SplashManager", "There's too many images, stop downloading...");
										list.clear();
										break;
									}
								} else {
									// A file that does not decode as a bitmap is deleted;
									// otherwise the exists() shortcut in downloadFile would accept
									// it on the next retry.
									FileUtil.deleteFile(path);
								}
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
			// An empty list means every URL was stored or the cap was hit, so only the regular
			// interval check follows.
			if (CollectionUtil.isEmpty(list)) {
				manager.getHandler().sendEmptyMessageDelayed(MSG_UPDATE_CHECK, manager.checkIntervalMillis);
			} else {
				// failCount counts rounds that end with URLs left over: counts 1 and 2 retry after
				// 60 s, and count 3 resets to 0 and abandons the rest until the next check.
				manager.failCount++;
				if (manager.failCount < 3) {
					manager.getHandler().sendMessageDelayed(Message.obtain(manager.getHandler(), MSG_PREPARE_FILE, list), 60 * 1000);
				} else {
					manager.failCount = 0;
					list.clear();
					manager.getHandler().sendEmptyMessageDelayed(MSG_UPDATE_CHECK, manager.checkIntervalMillis);
				}
			}
		}
	}
	
	final boolean downloadFile(String url, String path) {
		if(StringUtil.isBlank(url) || StringUtil.isBlank(path)) {
			return false;
		}
		
		File file = new File(path);
		// An existing file is treated as already downloaded, without checking its contents.
		if(file.exists()) {
			return true;
		}
		FileUtil.makeDirs(path);
		
		BufferedOutputStream out = null;
	    BufferedInputStream inputStream = null;
		HttpDnsURLConnection urlConnection = null;
		try {
			urlConnection = new HttpDnsURL(url).openConnection();
	        // Both streams use 10 KB buffers, and the copy loop moves 1 KB at a time until read
	        // returns -1.
	        inputStream = new BufferedInputStream(urlConnection.getInputStream(), 10*1024);
			out = new BufferedOutputStream(new FileOutputStream(path), 10*1024);
	        byte[] buffer = new byte[1024];
			int read;
		    while ((read = inputStream.read(buffer)) != -1) {
		    	out.write(buffer, 0, read);
		    }
		    return true;
		} catch (final Throwable e) {
			LogUtil.e("SplashManager", "Error in downloadBitmap - " + e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (out != null) {
					out.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (final Throwable e) {}
		}
		return false;
	}


    /**
     * Deletes files in the splash folder whose names are not the cache names of the config's image
     * URLs. For example, with files a and b and a config mapping to b and c, only a is deleted.
     */
    private void removeStaleFiles(SplashConfig manifest) {
        if (manifest == null) {
            return;
        }
        try {
	        File internalCacheInFileDir = FileUtil.getInternalCacheInFileDir("splash");
	        if (internalCacheInFileDir == null || !internalCacheInFileDir.exists())
	        	return;
	        List<String> files = new ArrayList<String>();
	        File[] listFiles = internalCacheInFileDir.listFiles();
	        if (listFiles != null) {
		        for (File file : listFiles) {
		            files.add(file.getName());
		        }
	        }
	        List<String> versionUrls = manifest.getImageUrls();
	        if (CollectionUtil.isNotEmpty(versionUrls)) {
		        for (int i = 0; i < versionUrls.size(); i++) {
		            // Each URL is replaced in place by its cache file name, so removeAll below
		            // compares file names with file names.
		            versionUrls.set(i, SplashImageHelper.toCacheFileName(versionUrls.get(i)));
		        }
	        }
	        files.removeAll(versionUrls);
	        if (CollectionUtil.isNotEmpty(files)) {
	        	for (String file : files) {
					FileUtil.deleteFile(new File(internalCacheInFileDir, file));
				}
	        }
        } catch (Throwable e) {
        	e.printStackTrace();
        }
    }
}
