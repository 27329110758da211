/*
 * Keeps the bookmark records from the video database together with the list of history tabs loaded
 * from parameters, which is sorted at construction. reload replaces the in-memory records, sorted
 * by duration descending, and getItems filters them per tab index through accept, putting a
 * current-user entry first on tab 0. removeItem applies each tab's removal rule to both the
 * in-memory list and the database. reload and removeItem lock on the same string literal, while
 * getItems reads records without that lock.
 */
package com.alvilin.livevideo.focus;

import android.content.Context;

import com.alvilin.account.AccountApi;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.SearchFilter;
import com.alvilin.common.parameter.ParameterAgent;
import com.alvilin.common.parameter.VideoHistoryLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public final class BookmarkManager {
    /**
     * Orders by duration descending. The sign of the difference is returned instead of the
     * difference itself, so the long never has to be narrowed to int.
     */
    private static final Comparator<Bookmark> byTimeDesc = new Comparator<Bookmark>() {
        @Override
        public int compare(Bookmark lhs, Bookmark rhs) {
            long delta = rhs.duration - lhs.duration;
            if (delta > 0) {
                return 1;
            }
            if (delta < 0) {
                return -1;
            }
            return 0;
        }

    };
    /**
     * The default list is replaced by the constructor, possibly with null, which the readers below
     * check.
     */
    private List<VideoHistoryLabel> bookmarkSources = new ArrayList<VideoHistoryLabel>();
    private List<Bookmark> records;

    public BookmarkManager(Context context) {
        bookmarkSources = ParameterAgent.getVideoHistoryLabels(context);
        if (bookmarkSources != null) {
            Collections.sort(bookmarkSources);
        }
    }

    /**
     * Clears the old list before querying. If the query throws, records stays the cleared old
     * list; if it returns null, sorting fails and records is left null.
     */
    public void reload() {
        synchronized ("DataHelper") {
            if (records != null) {
                records.clear();
            }

            try {
                records = VideoDbOperator.queryRecords();
                Collections.sort(records, byTimeDesc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the filter used as the current-user row. When the login is valid it is marked checked
     * and enabled by VIP status, and, given account info, uses the refresh token as keyword and
     * the union id as label. Otherwise a default filter is returned.
     */
    public static SearchFilter buildCurrentUser() {
        SearchFilter filter = new SearchFilter();
        if (VideoAccountCenter.isLoginValid()) {
            filter.setChecked(true);
            AccountApi.AccountInfo accountInfo = VideoAccountCenter.getAccountInfo();
            if (accountInfo != null) {
                filter.setKeyword(accountInfo.refreshToken);
                filter.setLabel(accountInfo.unionId);
            }
            filter.setEnabled(VideoAccountCenter.isVipAccount2());
        }
        return filter;
    }

    /**
     * Collects tab titles, skipping null tabs and empty titles, so positions in this list can
     * differ from tab indexes when any are skipped.
     */
    public List<String> getSourceNames() {
        List<String> result = new LinkedList<String>();

        if (bookmarkSources != null && !bookmarkSources.isEmpty()) {
            for (VideoHistoryLabel elem : bookmarkSources) {
                if (elem != null && StringUtil.isNotEmpty(elem.title)) {
                    result.add(elem.title);
                }
            }
        }

        return result;
    }

    /**
     * type is an index into the sorted tabs; an out-of-range index or a missing tab list yields an
     * empty list. Matching records keep their sorted order.
     */
    public ArrayList<BookmarkItem> getItems(int type) {
        ArrayList<BookmarkItem> bookmarks = new ArrayList<BookmarkItem>();
        if (bookmarkSources != null && type >= 0 && type < bookmarkSources.size()) {
            VideoHistoryLabel source = bookmarkSources.get(type);
            if (type == 0) {
                bookmarks.add(new BookmarkItem(BookmarkManager.buildCurrentUser()));
            }
            if (records != null) {
                for (Bookmark bookmark : records) {
                    if (accept(bookmark, source.action)) {
                        bookmarks.add(new BookmarkItem(bookmark));
                    }
                }
            }
        }
        return bookmarks;
    }

    /**
     * Does nothing for an out-of-range index, a null or user-info item, or a missing tab.
     * Exceptions from the database calls are caught, so the in-memory list may already be changed
     * when a database update fails.
     */
    public void removeItem(BookmarkItem item, int type) {
        synchronized ("DataHelper") {
            if (type < 0 || type >= bookmarkSources.size()) {
                return;
            }

            VideoHistoryLabel source = bookmarkSources.get(type);
            if (item == null || !item.hasBookmark() || source == null) {
                return;
            }
            String action = source.action;
            Bookmark bookmark = item.getBookmark();
            try {
                // On the all tab the bookmark is dropped from memory and from the database.
                if ("all".equals(action)) {
                    removeBookmarkById(bookmark.key);
                    VideoDbOperator.deleteRecord(bookmark.key);
                    return;
                } else if ("fav".equals(action) || "fav_chase_drama".equals(action)
                        || "chase_drama".equals(action)) {
                    // Favorite tabs set finished to 0. The in-memory entry is removed only when
                    // accept would also keep it off the history tab, that is with createTime -1 or
                    // when downloaded; otherwise it stays for history.
                    bookmark.finished = 0;
                    if (bookmark.createTime == -1 || bookmark.isDownloaded()) {
                        removeBookmarkById(bookmark.key);
                    }
                    VideoDbOperator.deleteFavoriteRecord(bookmark);
                    return;
                } else if ("history".equals(action) || "like".equals(action)) {
                    // When finished is 1, the record is kept, marked downloaded = 1 and saved;
                    // otherwise it is deleted from memory and the database.
                    if (bookmark.finished != 1) {
                        removeBookmarkById(bookmark.key);
                        VideoDbOperator.deleteRecord(bookmark.key);
                    } else {
                        bookmark.downloaded = 1;
                        VideoDbOperator.addOrUpdateRecord(bookmark);
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns right after the first removal, so the for-each iterator never advances past a
     * modification; only the first bookmark with the key is removed. key must be non-null.
     */
    private void removeBookmarkById(String key) {
        for (Bookmark bookmark : records) {
            if (key.equals(bookmark.key)) {
                records.remove(bookmark);
                return;
            }
        }
    }

    /**
     * Entries with liveType 4 are excluded from every tab, including all, and an unknown tab
     * action matches nothing.
     */
    private boolean accept(Bookmark bookmark, String type) {
        if (bookmark.liveType == 4) {
            return false;
        }
        if (type.equals("all")) {
            return true;
        }

        if (type.equals("history")) {
            return bookmark.createTime != -1 && !bookmark.isDownloaded();
        } else if (type.equals("fav")) {
            return bookmark.isFinished() && bookmark.isVip();
        } else if (type.equals("chase_drama")) {
            return bookmark.isFinished() && !bookmark.isVip();
        } else if (type.equals("fav_chase_drama")) {
            return bookmark.isFinished();
        } else if (type.equals("like")) {
            return bookmark.isHardwareDecode();
        }
        return false;
    }

    /**
     * Null for a missing or empty tab list or an out-of-range index.
     */
    public VideoHistoryLabel getSource(int typeIndex) {
        if (bookmarkSources == null || bookmarkSources.size() == 0) {
            return null;
        }

        if (typeIndex < 0 || typeIndex >= bookmarkSources.size()) {
            return null;
        }

        return bookmarkSources.get(typeIndex);
    }

    /**
     * Holds either a bookmark or a current-user filter; each constructor rejects null, so exactly
     * one of the two is set.
     */
    public final static class BookmarkItem {
        private Bookmark bookmark;
        private SearchFilter userInfo;

        public BookmarkItem(Bookmark bookmark) {
            if (bookmark == null) {
                throw new IllegalArgumentException("must give a Bookmark instance");
            }
            this.bookmark = bookmark;
        }

        public BookmarkItem(SearchFilter userInfo) {
            if (userInfo == null) {
                throw new IllegalArgumentException("must give a UserInfo instance");
            }
            this.userInfo = userInfo;
        }

        public boolean hasBookmark() {
            return bookmark != null;
        }

        public boolean hasUserInfo() {
            return userInfo != null;
        }

        public Bookmark getBookmark() {
            return bookmark;
        }

        public SearchFilter getUserInfo() {
            return userInfo;
        }

        /**
         * Two bookmark items are equal when key, finished, createTime, quality and decodeMode all
         * match, and user-info items compare their filters. A bookmark item never equals a
         * user-info item.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o instanceof BookmarkItem) {
                BookmarkItem other = (BookmarkItem) o;

                if (hasBookmark() && other.hasBookmark()) {

                    Bookmark myBookmark = this.bookmark;
                    Bookmark otherBookmark = other.bookmark;
                    if (myBookmark == null || otherBookmark == null) {
                        return false;
                    }

                    if (myBookmark.key.equals(otherBookmark.key)
                            && myBookmark.finished == otherBookmark.finished
                            && myBookmark.createTime == otherBookmark.createTime
                            && myBookmark.quality == otherBookmark.quality
                            && myBookmark.decodeMode == otherBookmark.decodeMode) {
                        return true;
                    }
                } else if (hasUserInfo() && other.hasUserInfo()) {
                    return this.userInfo.equals(other.userInfo);
                } else {
                    return false;
                }
            }
            return false;
        }
    }
}
