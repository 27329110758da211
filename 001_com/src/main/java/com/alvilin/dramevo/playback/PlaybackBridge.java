/*
 * Implements the player's bookmark callback as one shared instance that forwards each request to
 * the plugin service, the backend service or the video database operator. Every method except
 * saveRecord catches exceptions and only prints the stack trace, so these failures never reach the
 * player. reportSubscribe builds a statistics map from a bookmark and sends it to the backend.
 */
package com.alvilin.dramevo.playback;

import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.util.StringUtil;
import com.alvilin.dramevo.zoneplay.PlayerContract;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.TimeService;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.datacenter.statistic.StatisticUtils;

import java.util.HashMap;

/**
 * 桥接播放器和播放栏目
 */
public final class PlaybackBridge implements PlayerContract.BookmarkCallback {

    /**
     * Created when the class loads; with the private constructor this is the only instance, and
     * getInstance always returns it.
     */
    private static PlaybackBridge instance = new PlaybackBridge();

    public static PlaybackBridge getInstance() {
        return instance;
    }

    private PlaybackBridge() {
    }

    @Override
    public final void startPlayback() {
        // Catches Throwable rather than Exception, so even errors from the plugin service are
        // printed and swallowed.
        try {
            AlvilinApplication.getPluginService().startPlayback();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public final void stopPlayback() {
        try {
            AlvilinApplication.getPluginService().stopPlayback();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public final void clearRecord(String tog_id) {
        try {
            AlvilinApplication.getBackendService().clearRecord(tog_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final Bookmark queryRecord(String tog_id) {
        // Stays null if the query throws, so callers must handle a null bookmark.
        Bookmark bookmark = null;
        try {
            bookmark = VideoDbOperator.queryRecord(tog_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookmark;
    }

    @Override
    public final void reportSubscribe(boolean isSubscribe, Bookmark bookmark, String source) {
        // A null bookmark sends no report at all.
        if (bookmark != null) {
            try {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                // The session id is the fixed prefix plus the current server time.
                hashMap.put("session_id", "ZoneSubscribe" + TimeService.getServerTime());
                hashMap.put("stat_id", "57c55f7da3107ce2022d3a9c");
                // Basic info goes in before the action and bookmark fields, so those later puts
                // overwrite any same-named keys it added.
                StatisticUtils.appendBasicInfo(hashMap);
                // Only one of the two keys is set, with value 1, marking which action happened.
                hashMap.put(isSubscribe ? "subscribe" : "unsubscribe", 1);
                hashMap.put("title", bookmark.poster);
                hashMap.put("episode", bookmark.quality);
                hashMap.put("episode_name", bookmark.channelId);
                hashMap.put("category_id", bookmark.key);
                // The label key is added only when source is non-empty.
                if (StringUtil.isNotEmpty(source)) {
                    hashMap.put("label", source);
                }
                AlvilinApplication.getBackendService().reportStatistics(hashMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void saveRecord(Bookmark curBookmark) {
        // Unlike the other methods there is no catch here, so exceptions from the database write
        // reach the caller.
        VideoDbOperator.addOrUpdateRecord(curBookmark, false);
    }

    @Override
    public final void playEpisode(int curEpisode) {
        try {
            AlvilinApplication.getBackendService().playEpisode(curEpisode, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
