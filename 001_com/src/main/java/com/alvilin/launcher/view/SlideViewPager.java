/*
 * ViewPager whose pages are PageScrollView instances inflated from launcher_layout_page, one per
 * Page, held in the list inside PageListAdapter. setPages builds that list and installs a new
 * adapter; updatePage, removePage and insertPage edit the list by index, and removal and insertion
 * call notifyDataSetChanged so the pager re-reads positions. Only a PageListAdapter is accepted,
 * and installing one first resets the pages of the previous adapter. Left and right arrows that
 * nothing inside uses are swallowed here.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.alvilin.launcher.model.Page;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public class SlideViewPager extends ViewPager {
    private PageListAdapter<PageScrollView> pagerAdapter;
    private LayoutInflater inflater;

    public static final class PageListAdapter<T extends PageScrollView> extends PagerAdapter {
        /**
         * The enclosing pager edits this list directly; any add or remove must be followed by
         * notifyDataSetChanged for the pager to notice.
         */
        public List<T> pages;

        public PageListAdapter(List<T> pages) {
            this.pages = pages;
        }

        @Override
        public final int getCount() {
            return pages.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returning the current index lets the pager move surviving pages after an insert or
         * removal; a view no longer in the list gets POSITION_NONE and is destroyed.
         */
        @Override
        public final int getItemPosition(Object object) {
            int index = pages.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }

        /**
         * The page view itself is the key object, which isViewFromObject compares by identity. An
         * out-of-range position is logged and returns null, which destroyItem then only logs.
         */
        @Override
        public final Object instantiateItem(View container, int position) {
            View v = null;
            if (position > pages.size() - 1) {
                Log.w("SlideViewPager", "instantiateItem failed: " + position);
                return null;
            } else {
                v = pages.get(position);
                ((ViewPager) container).addView(v, 0);
            }
            return v;
        }

        @Override
        public final void destroyItem(View container, int position, Object object) {
            if (object == null) {
                Log.w("SlideViewPager", "destroyItem failed: " + position);
            } else {
                ((ViewPager) container).removeView((View) object);
            }
        }

        @Override
        public final void startUpdate(View container) {
        }

        @Override
        public final void finishUpdate(View container) {
        }

        /**
         * Returns null and restoreState ignores its input, so no page state survives saving.
         */
        @Override
        public final Parcelable saveState() {
            return null;
        }

        @Override
        public final void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    public SlideViewPager(Context context) {
        this(context, null);
    }

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // An unhandled ACTION_DOWN left or right arrow is reported as handled, so the key goes no
        // further up the hierarchy.
        boolean handled = super.dispatchKeyEvent(event);
        if (!handled && event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * pages must not be null, because the loop reads it. Each Page gets a freshly inflated view,
     * and setAdapter resets the old views before the swap.
     */
    public final void setPages(List<Page> pages) {
        List<PageScrollView> pageViews = new ArrayList<PageScrollView>();
        PageScrollView pageView = null;
        for (Page page : pages) {
            pageView = createPageView(inflater, page);
            pageViews.add(pageView);
        }
        setAdapter(new PageListAdapter<PageScrollView>(pageViews));
    }

    /**
     * Refreshes the existing view in place; no adapter notification is needed, since the view
     * object and its position stay the same.
     */
    public final void updatePage(int index, Page page) {
        PageScrollView pageView = getPage(index);
        if (pageView != null) {
            pageView.showPage(page);
        }
    }

    public final void removePage(int index) {
        List<PageScrollView> list = getPageList();
        if (list != null) {
            if (index >= 0 && index < list.size()) {
                // The removed view is reset before the adapter is told it is gone.
                list.remove(index).resetPage();
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    public final void insertPage(int index, Page page) {
        List<PageScrollView> list = getPageList();
        if (list != null) {
            if (index >= 0 && index <= list.size()) {
                PageScrollView pageView = createPageView(inflater, page);
                list.add(index, pageView);
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Resets every page view from last to first but leaves them all in the list.
     */
    public final void releaseAllPages() {
        List<PageScrollView> list = getPageList();
        if (list != null) {
            int i = list.size() - 1;
            while (i >= 0) {
                list.get(i).resetPage();
                i--;
            }
        }
    }

    public final PageScrollView getCurrentPage() {
        return getPage(getCurrentItem());
    }

    private PageScrollView getPage(int index) {
        List<PageScrollView> list = getPageList();
        if (list != null) {
            if (index >= 0 && index < list.size()) {
                return list.get(index);
            }
        }
        return null;
    }

    /**
     * null until the first setAdapter, so before then every index-based method does nothing or
     * returns null.
     */
    private List<PageScrollView> getPageList() {
        return pagerAdapter != null ? pagerAdapter.pages : null;
    }

    /**
     * Any other adapter type, including null, throws IllegalArgumentException. releaseAllPages
     * runs while pagerAdapter still names the old adapter, so it is the old pages that get reset.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (adapter instanceof PageListAdapter) {
            releaseAllPages();
            pagerAdapter = (PageListAdapter<PageScrollView>) adapter;
            super.setAdapter(adapter);
        } else {
            throw new IllegalArgumentException("SlideViewPager only support MyPagerAdapter.");
        }
    }

    private static PageScrollView createPageView(LayoutInflater inflater, Page page) {
        PageScrollView pageView = (PageScrollView) inflater.inflate(
                R.layout.launcher_layout_page, null, false);
        pageView.showPage(page);
        return pageView;
    }
}
