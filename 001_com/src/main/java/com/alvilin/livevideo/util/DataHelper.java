/*
 * Supplies the watch-history screen. Its tab categories come from ParameterAgent's history labels
 * and are sorted once at construction; its bookmark records come from VideoDbOperator through
 * reloadRecords. getWrappers filters the loaded bookmarks by a category's action key and wraps
 * each one in a Parcelable DataWrapper. deleteRecord uses the same action key to decide, both in
 * memory and in the database, whether a record is removed, unfavorited or kept. Positions passed
 * in index the sorted categories list, and out-of-range positions give empty results.
 */
package com.alvilin.livevideo.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.parameter.HistoryLabel;
import app.parameter.ParameterAgent;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.Bookmark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 看吧标签数据处理类
 */

public class DataHelper {

    private static final Comparator<Bookmark> BOOKMARK_COMPARATOR = new BookmarkComparator();

    /**
     * Replaced in the constructor by whatever ParameterAgent returns, so every reader checks it
     * for null.
     */
    private List<HistoryLabel> categories = new ArrayList<>();
    /**
     * Null until a reloadRecords call assigns it. Reload and delete hold the "DataHelper" lock
     * while using it, but getWrappers reads it without that lock.
     */
    private List<Bookmark> bookmarks;

    public DataHelper(Context context) {
        categories = ParameterAgent.getHistoryLabels(context);
        if(categories != null) {
            Collections.sort(categories);
        }
    }

    /**
     * 获取所有分类名称
     *
     * @return 分类名称
     */
    public List<String> getCategoryNames() {
        List<String> names = new LinkedList<String>();
        // Null entries and empty titles are skipped, so a name's index in this list can differ
        // from its category position.
        if (categories == null || categories.isEmpty()) return names;

        for (HistoryLabel category : categories) {
            if (category != null && StringUtil.isNotEmpty(category.title)) {
                names.add(category.title);
            }
        }
        return names;
    }

    /**
     * 重置书签记录
     */
    public void reloadRecords() {
        // Locks on an interned string literal, so every DataHelper instance, and any other code
        // that locks on the same literal, shares this one monitor.
        synchronized ("DataHelper") {
            if (bookmarks != null) {
                // The old list is cleared before the query. If the query or the sort throws, the
                // failure is only printed, and bookmarks is left as the emptied old list or as
                // null.
                bookmarks.clear();
            }
            try {
                bookmarks = VideoDbOperator.queryRecords();
                Collections.sort(bookmarks, BOOKMARK_COMPARATOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重置记录
     *
     * @param kind 类型
     */
    public void reloadRecords(int kind) {
        // Same as reloadRecords() but loads only the records of the given kind.
        synchronized ("DataHelper") {
            if (bookmarks != null) {
                bookmarks.clear();
            }
            try {
                bookmarks = VideoDbOperator.queryRecords(kind);
                Collections.sort(bookmarks, BOOKMARK_COMPARATOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除记录
     *
     * @param wrapper  DataWrapper对象
     * @param position 位置
     */
    public void deleteRecord(DataWrapper wrapper, int position) {
        synchronized ("DataHelper") {
            if (categories == null || position < 0 || position >= categories.size()) return;
            HistoryLabel category = categories.get(position);
            // Does nothing for an unknown position, a missing wrapper or bookmark, or a null
            // category. Action keys other than those below also fall through without any change.
            if (wrapper == null || !wrapper.hasBookmark() || category == null) return;

            String actionKey = category.action;
            Bookmark bookmark = wrapper.getBookmark();

            try {
                // Under all, the record is deleted outright, from both the in-memory list and the
                // database.
                if ("all".equals(actionKey)) {
                    removeFromBookmarks(bookmark.key);
                    VideoDbOperator.deleteRecord(bookmark.key);
                } else if ("chase_drama".equals(actionKey) || "fav".equals(actionKey) || "fav_chase_drama".equals(
                        actionKey)) {
                    // Unfavoriting keeps the bookmark in memory when it still passes the history
                    // filter in getWrappers (progress not -1 and not vip). Otherwise it leaves the
                    // in-memory list.
                    bookmark.favorite = 0;
                    if (bookmark.progress == -1 || bookmark.isVip()) {
                        removeFromBookmarks(bookmark.key);
                    }
                    VideoDbOperator.deleteFavoriteRecord(bookmark);
                } else if ("history".equals(actionKey) || "like".equals(actionKey)) {
                    // From history or like, a non-favorite is deleted outright. A favorite is kept
                    // instead and updated with vip set to 1.
                    if (bookmark.favorite != 1) {
                        removeFromBookmarks(bookmark.key);
                        VideoDbOperator.deleteRecord(bookmark.key);
                    } else {
                        bookmark.vip = 1;
                        VideoDbOperator.addOrUpdateRecord(bookmark, true, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * DataWrapper对象的集合
     *
     * @param position 位置
     * @return DataWrapper对象的集合
     */
    public ArrayList<DataWrapper> getWrappers(int position) {
        ArrayList<DataWrapper> list = new ArrayList<>();
        if (categories == null || position < 0 || position >= categories.size()) return list;
        HistoryLabel category = categories.get(position);
        if (bookmarks != null) {
            boolean append;
            for (Bookmark bookmark : bookmarks) {
                append = true;
                String actionKey = category.action;
                // Bookmarks of kind 4 pass in every category, and every bookmark passes under all.
                // An unknown action key includes nothing else. Example: a favorite, finished
                // bookmark appears under all, fav and fav_chase_drama but not under chase_drama.
                if (bookmark.kind == 4 || actionKey.equals("all")) {
                    append = true;
                } else if (actionKey.equals("history")) {
                    // history keeps entries whose progress is not -1 and that are not vip.
                    append = bookmark.progress != -1 && !bookmark.isVip();
                } else if (actionKey.equals("fav")) {
                    append = bookmark.isFavorite() && bookmark.isFinished();
                } else if (actionKey.equals("chase_drama")) {
                    append = bookmark.isFavorite() && !bookmark.isFinished();
                } else if (actionKey.equals("fav_chase_drama")) {
                    append = bookmark.isFavorite();
                } else if (category.action.equals("like")) {
                    append = bookmark.isVariety();
                } else {
                    append = false;
                }

                if (append) {
                    list.add(new DataWrapper(bookmark));
                }
            }
        }
        return list;
    }

    /**
     * Removes only the first bookmark with that key. Breaking right after remove stops the
     * for-each iterator from advancing over the modified list, which could throw
     * ConcurrentModificationException.
     */
    private void removeFromBookmarks(String key) {
        for (Bookmark bookmark : bookmarks) {
            if (key.equals(bookmark.key)) {
                bookmarks.remove(bookmark);
                break;
            }
        }
    }

    /**
     * 获取某个分类
     *
     * @param position 位置
     * @return 分类对象
     */
    public HistoryLabel getCategory(int position) {
        // Returns null for an empty list or an out-of-range position rather than throwing.
        if (categories != null && categories.size() != 0 && position >= 0
                && position < categories.size()) {
            return categories.get(position);
        }
        return null;
    }

    public static class DataWrapper implements Parcelable {

        public static final Parcelable.Creator<DataWrapper> CREATOR = new DataWrapperCreator();

        /**
         * bookmark对象
         */
        private Bookmark bookmark;

        /**
         * A wrapper built here always holds a bookmark; only the Parcel constructor can leave it
         * null.
         */
        public DataWrapper(Bookmark bookmark) {
            super();
            if (bookmark == null) {
                throw new IllegalArgumentException("must give a Bookmark instance");
            }
            this.bookmark = bookmark;
        }

        public Bookmark getBookmark() {
            return bookmark;
        }

        public boolean hasBookmark() {
            return bookmark != null;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            DataWrapper tmp;
            if (o instanceof DataWrapper) {
                tmp = (DataWrapper) o;

                if (hasBookmark() && tmp.hasBookmark()) {
                    Bookmark left = getBookmark();
                    Bookmark right = tmp.getBookmark();

                    // Two wrappers are equal when their bookmarks share key, favorite, progress,
                    // playCount and videoType; other bookmark fields are ignored.
                    return left != null && right != null &&
                            left.key.equals(right.key) &&
                                    left.favorite == right.favorite &&
                                    left.progress == right.progress &&
                                    left.playCount == right.playCount &&
                                    left.videoType == right.videoType;
                } else if(isLike() && tmp.isLike()){
                    noop();
                    tmp.noop();
                    throw null;
                }
            }

            return false;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the bookmark as the only field. The Parcel constructor must read it back the
            // same way, using Bookmark's class loader.
            dest.writeParcelable(this.bookmark, flags);
        }

        protected DataWrapper(Parcel in) {
            this.bookmark = in.readParcelable(Bookmark.class.getClassLoader());
        }

        public void noop () {
        }

        public boolean isLike () {
            return false;
        }
    }
}
