/*
 * A static wrapper around VideoDBReader and VideoDBWriter for bookmark records, and most of its
 * methods pass straight through to them. Its own logic keeps lastPlayTime ordered: a write that
 * refreshes the time gets a stamp later than the maximum the reader reports. A record whose
 * progress is under TIME_MIN_RECORD is not written unless it is a zone record. When the class
 * loads, it runs a one-time pass, guarded by a shared-preferences flag, that re-stamps stored
 * records so that lastPlayTime rises in lastUpdate order.
 */
package com.alvilin.backend.databaseIO.livevideo;

import app.time.TimeService;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.common.entity.livevideo.Bookmark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class VideoDbOperator {

    private static final String TAG = "VideoRecordDbOperator";

    /**
     * Serves as the smallest progress that gets stored, and through UPDATE_TIME_INCREMENT as the
     * step between generated stamps.
     */
    private static final long TIME_MIN_RECORD = 1000;

    private static final String DATABASE_PREF = "alvilin_db_pref";
    private static final String KEY_SORT = "is_sort";
    /**
     * Lower bound for stamps from getUpdateTime: a stored maximum below it is ignored, and no
     * stamp below it is returned.
     */
    private static final long APP_VERSION_TIME = 1508688000000L;
    /**
     * In the one-time adjustment, a lastPlayTime below this counts as unset and is replaced.
     */
    private static final long MIN_VALID_UPDATE_TIME = 1388505600000L;
    private static final long UPDATE_TIME_INCREMENT = TIME_MIN_RECORD;

    /** Told of the records a bookmark update changed. */
    public interface OnVideoRecordUpdateListener {
    }

    private VideoDbOperator() {}

    static {
        // Runs when the class is first initialized, so the first call to any method here may read
        // and rewrite the whole table.
        adjustUpdateTimeByPosWeight();
    }

    /**
     * Writes with persistence on and the time refreshed.
     */
    public static void addOrUpdateRecord(final Bookmark record) {
        addOrUpdateRecord(record, true, true);
    }

    /**
     * 根据位置权重进行record的排序 及 更新updateTime
     * <p>只进行一次</p>
     */
    private static void adjustUpdateTimeByPosWeight() {
        // The flag survives restarts, so after a completed pass this returns at once on every
        // later load.
        if (isRecordSorted()) {
            return;
        }
        // Sorted ascending by lastUpdate, so the loop below gives them strictly rising
        // lastPlayTime in that order.
        List<Bookmark> list = getSortedRecords();
        if (CollectionUtil.isEmpty(list)) {
            // An empty table still sets the flag, so the pass is not tried again.
            setRecordSorted(true);
            return;
        }
        // -1 means no stamp has been seen yet; every value assigned later is at least
        // MIN_VALID_UPDATE_TIME.
        long maxTime = -1;
        // 先保存要改变的记录，再统一进行update。
        ArrayList<Bookmark> bookmarksToSort = new ArrayList<>();
        for (Bookmark bookmark : list) {
            Log.d(TAG, "sortUpdateTimeByPosWeight: pos weight : " + bookmark.lastUpdate + "  update time: " + bookmark.lastPlayTime
                    + "  " + bookmark.image);
            // Example with M = MIN_VALID_UPDATE_TIME and stamps 0, M+5000, M+3000 in lastUpdate
            // order. The first gets M and is queued. The second is above M and only raises maxTime
            // to M+5000. The third is not above that, so it gets M+6000 and is queued.
            if (bookmark.lastPlayTime >= MIN_VALID_UPDATE_TIME) {
                if (bookmark.lastPlayTime > maxTime) {
                    maxTime = bookmark.lastPlayTime;
                } else {
                    maxTime += UPDATE_TIME_INCREMENT;
                    bookmark.lastPlayTime = maxTime;
                    bookmarksToSort.add(bookmark);
                }
            } else {
                if (maxTime >= MIN_VALID_UPDATE_TIME) {
                    maxTime += UPDATE_TIME_INCREMENT;
                } else {
                    maxTime = MIN_VALID_UPDATE_TIME;
                }
                bookmark.lastPlayTime = maxTime;
                bookmarksToSort.add(bookmark);
            }
        }

        // Written after the loop, with updateTime false so getUpdateTime does not overwrite the
        // adjusted stamp. Records below the progress threshold that are not zone records are still
        // not written.
        for (Bookmark bookmark : bookmarksToSort) {
            addOrUpdateRecord(bookmark, false, false);
        }
        // The flag is set only after the write loop finishes, so a pass that throws part way runs
        // again on the next load.
        setRecordSorted(true);
    }

    public static void changeUpdateFlagToNormal(String id) {
        VideoDBWriter.changeUpdateFlagToNormal(id);
    }

    public static void deleteAllChaseDramaRecords() {
        VideoDBWriter.deleteAllChaseDramaRecords();
    }

    public static void deleteAllFavoriteRecords() {
        VideoDBWriter.deleteAllFavoriteRecords();
    }

    public static void deleteAllHistoryRecords() {
        VideoDBWriter.deleteAllHistoryRecords();
    }

    public static void deleteFavoriteRecord(Bookmark record) {
        if (record == null) {
            return;
        }
        // The record is stamped with a fresh update time before it goes to the writer.
        long updateTime = getUpdateTime(VideoDBReader.getMaxUpdateTime());
        record.lastPlayTime = updateTime;

        VideoDBWriter.deleteFavoriteRecord(record);
    }

    public static void deleteRecord(String key) {
        VideoDBWriter.deleteRecord(key);
    }

    public static int getChaseDramaCount() {
        return VideoDBReader.getChaseDramaCount();
    }

    public static int getFavCount() {
        return VideoDBReader.getFavCount();
    }

    public static int getHistoryCount() {
        return VideoDBReader.getHistoryCount();
    }

    public static HashMap<String, Bookmark> getLocalHistories() {
        return VideoDBReader.getLocalHistories();
    }

    /**
     * 返回按位置权重升序排列的record列表。
     */
    private static List<Bookmark> getSortedRecords() {
        List<Bookmark> list = VideoDBReader.queryRecords();
        // Sorts the reader's list in place. Collections.sort is stable, so equal lastUpdate values
        // keep their query order.
        Collections.sort(list, new Comparator<Bookmark>() {
            @Override
            public int compare(Bookmark lhs, Bookmark rhs) {
                if (rhs.lastUpdate > lhs.lastUpdate) {
                    return -1;
                } else if (rhs.lastUpdate < lhs.lastUpdate) {
                    return 1;
                }
                return 0;
            }
        });
        return list;
    }

    /**
     * Returns a stamp later than maxUpdateTime whenever that maximum is at least APP_VERSION_TIME,
     * so repeated calls never reuse a time.
     */
    private static long getUpdateTime(long maxUpdateTime) {
        long systemTime = TimeService.getTime();
        if (maxUpdateTime >= APP_VERSION_TIME) {
            // Uses the system time if it is already later, otherwise the maximum plus 1000.
            // Example: with the maximum at APP_VERSION_TIME+5000 and the clock at
            // APP_VERSION_TIME+2000, the result is APP_VERSION_TIME+6000.
            return systemTime > maxUpdateTime ? systemTime : maxUpdateTime + UPDATE_TIME_INCREMENT;
        } else {
            // When no stored stamp reaches APP_VERSION_TIME, the result is the system time, but
            // never below APP_VERSION_TIME.
            return systemTime > APP_VERSION_TIME ? systemTime : APP_VERSION_TIME;
        }
    }

    /**
     * 数据库记录是否被排序
     *
     * @return 是否被排序
     */
    private static boolean isRecordSorted() {
        try {
            Context context = ApplicationInfo.getContext();
            // Any failure here, such as a missing context, falls through to false, so the
            // adjustment runs again.
            SharedPreferences sp = context.getSharedPreferences(DATABASE_PREF, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            return sp.getBoolean(KEY_SORT, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static List<String> queryAllRecordIds() {
        return VideoDBReader.queryAllRecordIds();
    }

    public static Bookmark queryRecord(String key) {
        return VideoDBReader.queryRecord(key);
    }

    public static ArrayList<Bookmark> queryRecords(ArrayList<String> keys) {
        return VideoDBReader.queryRecords(keys);
    }

    /**
     * 设置已进行排序的标志位
     *
     * @param isSorted 是否被排序
     */
    private static void setRecordSorted(boolean isSorted) {
        try {
            Context context = ApplicationInfo.getContext();
            SharedPreferences sp = context.getSharedPreferences(DATABASE_PREF, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            // apply() stores the value asynchronously. Failures are printed and not reported to
            // the caller.
            sp.edit().putBoolean(KEY_SORT, isSorted).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateDecodeMode(int decodeMode) {
        VideoDBWriter.updateDecodeMode(decodeMode);
    }

    public static boolean updateRecords(List<Bookmark> records) {
        // False only for a null or empty list. A non-empty list returns true even if the progress
        // rule keeps some records from being written.
        if (CollectionUtil.isEmpty(records)) {
            return false;
        }

        // The maximum is read once and then chained, so each non-movie record gets a stamp later
        // than the one before. Movies keep their lastPlayTime.
        long maxUpdateTime = VideoDBReader.getMaxUpdateTime();
        for (Bookmark bookmark : records) {
            if (!bookmark.isMovie()) {
                maxUpdateTime = getUpdateTime(maxUpdateTime);
                bookmark.lastPlayTime = maxUpdateTime;
            }
            // updateTime false keeps the stamp chosen above instead of drawing a new one.
            addOrUpdateRecord(bookmark, false, false);
        }

        return true;
    }

    /**
     * Refreshes the time and lets the caller choose persistence.
     */
    public static void addOrUpdateRecord(final Bookmark record, boolean persistence) {
        addOrUpdateRecord(record, persistence, true);
    }

    /**
     * 获取本地缓存记录
     *
     * @return List<Bookmark>
     */
    public static List<Bookmark> queryRecords() {
        return VideoDBReader.queryRecords();
    }

    /**
     * updateTime为true时刷新更新时间；进度不足TIME_MIN_RECORD的记录不写入（专区记录除外）。
     */
    public static void addOrUpdateRecord(final Bookmark record, boolean persistence, boolean updateTime) {

        if (record == null) {
            return;
        }

        // With updateTime true, the record's lastPlayTime is overwritten even if it is not written
        // later because of too little progress.
        if (updateTime) {
            long updateTimestamp = getUpdateTime(VideoDBReader.getMaxUpdateTime());
            record.lastPlayTime = updateTimestamp;
        }
        // A zone's record (its subscription and last programme) has no play progress of its own.
        if (record.progress >= TIME_MIN_RECORD || record.isHistoryZone()) {
            VideoDBWriter.addOrUpdateRecord(record, persistence);
        }
    }

    public static List<Bookmark> queryRecords(int limit) {
        return VideoDBReader.queryRecords(limit);
    }
}
