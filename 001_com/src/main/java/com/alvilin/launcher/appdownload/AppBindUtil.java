/*
 * Holds process-wide static state for downloading, launching and reporting apps from the launcher.
 * startDownload handles download requests. On a mobile network it queues ids in pendingDownloads
 * and shows a shared dialog, whose ConfirmDownloadListener and CancelDownloadListener buttons
 * either pass the queue to downloader.lastIndexOf or drop it. The AppDownloadListener added by
 * setDownloader routes backend callbacks by id to listeners in downloadListeners.
 * loadInstalledApps fills a package-name map that isInstalled, launchApp and getAppIcon read.
 * Events are built by buildEventParams and sent to the backend, and endSession only sends after
 * startSession has stored a session.
 */
package com.alvilin.launcher.appdownload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.alvilin.backend.FileDownloadCallback;
import com.alvilin.backend.IBackendService;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.launcher.R;
import com.alvilin.launcher.widget.MobileDialog;
import app.time.TimeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AppBindUtil {
	/**
	 * Shared with the two button listeners, which dismiss it; startDownload creates a new one only
	 * when none is on screen.
	 */
	static MobileDialog mobileDialog;
	/**
	 * Ids waiting on the mobile-network dialog; the confirm button empties it after passing the
	 * ids on, and the cancel button empties it without doing so.
	 */
	static ArrayList<String> pendingDownloads = new ArrayList<String>();
	/**
	 * Keyed by package name and limited to packages with a launcher activity; it stays empty until
	 * loadInstalledApps runs.
	 */
	private static final ConcurrentHashMap<String, InstalledAppInfo> installedApps = new ConcurrentHashMap<String, InstalledAppInfo>();
	/**
	 * State of the single open session, set by startSession and cleared by resetSession and
	 * endSession.
	 */
	private static HashMap<String, Object> sessionParams;
	private static long sessionStartTime;
	static IBackendService downloader;
	/**
	 * One listener per id, looked up by AppDownloadListener each time the backend reports on that
	 * id.
	 */
	static final ConcurrentHashMap<String, DownloadListener> downloadListeners = new ConcurrentHashMap<String, DownloadListener>();
	private static final ConcurrentHashMap<String, BindListener> bindListeners = new ConcurrentHashMap<String, BindListener>();
	/**
	 * Icons keyed by package name; nothing here removes entries, so they survive a rebuild of
	 * installedApps.
	 */
	private static final ConcurrentHashMap<String, Drawable> iconCache = new ConcurrentHashMap<String, Drawable>();

	/**
	 * One callback instance, added to each downloader passed to setDownloader.
	 */
	private static final FileDownloadCallback downloadCallback = new AppDownloadListener();

	private static class InstalledAppInfo {
		String packageName;
		PackageInfo packageInfo;
	}

	/**
	 * Does nothing for an empty id or while no downloader is set, and goes further only when
	 * downloader.indexOf returns -4.
	 */
	public static void startDownload(Context context, String id) {
		LogUtil.d("AppBindUtil", "startDownloadApp " + id);
		try {
			if (StringUtil.isEmpty(id) || downloader == null) {
				return;
			}

			int result = downloader.indexOf(id);
			if (result < 0 && result == -4) {
				// On a mobile network the id is queued behind a confirmation; otherwise any open
				// dialog is closed and the id goes straight to downloader.lastIndexOf.
				if (SystemUtil.isMobileNetwork(ApplicationInfo.getContext())) {
					// A dialog already on screen is reused, so ids requested while it shows join
					// the same queue and it is not shown a second time.
					if (mobileDialog == null || !mobileDialog.isShowing()) {
						mobileDialog = new MobileDialog(context);
					}

					pendingDownloads.add(id);

					if (!mobileDialog.isShowing()) {
						showMobileDialog();
					}

				} else {
					if (mobileDialog != null && mobileDialog.isShowing()) {
						mobileDialog.dismiss();
					}

					downloader.lastIndexOf(id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the current session without sending an end event.
	 */
	public static void resetSession() {
		sessionStartTime = 0;
		sessionParams = null;
	}

	public static void endSession() {
		try {
			// Nothing is sent unless startSession stored both a start time and its params.
			if (sessionStartTime > 0 && sessionParams != null) {
				long duration = TimeService.getTime();
				if (duration > sessionStartTime) {
					// Integer division truncates, so a start of 10000 and a time of 75500 give 65.
					duration = (duration - sessionStartTime) / 1000;
					// Reuses the start map, so session_id and the keys put by startSession,
					// including start, go out again with the new event type.
					sessionParams.put("playback_duration", duration);
					sessionParams.put("event_type", "event_session_end");
					AlvilinApplication.getBackend().onSessionEvent(sessionParams);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cleared even when sending was skipped or threw, so a second endSession sends nothing.
		sessionStartTime = 0;
		sessionParams = null;
	}

	/**
	 * If the dialog throws, the exception is printed and the queued ids stay pending.
	 */
	private static void showMobileDialog() {
		try {
			// dialog title and message string resources
			mobileDialog.setDialogTitle(R.string.mobile_notice_title);
			mobileDialog.setInfo(R.string.mobile_confirm_info);
			mobileDialog.setChooseMode(true);
			mobileDialog.setOnPositiveListener(new ConfirmDownloadListener());
			mobileDialog.setOnNegativeListener(new CancelDownloadListener());
			mobileDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passing null clears the downloader, after which startDownload and enqueueDownload do
	 * nothing.
	 */
	public static void setDownloader(IBackendService mDownload) {
		try {
			downloader = mDownload;
			if (downloader != null) {
				downloader.addListener(downloadCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface DownloadListener {

		void onSuccess();

		void onProgress(int progress);

		void onFailed();
	}

	public interface BindListener {

		void onBind();
	}

	public static void notifyBindListener(String id) {
		if (bindListeners.containsKey(id)) {
			bindListeners.get(id).onBind();
		}
	}

	/**
	 * Returns the first activity in the package that answers MAIN with the LAUNCHER category, or
	 * null when there is none.
	 */
	public static ComponentName findLauncherComponent(Context context, String packageName) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(packageName);
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(mainIntent, 0);
		if (list != null && list.size() > 0) {
			ResolveInfo info = list.get(0);
			if (info != null) {
				return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			}
		}
		return null;
	}

	/**
	 * Replaces any listener already held for id; empty ids and null listeners are ignored.
	 */
	public static void registerDownloadListener(String id, DownloadListener listener) {
		try {
			if (StringUtil.isEmpty(id) || listener == null) {
				return;
			}

			downloadListeners.remove(id);
			downloadListeners.put(id, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * id must be a package name in installedApps; such a package returns true even when it has no
	 * launch intent and nothing starts.
	 */
	public static boolean launchApp(Context context, String id) {
		try {
			if (StringUtil.isEmpty(id)) {
				return false;
			}

			InstalledAppInfo appInfo = installedApps.get(id);
			if (appInfo == null) {
				return false;
			}
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
			if (intent != null) {
				context.startActivity(intent);
			}

			return true;
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return false;
	}

	/**
	 * Removes only the first id found mapped to an equal listener; the concurrent map allows
	 * removal while iterating its keys.
	 */
	public static void unregisterDownloadListener(DownloadListener listener) {
		try {
			for (String key : downloadListeners.keySet()) {
				if (downloadListeners.get(key).equals(listener)) {
					downloadListeners.remove(key);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When either name is empty, nothing is stored or sent and any earlier session stays current.
	 */
	public static void startSession(String appName, String packageName, int x, int y) {

		try {
			HashMap<String, Object> params = buildEventParams(appName, packageName, x, y);
			if (params == null) {
				return;
			}

			sessionStartTime = TimeService.getTime();
			params.put("start", 1);
			params.put("event_type", "event_session_start");
			params.put("playback_duration", 0);
			AlvilinApplication.getBackend().onSessionEvent(params);

			// Stored only after the send returns; if onSessionEvent throws, the start time is kept
			// but endSession sends nothing because the map is still null.
			sessionParams = params;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same replace rule as registerDownloadListener.
	 */
	public static void registerBindListener(String id, BindListener listener) {
		try {
			if (StringUtil.isEmpty(id) || listener == null) {
				return;
			}

			bindListeners.remove(id);
			bindListeners.put(id, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one event flagged bind=1 and keeps no session state.
	 */
	public static void reportBind(String appName, String packageName, int x, int y) {
		try {
			HashMap<String, Object> params = buildEventParams(appName, packageName, x, y);
			if (params == null) {
				return;
			}

			params.put("bind", 1);

			AlvilinApplication.getBackend().onSessionEvent(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like reportBind but sets the unbind flag instead.
	 */
	public static void reportUnbind(String appName, String packageName, int x, int y) {
		try {
			HashMap<String, Object> params = buildEventParams(appName, packageName, x, y);
			if (params == null) {
				return;
			}

			params.put("unbind", 1);
			AlvilinApplication.getBackend().onSessionEvent(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same first-match removal as unregisterDownloadListener.
	 */
	public static void unregisterBindListener(BindListener listener) {
		try {
		for (String key : bindListeners.keySet()) {
			if (bindListeners.get(key).equals(listener)) {
				bindListeners.remove(key);
				return;
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives the item to downloader.updateApp, then calls downloader.isLoaded with its id; both are
	 * skipped when either value is null.
	 */
	public static void enqueueDownload(AppItemInfo appInfo) {
		try {
			if (downloader != null && appInfo != null) {
				downloader.updateApp(appInfo);
				downloader.isLoaded(appInfo.id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears and rebuilds the map, running one launcher query per installed package; if an
	 * exception occurs, only the packages added so far remain.
	 */
	public static void loadInstalledApps(Context context) {
		try {
			installedApps.clear();
			List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
			for (PackageInfo info : packageInfos) {
				if (findLauncherComponent(context, info.packageName) != null) {
					InstalledAppInfo appInfo = new InstalledAppInfo();
					appInfo.packageInfo = info;
					appInfo.packageName = info.packageName;
					installedApps.put(info.packageName, appInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false for every package until loadInstalledApps has run.
	 */
	public static boolean isInstalled(String packageName) {
		return StringUtil.isNotEmpty(packageName) && installedApps.containsKey(packageName);
	}

	/**
	 * id is a package name; installedApps is loaded here only while it is empty.
	 */
	public static Drawable getAppIcon(Context context, String id) {
		try {
			if (StringUtil.isEmpty(id)) {
				return null;
			}

			if (installedApps.isEmpty()) {
				loadInstalledApps(context);
			}

			// The cache is checked before installedApps, so a cached icon is returned even for a
			// package that is no longer listed.
			if (iconCache.containsKey(id)) {
				return iconCache.get(id);
			}

			InstalledAppInfo appInfo = installedApps.get(id);
			if (appInfo == null) {
				return null;
			}

			Drawable icon = appInfo.packageInfo.applicationInfo.loadIcon(context.getPackageManager());

			// Null icons are not cached, so the next call looks them up again.
			if (icon != null) {
				iconCache.put(id, icon);
			}

			return icon;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a new map on every call, or returns null when either name is empty, which callers
	 * treat as send nothing. Positions are stored as strings, so x = 3 becomes "3".
	 */
	public static HashMap<String, Object> buildEventParams(String appName, String packageName, int x, int y) {
		if (StringUtil.isEmpty(appName) || StringUtil.isEmpty(packageName)) {
			return null;
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", appName);
		params.put("package", packageName);
		params.put("pos_x", x + "");
		params.put("pos_y", y + "");
		// Joins the prefix, the current time and the package name, so two calls at the same time
		// value for one package give the same id.
		String sessionId = "METRO_APP_" + TimeService.getTime() + packageName;
		params.put("session_id", sessionId);
		params.put("stat_id", "5777813ea310f51bc37db16c");

		StatisticUtils.appendBasicInfo(params);
		return params;
	}
}
