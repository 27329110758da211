package com.alvilin.dramevo.zoneplay;

import com.alvilin.common.entity.livevideo.Bookmark;

/** Where the zone player keeps its play records (BookmarkManager over the backend's records). */
public interface BookmarkStore {
    Bookmark queryBookmark(String key);

    void saveBookmark(Bookmark bookmark);
}
