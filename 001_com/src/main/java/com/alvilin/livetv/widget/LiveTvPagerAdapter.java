/*
 * Serves prebuilt LiveTvTabListView pages to a ViewPager. instantiateItem adds the page at a
 * position to the container and returns the page itself as the key, isViewFromObject compares by
 * identity, and destroyItem removes it again. The same list fans out EPG data, the current channel
 * and redraw requests to every page.
 */
package com.alvilin.livetv.widget;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.EpgSchedule;

import java.util.ArrayList;

public class LiveTvPagerAdapter extends PagerAdapter {

    /**
     * Never null, because setPages swaps in an empty list for null.
     */
    private ArrayList<LiveTvTabListView> pages = new ArrayList<LiveTvTabListView>();

    public void setPages(ArrayList<LiveTvTabListView> tPages) {
        if (tPages != null) {
            pages = tPages;
        } else {
            pages = new ArrayList<LiveTvTabListView>();
        }
        notifyDataSetChanged();
    }

    public void refreshPages() {
        if (pages != null) {
            for (LiveTvTabListView page : pages) {
                if (page != null) {
                    page.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (container == null) {
            return;
        }
        // The key is normally the page returned by instantiateItem, so it is removed directly; the
        // position path is a fallback for other keys.
        if (object instanceof LiveTvTabListView) {
            LiveTvTabListView view = (LiveTvTabListView) object;
            container.removeView(view);
            LogUtil.v(LiveTvPageAdapter, "remove view : " + object);
            return;
        }
        if (position < 0 || position >= pages.size()) {
            return;
        }
        LogUtil.v(LiveTvPageAdapter, "remove view at position  : " + position);
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public LiveTvTabListView getItem(int position) {
        if (pages != null && position >= 0 && position < pages.size()) {
            return pages.get(position);
        } else {
            return null;
        }
    }

    /**
     * Returns the page's current index. A page that is not found reports POSITION_NONE, so
     * the pager destroys it.
     */
    @Override
    public int getItemPosition(Object object) {
        int n = pages.size();
        for (int i = 0; i < n; i++) {
            LiveTvTabListView view = pages.get(i);
            if (view != null && view.equals(object)) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < 0 || position >= pages.size()) {
            LogUtil.e(LiveTvPageAdapter, "position is not valid it must some error occur!!!!!!!!!!!!");
            // Logs and returns null for a position outside the list.
            return null;
        }
        if(container != null) {
            container.addView(pages.get(position));
        }
        return pages.get(position);
    }

    /**
     * Returns the live list, not a copy; changes to it reach the pager only after
     * notifyDataSetChanged.
     */
    public ArrayList<LiveTvTabListView> getPages() {
        return pages;
    }

    /**
     * Hands the same schedules to each page; unlike setCurrentChannel, it calls no
     * notifyDataSetChanged itself, so refreshPages can follow.
     */
    public void setEpgData(SparseArray<EpgSchedule> epgs) {
        if (pages != null) {
            for (LiveTvTabListView page : pages) {
                if (page != null) {
                    page.setEpgs(epgs);
                }
            }
        }
    }

    /**
     * Each page gets the channel and is then redrawn, so the highlight moves on all pages.
     */
    public void setCurrentChannel(Channel currentChannel) {
        if (pages != null) {
            for (LiveTvTabListView page : pages) {
                if (page != null) {
                    page.setCurrentChannel(currentChannel);
                    page.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Positions outside the list are ignored.
     */
    public void selectPage(int position) {
        if (pages != null) {
            int n = pages.size();
            if (position >= 0 && position < n) {
                pages.get(position).selectCurrentPosition();
            }
        }
    }

    private static final String LiveTvPageAdapter = "LiveTvPageAdapter";
}
