package com.alvilin.remote.client;

import android.content.Context;

import com.alvilin.account.VideoAccountCenter;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;

/**
 * Client of the phone remote that the older home starts once its pages are in, and what the
 * favourite screens ask of the account and the catalogue: the signed-in account and a category's
 * type. Written from its callers: nothing in the tree shows more, so start only marks it started.
 */
public final class RemoteManager {
    private static final RemoteManager INSTANCE = new RemoteManager();
    private boolean started;

    /** A programme category and its type. */
    public static final class Category {
        public static final int TYPE_MOVIE = 1;
        public static final int TYPE_SERIES = 2;

        public final int id;
        public final int type;

        Category(int id, int type) {
            this.id = id;
            this.type = type;
        }
    }

    private RemoteManager() {
    }

    public static RemoteManager getInstance() {
        return INSTANCE;
    }

    /** Later calls are ignored. */
    public synchronized void start(Context context) {
        if (started) {
            return;
        }
        started = true;
    }

    /** The signed-in account's open id, "" when no one is signed in. */
    public String getAccountId(Context context) {
        String openId = VideoAccountCenter.isLoggedIn() ? VideoAccountCenter.getOpenId() : null;
        return openId == null ? "" : openId;
    }

    /**
     * The category of categoryId: a film category when the play records of the category are films
     * (the store's is_movie), else a series category.
     */
    public Category getCategory(Context context, int categoryId) {
        for (com.alvilin.common.entity.livevideo.Bookmark record : VideoDbOperator.queryRecords()) {
            if (record.typeCode == categoryId && record.isFinished()) {
                return new Category(categoryId, Category.TYPE_MOVIE);
            }
        }
        return new Category(categoryId, Category.TYPE_SERIES);
    }
}
