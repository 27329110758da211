package com.alvilin.livevideo.db;

import android.content.Context;

import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.livevideo.model.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites (the favourite and chase buttons' records) over the video store: each record whose
 * like state is set. Clearing goes through the store's own favourite (films) and
 * chase-drama (series) deletes.
 */
public final class BookmarkManager {
    private static BookmarkManager instance;

    private BookmarkManager() {
    }

    public static synchronized BookmarkManager getInstance(Context context) {
        if (instance == null) {
            instance = new BookmarkManager();
        }
        return instance;
    }

    public List<Bookmark> getAll() {
        List<Bookmark> list = new ArrayList<Bookmark>();
        for (com.alvilin.common.entity.livevideo.Bookmark record : VideoDbOperator.queryRecords()) {
            if (record.isFavorite()) {
                list.add(fill(new Bookmark(), record));
            }
        }
        return list;
    }

    /** Stores the bookmark's update mark: a cleared mark returns the record to normal. */
    public void update(Bookmark bookmark) {
        if (!bookmark.hasUpdate) {
            VideoDbOperator.changeUpdateFlagToNormal(bookmark.programId);
        }
    }

    /** Clears the favourite films; returns how many there were. */
    public int clearFavorites(String accountId) {
        int count = VideoDbOperator.getFavCount();
        VideoDbOperator.deleteAllFavoriteRecords();
        return count;
    }

    /** Clears the followed series; returns how many there were. */
    public int clearChaseDramas(String accountId) {
        int count = VideoDbOperator.getChaseDramaCount();
        VideoDbOperator.deleteAllChaseDramaRecords();
        return count;
    }

    /** Copies a store record into bookmark (the store's columns as VideoDBReader names its fields). */
    static <T extends Bookmark> T fill(T bookmark, com.alvilin.common.entity.livevideo.Bookmark record) {
        bookmark.programId = record.key;
        bookmark.categoryId = record.typeCode;
        bookmark.title = record.image;
        bookmark.poster = record.name;
        bookmark.latestEpisode = record.commentCount;
        bookmark.playedEpisode = record.playCount;
        bookmark.playedPosition = record.progress;
        // update_flag 256 is the normal state
        bookmark.hasUpdate = record.videoType != 256;
        return bookmark;
    }
}
