/*
 * Forwards playback-record calls (position, bookmarks, viewed marks, seeking, reset and release)
 * to services fetched from AlvilinApplication on each call. Release, reset and viewed marks go to
 * the plugin service, and the rest go to the backend service. Apart from the one shared instance
 * it keeps no state, and each call prints and swallows failures instead of passing them to the
 * caller.
 */
package com.alvilin.dramevo.playback;

import com.alvilin.dramevo.zoneplay.VideoPlayerContract;
import com.alvilin.common.AlvilinApplication;
import com.alvilin.common.entity.livevideo.Bookmark;

/**
 * <p>
 * Description: [辅助类，记录是否观看过，书签的保存，查询和删除 ]
 * </p>
 */
public final class PlayRecordHelper implements
        VideoPlayerContract.PlaybackController {
    
    /**
     * Created eagerly at class load, so getInstance needs no locking and always returns this same
     * object.
     */
    private static PlayRecordHelper instance = new PlayRecordHelper();

    public static PlayRecordHelper getInstance() {
        return instance;
    }

    private PlayRecordHelper() {
    }

    @Override
    public void release() {
        // Catches Throwable, not just Exception, so errors raised while releasing are also logged
        // and swallowed.
        try {
            AlvilinApplication.getPluginService().release();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        try {
            AlvilinApplication.getPluginService().reset();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getPosition() {
        // Stays 0 if the backend call throws, so a failure looks like the start of playback.
        long position = 0;
        try {
            position = AlvilinApplication.getBackendService().getPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    @Override
    public void removeBookmark(String sid) {
        try {
            AlvilinApplication.getBackendService().removeBookmark(sid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recordPosition(String sid, int position) {
        // 保存记录
        try {
            AlvilinApplication.getBackendService().recordPosition(sid, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Bookmark getBookmark(String id) {
        // Stays null if the lookup throws, so null can also mean a failed call.
        Bookmark bookmark = null;
        try {
            bookmark = AlvilinApplication.getBackendService().getBookmark(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookmark;
    }

    @Override
    public void updateBookmark(Bookmark id) {
        try {
            AlvilinApplication.getBackendService().updateBookmark(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveBookmark(int offset, Bookmark bm) {
        try {
            AlvilinApplication.getBackendService().saveBookmark(offset, bm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seekTo(int offset) {
        try {
            AlvilinApplication.getBackendService().seekTo(offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void markViewed(String sid) {
        try {
            // Unlike release and reset, this catches only Exception, so Errors from the plugin
            // service still propagate.
            AlvilinApplication.getPluginService().markViewed(sid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
