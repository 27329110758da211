/*
 * Singleton implementation of BookmarkStore that forwards bookmark storage, player control and
 * statistics calls to VideoDbOperator, the application's plugin service and its backend. Most
 * methods catch exceptions from those services, print them and return normally, so callers do not
 * see the failure; saveBookmark has no such guard. reportSubscribe builds a fresh event map on
 * each call before handing it to the backend.
 */
package app.zone.bookmark;

import app.time.TimeService;

import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.util.StringUtil;
import com.alvilin.dramevo.zoneplay.BookmarkStore;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.datacenter.statistic.StatisticUtils;

import java.util.HashMap;

public class BookmarkManager implements BookmarkStore {

    /**
     * Assigned once in the static initializer, so getInstance returns the same object from class
     * loading onward.
     */
    private static BookmarkManager instance;

    private BookmarkManager() {
    }

    static {
        instance = new BookmarkManager();
    }

    public static BookmarkManager getInstance() {
        return instance;
    }

    /**
     * Returns the stored record for key; if the lookup throws, the exception is printed and null
     * is returned, so null can mean either no record or a failed query.
     */
    public Bookmark queryBookmark(String key) {
        try {
            return VideoDbOperator.queryRecord(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void resetPlayer() {
        try {
            // Catches Throwable rather than Exception, so even errors from the plugin service are
            // printed and swallowed here and in suspendPlayer.
            AlvilinApplication.getPluginService().resetPlayer();
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    public void suspendPlayer() {
        try {
            AlvilinApplication.getPluginService().suspendPlayer();
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    public void deleteRecord(String key) {
        try {
            AlvilinApplication.getBackend().deleteRecord(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportSubscribe(boolean state, Bookmark bookmark, String source) {
        // A null bookmark sends no event at all.
        if (bookmark == null)
            return;
        try {
            final HashMap<String, Object> map = new HashMap<String, Object>();
            // The value returned by TimeService.getTime is appended as text to the fixed prefix,
            // giving a per-call session id.
            map.put("session_id", "ZoneSubscribe" + TimeService.getTime());
            map.put("stat_id", "YOUR_STAT_ID");
            // Basic info is added before the event-specific keys, so any key of the same name put
            // below replaces it.
            StatisticUtils.appendBasicInfo(map);
            String key;
            if (state) {
                key = "subscribe";
            } else {
                key = "unsubscribe";
            }
            // Only the chosen key is put, with value 1, so each event carries either subscribe or
            // unsubscribe but never both.
            map.put(key, 1);
            map.put("title", bookmark.image);
            map.put("episode", bookmark.playCount);
            map.put("episode_name", bookmark.subtitle);
            map.put("category_id", bookmark.key);
            // The label is put only when StringUtil.isNotEmpty accepts source, so a null or empty
            // source leaves it out.
            if (StringUtil.isNotEmpty(source))
                map.put("label", source);
            AlvilinApplication.getBackend().onSessionEvent(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveBookmark(Bookmark bookmark) {
        // Unlike its neighbours this call has no try block, so any exception from VideoDbOperator
        // reaches the caller.
        VideoDbOperator.addOrUpdateRecord(bookmark, false, true);
    }

    public void notifyState(int state) {
        try {
            AlvilinApplication.getBackend().notifyState(state, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prepare() {
    }

    public void sendEyeProtectMessage(int msg) {
        try {
            AlvilinApplication.getBackend().sendEyeProtectAction(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onProgramStart(String programId) {
        try {
            AlvilinApplication.getBackend().loadSource(programId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
