/*
 * Reads video bookmark rows from VideoProvider's record table through the app's ContentResolver
 * and returns them as Bookmark objects, counts, ID lists or a map keyed by ID. Each query method
 * opens its own cursor, walks it and closes it, and converts rows with buildRecord, so the
 * column-to-field mapping lives in one place. Errors inside a query are caught and printed, so
 * callers get 0, an empty or partial collection, or null instead of an exception. The class holds
 * no state. Its column mapping pairs with the one VideoDBWriter uses when it inserts and updates
 * rows.
 */
package com.alvilin.backend.databaseIO.livevideo;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.providers.VideoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

final class VideoDBReader {

    /**
     * Copies one cursor row into a new Bookmark, so the cursor must already sit on a row. A null
     * cursor gives a Bookmark with only default field values. Each field is read from the column
     * named beside it, and VideoDBWriter writes each field back to that same column, so the two
     * mappings must change together.
     */
    private static Bookmark buildRecord(Cursor c) {
        Bookmark bookmark = new Bookmark();
        if (c != null) {
            bookmark.key = c.getString(c.getColumnIndex("id"));
            bookmark.typeCode = c.getInt(c.getColumnIndex("category"));
            bookmark.image = c.getString(c.getColumnIndex("title"));
            bookmark.name = c.getString(c.getColumnIndex("poster"));
            bookmark.poster = c.getString(c.getColumnIndex("infotext"));
            bookmark.progress = c.getLong(c.getColumnIndex("last_position"));
            bookmark.score = c.getFloat(c.getColumnIndex("score"));
            bookmark.lastPlayTime = c.getLong(c.getColumnIndex("update_time"));
            bookmark.duration = c.getLong(c.getColumnIndex("duration"));
            bookmark.rank = c.getInt(c.getColumnIndex("episode_index"));
            bookmark.sourceType = c.getInt(c.getColumnIndex("ratio"));
            bookmark.sourceUrl = c.getString(c.getColumnIndex("site"));
            bookmark.episode = c.getInt(c.getColumnIndex("decoder"));
            bookmark.episodeIndex = c.getInt(c.getColumnIndex("definition"));
            bookmark.favorite = c.getInt(c.getColumnIndex("like_state"));
            bookmark.playCount = c.getInt(c.getColumnIndex("episode_num"));
            bookmark.subtitle = c.getString(c.getColumnIndex("episode_title"));
            bookmark.commentCount = c.getInt(c.getColumnIndex("episode_max_num"));
            bookmark.playTime = c.getLong(c.getColumnIndex("total_play_time"));
            bookmark.vip = c.getInt(c.getColumnIndex("cleared_history"));
            bookmark.enabled = c.getInt(c.getColumnIndex("status"));
            bookmark.lastUpdate = c.getLong(c.getColumnIndex("pos_weight"));
            bookmark.description = c.getString(c.getColumnIndex("cid"));
            bookmark.finished = c.getInt(c.getColumnIndex("is_movie"));
            bookmark.videoType = c.getInt(c.getColumnIndex("update_flag"));
            // vip_type and played_episodes each store an ID list as one string; Bookmark.parseIds
            // turns it back into the list that VideoDBWriter stores through Bookmark.joinIds.
            bookmark.tagIds = Bookmark.parseIds(c.getString(c.getColumnIndex("vip_type")));
            bookmark.playMode = c.getInt(c.getColumnIndex("display_type"));
            bookmark.flag = c.getInt(c.getColumnIndex("seriy_movie"));
            bookmark.uuid = c.getString(c.getColumnIndex("tag_text"));
            bookmark.extraInfo = c.getString(c.getColumnIndex("tag_type"));
            bookmark.selectedIds = Bookmark.parseIds(c.getString(c.getColumnIndex("played_episodes")));
            bookmark.liked = c.getInt(c.getColumnIndex("play_finish"));
            bookmark.kind = c.getInt(c.getColumnIndex("subscribe_flag"));
            bookmark.completed = c.getInt(c.getColumnIndex("episodes_finish"));
        }
        return bookmark;
    }

    private static ContentResolver getContentResolver() {
        return ApplicationInfo.getContext().getContentResolver();
    }

    /**
     * Counts rows still in the history list: a playback position other than -1 and cleared_history
     * 0. Both values are bound as selection arguments rather than written into the SQL. Returns 0
     * when the cursor is null or the query throws.
     */
    public static int getHistoryCount() {
        int nCount = 0;
        String selection = "last_position != ? and cleared_history =?";
        String[] selectionArgs = new String[]{"-1", String.valueOf(0)};
        try {
            Cursor cursor = getContentResolver().query(VideoProvider.CONTENT_RECORD, null, selection, selectionArgs, null);
            if (null != cursor) {
                nCount = cursor.getCount();
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return nCount;
    }

    /**
     * Counts favorited movies (is_movie 1 and like_state 1); the constants are written inline, so
     * no arguments are bound.
     */
    public static int getFavCount() {
        int nCount = 0;
        String selection = "is_movie =1 and like_state = 1";
        try {
            Cursor cursor = getContentResolver().query(VideoProvider.CONTENT_RECORD, null, selection, null, null);
            if (null != cursor) {
                nCount = cursor.getCount();
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return nCount;
    }

    /**
     * Counts favorited rows that are not movies, the complement of getFavCount within like_state
     * 1; any is_movie value other than 1 is counted here.
     */
    public static int getChaseDramaCount() {
        int nCount = 0;
        String selection = "is_movie != 1 and like_state = 1";
        try {
            Cursor cursor = getContentResolver().query(VideoProvider.CONTENT_RECORD, null, selection, null, null);
            if (null != cursor) {
                nCount = cursor.getCount();
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return nCount;
    }

    /**
     * Collects the id column of every row in cursor order; if the query throws partway, the IDs
     * gathered so far are returned.
     */
    public static List<String> queryAllRecordIds() {
        ArrayList<String> ids = new ArrayList<>();
        try {
            Cursor cursor = getContentResolver().query(VideoProvider.CONTENT_RECORD, null, null, null, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(cursor.getColumnIndex("id")));
                }
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Returns every row whose category equals type. type is an int, so it is concatenated into the
     * clause directly: 3 gives "category = 3".
     */
    public static List<Bookmark> queryRecords(int type) {
        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        try {
            String selection = "category = " + type;
            Cursor cursor = getContentResolver().query(VideoProvider.CONTENT_RECORD, null, selection, null, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    bookmarks.add(buildRecord(cursor));
                }
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bookmarks;
    }

    /**
     * Returns every row as a Bookmark, in the order the provider returns them.
     */
    public static List<Bookmark> queryRecords() {
        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        try {
            Cursor cursor = getContentResolver().query(VideoProvider.CONTENT_RECORD, null, null, null, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    bookmarks.add(buildRecord(cursor));
                }
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bookmarks;
    }

    /**
     * Returns the rows whose id is in ids, newest update_time first. When CollectionUtil.isEmpty
     * reports the list empty, this returns null; a list that matches no rows returns an empty
     * list, so callers must handle both results.
     */
    public static ArrayList<Bookmark> queryRecords(ArrayList<String> ids) {
        if (CollectionUtil.isEmpty(ids)) {
            return null;
        }
        // Builds an IN clause one ID at a time: ["a", "b'c"] becomes id in ('a','b''c').
        String selection = "id in (";
        Iterator<String> iterator = ids.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            // ids are quoted as escaped SQL string literals
            selection = selection + DatabaseUtils.sqlEscapeString(String.valueOf(id)) + ",";
        }
        // Removes the comma left after the last ID. The list is non-empty at this point, so
        // exactly one trailing comma exists.
        if (selection.endsWith(",")) {
            selection = selection.substring(0, selection.length() - 1);
        }
        selection = selection + ")";
        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        try {
            Cursor cursor = getContentResolver().query(VideoProvider.CONTENT_RECORD, null, selection, null, "update_time desc");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    bookmarks.add(buildRecord(cursor));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookmarks;
    }

    /**
     * Maps every row by its key (the id column). When two rows share an id, the row read later
     * replaces the earlier entry.
     */
    public static HashMap<String, Bookmark> getLocalHistories() {
        HashMap<String, Bookmark> bookmarks = new HashMap<>();
        try {
            Cursor cursor = getContentResolver().query(VideoProvider.CONTENT_RECORD, null, null, null, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    Bookmark bookmark = buildRecord(cursor);
                    bookmarks.put(bookmark.key, bookmark);
                }
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bookmarks;
    }

    /**
     * Reads only the update_time column, sorted descending, and takes the first row, which holds
     * the largest stored value. An empty table or a failed query gives 0.
     */
    public static long getMaxUpdateTime() {
        long lastUpdate = 0L;
        try {
            Cursor cursor = getContentResolver().query(VideoProvider.CONTENT_RECORD, new String[]{"update_time"}, null, null, "update_time desc");
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    lastUpdate = cursor.getLong(cursor.getColumnIndex("update_time"));
                }
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return lastUpdate;
    }

    /**
     * Looks up a row by id with a bound argument and returns the first match. Returns null for an
     * empty key, when nothing matches, and when the query throws.
     */
    public static Bookmark queryRecord(String key) {
        Bookmark bookmark = null;
        if (StringUtil.isEmpty(key)) {
            return null;
        }
        try {
            Cursor cursor = getContentResolver().query(VideoProvider.CONTENT_RECORD, null, "id = ?", new String[]{key}, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    bookmark = buildRecord(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookmark;
    }

}
