/*
 * Keeps an in-memory list of bookmarks fetched from a backend service and a list of tabs loaded
 * from preferences, then filters the bookmarks into per-tab lists. Both lists start empty, so
 * loadTabs and reloadBookmarks must run before getBookmarks gives useful results. Each tab's type
 * string selects both the filter in getBookmarks and the removal behaviour in removeFromTab.
 * Public methods that touch the lists lock on the same string literal, so loading and reading do
 * not interleave.
 */
package com.alvilin.livevideo.core;

import android.content.Context;

import com.alvilin.backend.IBackendService;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.tab.BookmarkTab;
import com.alvilin.common.tab.DefinitionPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public final class BookmarkHelper {

    private Context context;
    private List<Bookmark> bookmarks = new LinkedList<Bookmark>();
    private List<BookmarkTab> tabs = new ArrayList<BookmarkTab>();
    private IBackendService dataSource;
    /**
     * Orders by recordTime, newest first. The long difference is mapped to its sign rather than
     * cast to int, so large time gaps cannot overflow the result.
     */
    private static final Comparator<Bookmark> recentFirst = new Comparator<Bookmark>() {
        public final int compare(Bookmark o1, Bookmark o2) {
            final long ret = o2.recordTime - o1.recordTime;
            if (ret > 0) {
                return 1;
            } else if (ret < 0) {
                return -1;
            }
            return 0;
        }
    };

    public BookmarkHelper(Context context, IBackendService dataSource) {
        this.dataSource = dataSource;
        this.context = context;
    }

    public final void loadTabs() {
        synchronized ("DataHelper") {
            this.tabs = DefinitionPrefs.load(this.context);
            if (this.tabs != null) {
                // Tabs are sorted by their natural ordering, so category indices refer to
                // positions after sorting.
                Collections.sort(this.tabs);
            }
        }
    }

    public final void reloadBookmarks() {
        synchronized ("DataHelper") {
            loadBookmarks();
        }
    }

    private synchronized void loadBookmarks() {
        // The old list is cleared first, so if the backend call throws, the emptied list remains.
        if (this.bookmarks != null) {
            this.bookmarks.clear();
        }
        try {
            this.bookmarks = this.dataSource.getBookmarks();
            Collections.sort(this.bookmarks, recentFirst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final List<String> getTabNames() {
        List<String> names = new LinkedList<String>();
        if (this.tabs != null && !this.tabs.isEmpty()) {
            for (BookmarkTab tab : this.tabs) {
                if (tab != null && StringUtil.isNotEmpty(tab.name)) {
                    names.add(tab.name);
                }
            }
        }
        return names;
    }

    public final List<Bookmark> getBookmarks(int category) {
    	List<Bookmark> result = null;
        synchronized ("DataHelper") {
            // An index outside the tab list returns null rather than an empty list.
            if (this.tabs == null || category < 0 || category >= this.tabs.size()) {
                return null;
            }
            BookmarkTab tab = this.tabs.get(category);
            result = new LinkedList<Bookmark>();
            boolean suit;
            for (Bookmark bm : this.bookmarks) {
            	// Bookmarks with state 4 are left out of every tab.
            	if (bm.state == 4) {
            		suit = false;
            	} else {
	                String tabType = tab.type;
	                if (tabType.equals("all")) {
	                    suit = true;
	                } else if (tabType.equals("history")) {
	                    suit = bm.playTime != -1L && !bm.isFavorite();
	                } else if (tabType.equals("fav")) {
	                    suit = bm.isFinished() && bm.isPinned();
	                } else if (tabType.equals("chase_drama")) {
	                    suit = bm.isFinished() && !bm.isPinned();
	                } else if (tabType.equals("fav_chase_drama")) {
	                	suit = bm.isFinished();
	                } else if (tab.type.equals("like")) {
                        suit = bm.isPortrait();
                    } else {
                        suit = false;
                    }
            	}
                if (suit) {
                    result.add(bm);
                }
            }
        }
        return result;
    }

    public final boolean removeBookmark(final Bookmark bookmark, final int category) {
        synchronized ("DataHelper") {
            // An out-of-range category or a null bookmark does nothing.
            if (this.tabs != null && category >= 0 && category < this.tabs.size()) {
                BookmarkTab tab = this.tabs.get(category);
                if (bookmark != null && tab != null) {
                    removeFromTab(bookmark, tab);
                }
            }
        }
        return false;
    }

    private boolean removeFromTab(final Bookmark bookmark, final BookmarkTab tab) {
        String type = tab.type;
        try {
            // For "all", the bookmark leaves the local list and addFavorite is called. For the
            // three finished-based types, the finished flag is cleared, and removeFavorite is
            // called. In that case the local entry is dropped only when it has no play time or is
            // a favourite.
            if ("all".equals(type)) {
                removeById(bookmark.id, this.bookmarks);
                this.dataSource.addFavorite(bookmark.id);
            } else if ("chase_drama".equals(type) || "fav".equals(type) || "fav_chase_drama".equals(type)) {
                bookmark.finished = 0;
                if (bookmark.playTime == -1L || bookmark.isFavorite()) {
                    removeById(bookmark.id, this.bookmarks);
                }
                this.dataSource.removeFavorite(bookmark.id);
            } else if ("history".equals(type) || "like".equals(type)) {
				// remove bookmark from local cache
				if (bookmark.finished != 1) {
					removeById(bookmark.id, this.bookmarks);
					this.dataSource.addFavorite(bookmark.id);
				} else {
					// A finished history or like entry is kept locally and saved with favorite set
					// to 1 instead of being removed.
					bookmark.favorite = 1;
					dataSource.setBookmark(bookmark);
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private static void removeById(final String programId, final List<Bookmark> bookmarks) {
        for (Bookmark b : bookmarks) {
            if (programId.equals(b.id)) {
                // Breaking right after the remove stops the for-each from advancing over the
                // changed list, which would throw ConcurrentModificationException; only the first
                // match is removed.
                bookmarks.remove(b);
                break;
            }
        }
    }

    public final BookmarkTab getTab(int tabId) {
    	// Returns null for an empty or absent tab list, or for an out-of-range index.
    	if (this.tabs == null || this.tabs.size() == 0) {
    		return null;
    	}
    	if (tabId < 0 || tabId >= this.tabs.size()) {
    		return null;
    	}
        return this.tabs.get(tabId);
    }
}
