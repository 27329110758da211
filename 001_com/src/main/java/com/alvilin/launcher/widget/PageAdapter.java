/*
 * Adapts an ordered list of PageLayout pages for a ViewPager, where a page's index in the list is
 * its pager position. Each change to the list calls notifyDataSetChanged so the pager re-reads
 * getCount. When the pager asks for a position, instantiateItem wraps that page in a freshly
 * inflated view holding a PageScrollView. The new view is recorded in views under its position,
 * and destroyItem drops it again.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PageAdapter extends PagerAdapter{
    /**
     * Each single call on this list is synchronized, but a getCount followed by get is not atomic
     * as a pair.
     */
    private List<PageLayout> pages = Collections.synchronizedList(new ArrayList<PageLayout>());
    private LayoutInflater inflater;
    /**
     * Entries are removed only by destroyItem or clearPages; removePage and insertPage do not
     * re-key them.
     */
    private SparseArray<View> views = new SparseArray<View>();
    
    public PageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }
    
    public void addPage(PageLayout page) {
        if (page != null) {
            pages.add(page);
            notifyDataSetChanged();
        }
    }
    
    public void addPages(List<PageLayout> pages) {
        if (CollectionUtil.isNotEmpty(pages)) {
            this.pages.addAll(pages);
            notifyDataSetChanged();
        }
    }
    
    public void insertPage(int index, PageLayout page) {
        if (page != null) {
            pages.add(index, page);
            notifyDataSetChanged();
        }
    }
    
    public void removePage(int index) {
        // An index outside 0..size-1 throws IndexOutOfBoundsException before any notify.
        pages.remove(index);
        LogUtil.d("MetroAdapter", "removeFragment " + index
                + ",mFragments.size =" + pages.size());
        notifyDataSetChanged();
    }
    
    public void clearPages() {
        pages.clear();
        views.clear();
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return pages.size();
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the key, so identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 添加
        PageLayout metroLayout = pages.get(position);
        View view = inflater.inflate(R.layout.metro_new_layout, container,
                false);
        PageScrollView scrollView = (PageScrollView) view.findViewById(R.id.page_scrollview);
        metroLayout.setPadding(MetroFragment.PAGE_VIEW_SIDE_PADDING,
                MetroFragment.PAGE_VIEW_TOP_PADDING,
                MetroFragment.PAGE_VIEW_SIDE_PADDING, 0);
        // A View can have one parent only, and a kept PageLayout may still sit in an earlier
        // scroll view; addView would throw IllegalStateException without this detach.
        ViewParent parent = metroLayout.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(metroLayout);
        }
        scrollView.addView(metroLayout);
        // 保存页卡索引
        scrollView.setIndex(position);
        scrollView.setPageLayout(metroLayout);
        // The view was inflated with attachToRoot false, so it is attached here.
        container.addView(view);
        views.put(position, view);
        return view;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view passed in, which instantiateItem returned as the key object.
        container.removeView((View) object);
        // Another view may already be stored at this position, so the entry is cleared only when
        // it is this one.
        if (views.get(position) == object) {
            views.remove(position);
        }
    }
}
