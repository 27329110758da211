/*
 * Bundles a list of bookmarks with a video-record update listener and an untyped token, all kept
 * as given in public mutable fields.
 */
package com.alvilin.common.entity.livevideo;

import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;

import java.util.List;

public final class BookmarkUpdate {

    public List<Bookmark> bookmarks;
    public VideoDbOperator.OnVideoRecordUpdateListener listener;
    /**
     * Typed as Object and never read here, so its meaning is set by whoever builds and consumes
     * the update.
     */
    public Object token;

    public BookmarkUpdate(List<Bookmark> bookmarks,
            VideoDbOperator.OnVideoRecordUpdateListener listener, Object token) {
        this.bookmarks = bookmarks;
        this.listener = listener;
        this.token = token;
    }
}
