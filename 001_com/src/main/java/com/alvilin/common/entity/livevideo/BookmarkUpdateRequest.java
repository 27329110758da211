/*
 * Bundles a list of bookmarks with a VideoDbOperator update listener and an untyped token, storing
 * each exactly as passed, with no copying or null checks.
 */
package com.alvilin.common.entity.livevideo;

import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;

import java.util.List;

public final class BookmarkUpdateRequest {
    public List<Bookmark> bookmarks;
    public VideoDbOperator.OnVideoRecordUpdateListener listener;
    public Object token;

    public BookmarkUpdateRequest(List<Bookmark> bookmarkList, VideoDbOperator.OnVideoRecordUpdateListener listener, Object token) {
        this.bookmarks = bookmarkList;
        this.listener = listener;
        this.token = token;
    }
}
