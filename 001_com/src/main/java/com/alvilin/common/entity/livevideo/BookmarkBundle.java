/*
 * Carries a list of bookmarks together with an optional BookmarkStore extra and an untyped
 * payload; the one-argument constructor leaves both of those null.
 */
package com.alvilin.common.entity.livevideo;

import com.alvilin.backend.data.bookmark.BookmarkStore;

import java.util.List;

public final class BookmarkBundle {

    public List<Bookmark> bookmarks;
    public BookmarkStore.BookmarkExtra extra;
    public Object payload;

    public BookmarkBundle(List<Bookmark> list) {
        bookmarks = list;
        extra = null;
    }

    public BookmarkBundle(List<Bookmark> list, BookmarkStore.BookmarkExtra bookmarkExtra, Object extra_payload) {
        bookmarks = list;
        extra = bookmarkExtra;
        payload = extra_payload;
    }
}
