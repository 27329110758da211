package com.alvilin.livevideo.util;

import com.alvilin.common.entity.livevideo.Bookmark;

import java.util.Comparator;

/**
 * Orders bookmarks by last play time, most recent first. Only the sign of the long difference is
 * returned, so it is never narrowed to int.
 */
class BookmarkComparator implements Comparator<Bookmark> {

    @Override
    public int compare(Bookmark lhs, Bookmark rhs) {
        long delta = rhs.lastPlayTime - lhs.lastPlayTime;
        return delta > 0 ? 1 : (delta < 0 ? -1 : 0);
    }
}
