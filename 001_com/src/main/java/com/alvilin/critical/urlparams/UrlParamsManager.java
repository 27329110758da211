/*
 * Loads the stored URL parameters and passes their "hosts" value to ServerList, which sets the
 * domain for each server type. It then asks the model for a remote update and schedules itself to
 * run again on a background HandlerThread. start2 must run before any sync, because loadParams
 * posts to workerHandler, which only start2 creates. Each SYNC_PARAMS message runs loadParams
 * again, and loadParams posts the next message, so the sync repeats on its own. When the model
 * reports new params, the configure listener reads them again and refreshes syncInterval on a
 * separate thread.
 */
package com.alvilin.critical.urlparams;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.critical.params.OnlineParamsManager;
import com.alvilin.module.proxy.AlvilinSettingProxy;

/**
 * Update Logic:
 * 
 * 1. Load local params;
 * 2. If success, init the server list;
 * 3. Update parameters and, once configured, reload them and init the server list again;
 * 4. Schedule the next sync;
 * 5. Notify backend update.
 */
public final class UrlParamsManager {

	/**
	 * Default comes from the settings proxy; loadParams replaces it with the online value
	 * "url_paramteters_url" and passes the current value as the fallback.
	 */
	public static String paramsUrl = AlvilinSettingProxy.getInstance()
			.getUrlHttpParameters();
	/**
	 * Milliseconds: 3600 * 1000 is one hour. SyncParamsTask may change it, but the message already
	 * posted keeps its old delay.
	 */
	public static int syncInterval = 3600 * 1000;
	public static boolean enabled = false;
	/**
	 * Set when the splash screen goes away, so that the next splash loads the params again.
	 */
	public static boolean needReload = false;
	
	private BroadcastReceiver configReceiver = null;
	
	private static UrlParamsManager instance;

	private HandlerThread workerThread;
	private Handler workerHandler;

	private UrlParamsManager() {
		super();
		// Only one instance is ever built through getInstance, so the broadcast receiver is
		// registered once per process.
		if(configReceiver == null) {
			configReceiver = new ConfigUpdateReceiver();
			IntentFilter filter = new IntentFilter("intent.update.urlconfig");
			ApplicationInfo.getContext().registerReceiver(configReceiver, filter);
		}
	}
	
	public static synchronized UrlParamsManager getInstance() {
		if (instance == null) {
			instance = new UrlParamsManager();
			// The model is initialised after the constructor has registered the receiver.
			UrlParamsModel.init();
		}
		return instance;
	}
	
	/**
	 * The thread and handler are created only if missing, so calling this again reuses them and
	 * just runs loadParams once more.
	 */
	public void start2() {
		if (workerThread == null) {
			workerThread = new HandlerThread("WorkerThread");
			workerThread.start();
		}
		if (workerHandler == null) {
			workerHandler = new WorkerHandler(workerThread.getLooper());
		}
		loadParams();
	}
	
	private void loadParams() {
		paramsUrl = OnlineParamsLoader.getString("url_paramteters_url", paramsUrl);
		// Defaults are set up before reading, and the server list is built only if the read
		// succeeds; ServerList skips a hosts string that matches the last one applied.
		UrlParamsModel.initLocalDefaultParams(ApplicationInfo.getContext());
		if (UrlParamsModel.readLocalParams(ApplicationInfo.getContext())) {
			ServerList.initServerList(UrlParamsModel.getStringParams("hosts"));
		}
		UrlParamsModel.updateParameters(ApplicationInfo.getContext());
		
		// Each run replaces the listener, so only one listener is active at a time.
		UrlParamsModel.setConfigureListener(new UrlParamsModel.ConfigureListener() {
			@Override
			public void onConfigured() {
				if(UrlParamsModel.readLocalParams(ApplicationInfo.getContext())) {
					ServerList.initServerList(UrlParamsModel.getStringParams("hosts"));
				}
				new Thread(new SyncParamsTask()).start();
			}
		});
		// Removing pending messages first keeps at most one scheduled sync, even when start2 and
		// the handler both call this method.
		workerHandler.removeMessages(WorkerHandler.SYNC_PARAMS);
		workerHandler.sendEmptyMessageDelayed(WorkerHandler.SYNC_PARAMS, syncInterval);
		
		try {
			AlvilinSettingProxy.getInstance().notifyBackendUpdateUrlParams();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private final class WorkerHandler extends Handler {

		public static final int SYNC_PARAMS = 0x1;

		public WorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// loadParams posts the next SYNC_PARAMS message itself, which keeps the periodic cycle
			// going.
			case SYNC_PARAMS:
				loadParams();
				break;
			default:
				break;
			}
		}
	}

	private final class SyncParamsTask implements Runnable {
		@Override
		public void run() {
			// The new interval is used the next time loadParams schedules SYNC_PARAMS.
			syncInterval = OnlineParamsManager.getIntParams(
					"sync_server_url_params_time",
					syncInterval, null);
			notifyBackendUpdate();
		}
	}

	/**
	 * Does the same local steps as loadParams but skips the remote update and scheduling, so it
	 * works without start2.
	 */
	public static void loadLocalParams() {
		UrlParamsModel.initLocalDefaultParams(ApplicationInfo.getContext());
		if (UrlParamsModel.readLocalParams(ApplicationInfo.getContext())) {
			ServerList.initServerList(UrlParamsModel.getStringParams("hosts"));
		}
	}
	
	public static void notifyBackendUpdate() {
		AlvilinSettingProxy.getInstance().notifyBackendUpdateUrlParams();
	}
	
	public static void sendUpdateBroadcast() {
		Intent intent = new Intent("intent.update.urlconfig");
		ApplicationInfo.getContext().sendBroadcast(intent);
	}

	/**
	 * Reacts to sendUpdateBroadcast by initialising the model again.
	 */
	private final class ConfigUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("intent.update.urlconfig".equals(intent.getAction())) {
				UrlParamsModel.init();
			}
		}
	}
}
