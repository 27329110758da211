/*
 * Feeds a pager with PageLayout pages, each shown inside a newly inflated wrapper holding a
 * PageScrollView. The add, remove and clear methods change the list, then call
 * notifyDataSetChanged so the pager rereads getCount. instantiateItem moves a page into its
 * wrapper and records the wrapper by position in views, which destroyItem undoes.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MetroPagerAdapter extends PagerAdapter {

    /**
     * Pages are kept here for the adapter's life and reattached to a fresh wrapper each time their
     * position is instantiated.
     */
    private List<PageLayout> pages = Collections.synchronizedList(new ArrayList<PageLayout>());
    /**
     * Holds a wrapper only between instantiateItem and destroyItem for that position, or until
     * clear.
     */
    private SparseArray<View> views = new SparseArray<View>();

    private LayoutInflater inflater;

    public MetroPagerAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
    }

    public final void addPage(PageLayout layout) {
        if (layout != null) {
            pages.add(layout);
            notifyDataSetChanged();
        }
    }
    /**
     * 添加一组页面
     */
    public final void addPages(List<PageLayout> layouts) {
        if (CollectionUtil.isNotEmpty(layouts)) {
            pages.addAll(layouts);
            notifyDataSetChanged();
        }
    }

    /**
     * 在指定位置添加一个页面
     */
    public final void addPage(int location, PageLayout fragment) {
        // A null page is ignored, and location must lie between 0 and getCount.
        if (fragment != null) {
            pages.add(location, fragment);
            notifyDataSetChanged();
        }
    }

    public final void removePage(int position) {
        // A position outside the list throws IndexOutOfBoundsException before the pager is
        // notified.
        pages.remove(position);
        Log.d("MetroAdapter", "removeFragment " + position + ",mFragments.size =" + pages.size());
        notifyDataSetChanged();
    }

    /**
     * Drops every page and the wrappers kept for them.
     */
    public final void clear() {
        pages.clear();
        views.clear();
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The wrapper returned by instantiateItem is itself the key object, so identity is enough.
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        PageLayout pagelayout = pages.get(position);
        View metroLayout = inflater.inflate(R.layout.metro_new_layout, container, false);
        PageScrollView scrollview = (PageScrollView) metroLayout.findViewById(R.id.page_scrollview);
        pagelayout.setPadding(MetroFragment.PAGE_VIEW_SIDE_PADDING, MetroFragment.PAGE_VIEW_TOP_PADDING, MetroFragment.PAGE_VIEW_SIDE_PADDING, 0);
        // A view can have only one parent, so a page still held by an earlier wrapper is detached
        // first; otherwise addView below would throw IllegalStateException.
        ViewParent parent = pagelayout.getParent();
        if(parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(pagelayout);
        }
        scrollview.addView(pagelayout);
        scrollview.setIndex(position);
        scrollview.setPageLayout(pagelayout);
        container.addView(metroLayout);
        views.put(position, metroLayout);
        return metroLayout;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The wrapper is taken from the object argument, not looked up by position in views.
        container.removeView((View) object);
        // Removes the entry for this position only.
        views.remove(position);
    }
}
