/*
 * A single shared instance serves as the zone-play bookmark handler and forwards each callback to
 * application services: start and stop go to the plugin service, and position, title, progress,
 * bookmark lookup, saving and statistics go to the backend service. Each call is wrapped so an
 * exception is printed and the method returns normally; getPosition then yields 0 and findBookmark
 * yields null.
 */
package com.alvilin.dramevo.record;

import com.alvilin.base.util.StringUtil;
import com.alvilin.dramevo.zoneplay.ZonePlayContract2;
import com.alvilin.common.AlvilinApplication;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.datacenter.statistic.StatisticUtils;

import java.util.HashMap;

public final class ZonePlayRecordManager implements ZonePlayContract2.BookmarkHandler {

	private ZonePlayRecordManager() {
	}
	
	/**
	 * Created when the class initialises, so getInstance never returns null and needs no locking.
	 */
	private static ZonePlayRecordManager sInstance = new ZonePlayRecordManager();
	public static ZonePlayRecordManager getInstance() {
		return sInstance;
	}

	@Override
	public void onStart() {
		// This catches Throwable rather than Exception, so errors thrown by the plugin service
		// also end here.
		try {
			AlvilinApplication.getPluginService().start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		try {
			AlvilinApplication.getPluginService().stop();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public long getPosition() {
		try {
			return AlvilinApplication.getBackendService().getPlayPosition();
		} catch (Exception e) {
			e.printStackTrace();
			// Callers cannot tell a failed lookup from a real position of zero.
			return 0;
		}
	}

	@Override
	public void onTitle(String title) {
		try {
			AlvilinApplication.getBackendService().setPlayTitle(title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTitleProgress(String url, int progress) {
		try {
			AlvilinApplication.getBackendService().setTitleProgress(url, progress);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Bookmark findBookmark(String pageUrl) {
		try {
			return AlvilinApplication.getBackendService().queryBookmark(pageUrl);
		} catch (Exception e) {
			e.printStackTrace();
			// Null means either that the backend found no bookmark or that the query threw.
			return null;
		}
	}

	@Override
	public void onBookmarkResult(boolean subscribe, Bookmark bookmark,
			String label) {
		try {
			// A null bookmark sends no report at all.
			if (bookmark != null) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				// The prefix is joined with the current milliseconds, so 1234 gives
				// "ZoneSubscribe1234".
				param.put("session_id", "ZoneSubscribe"
						+ SystemUtil.currentTimeMillis());
				param.put("stat_id",
						"57c55f7da3107ce2022d3a9c");

				StatisticUtils.appendBasicInfo(param);

				// Only one of the two keys is set, always to 1, so subscribe false gives
				// "unsubscribe" set to 1.
				param.put(subscribe ? "subscribe" : "unsubscribe", 1);

				param.put("title", bookmark.pageUrl);
				param.put("episode", bookmark.episodeIndex);
				param.put("episode_name", bookmark.episodeUrl);

				param.put("category_id", bookmark.id);
				// The label key is left out of the report unless StringUtil reports the label as
				// non-empty.
				if(StringUtil.isNotEmpty(label)){
					param.put("label", label);
				}
				AlvilinApplication.getBackendService().reportStat(param);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBookmark(Bookmark bookmark) {
		try {
			AlvilinApplication.getBackendService().saveBookmark(bookmark);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgressBookmark(int progress, Bookmark bookmark) {
		try {
			AlvilinApplication.getBackendService().saveBookmarkProgress(progress, bookmark);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgress(int progress) {
		try {
			AlvilinApplication.getBackendService().setPlayProgress(progress);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
