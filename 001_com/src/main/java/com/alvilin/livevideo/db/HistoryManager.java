package com.alvilin.livevideo.db;

import android.content.Context;

import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.livevideo.model.HistoryRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The play history over the video store: each record with a play position whose history was not
 * cleared.
 */
public final class HistoryManager {
    private static HistoryManager instance;

    private HistoryManager() {
    }

    public static synchronized HistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    public List<HistoryRecord> getAll() {
        List<HistoryRecord> list = new ArrayList<HistoryRecord>();
        for (com.alvilin.common.entity.livevideo.Bookmark record : VideoDbOperator.queryRecords()) {
            if (isHistory(record)) {
                list.add(toHistory(record));
            }
        }
        return list;
    }

    /** The history record of a programme, or null when it was not played or its history was cleared. */
    public HistoryRecord find(String programId) {
        com.alvilin.common.entity.livevideo.Bookmark record = VideoDbOperator.queryRecord(programId);
        return record != null && isHistory(record) ? toHistory(record) : null;
    }

    /** Clears the whole history; returns how many records there were. */
    public int clearAll() {
        int count = VideoDbOperator.getHistoryCount();
        VideoDbOperator.deleteAllHistoryRecords();
        return count;
    }

    private static boolean isHistory(com.alvilin.common.entity.livevideo.Bookmark record) {
        // the store's own history test (VideoDBReader.getHistoryCount): a position, history not cleared
        return record.progress != -1 && !record.isVip();
    }

    private static HistoryRecord toHistory(com.alvilin.common.entity.livevideo.Bookmark record) {
        HistoryRecord history = BookmarkManager.fill(new HistoryRecord(), record);
        history.name = record.image;
        history.cover = record.name;
        history.detail = (record.subtitle == null ? "" : record.subtitle) + ";"
                + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(record.lastPlayTime));
        history.position = record.progress;
        history.duration = record.duration;
        return history;
    }
}
