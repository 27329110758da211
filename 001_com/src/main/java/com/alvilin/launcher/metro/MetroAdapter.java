/*
 * Backs a ViewPager of MetroFragment pages with a list of Page models and keeps it in step with a
 * SlideTabLayout. getItem creates fragments lazily and caches them by position in the fragments
 * map. instantiateItem adds them to the FragmentManager and attaches their views to the container.
 * destroyItem does nothing, so created fragments stay attached. Selecting a page moves the tab,
 * and a tab change moves the pager; updatingTab marks selections that come from a tab change.
 * replacePage, insertPage and removePage update the tab layout and then call notifyDataSetChanged.
 */
package com.alvilin.launcher.metro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.widget.SlideTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MetroAdapter
        extends FragmentPagerAdapter
        implements ViewPager.OnPageChangeListener, SlideTabLayout.OnTabChangedListener {

    private final String TAG = MetroAdapter.class.getSimpleName();

    private List<Page> pages;
    /**
     * Keyed by pager position, not by page. A cached fragment is reused for whatever page later
     * sits at that position.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
    private FragmentManager fragmentManager;
    private Context context;
    /**
     * The last selected position, which onPageSelected compares against the new one.
     */
    private int currentPosition = 0;
    private ViewPager viewPager;
    private SlideTabLayout tabLayout;
    private boolean updatingTab;

    public MetroAdapter(FragmentActivity context, ViewPager pager, SlideTabLayout tabLayout) {
        super(context.getSupportFragmentManager());
        this.fragmentManager = context.getSupportFragmentManager();
        this.context = context;
        this.viewPager = pager;
        this.tabLayout = tabLayout;
        this.viewPager.setOnPageChangeListener(this);
        this.tabLayout.setOnTabChangedListener(this);
    }

    /**
     * A null list is ignored. A list equal element by element to the current one (List.equals)
     * causes no refresh.
     */
    public void setPages(List<Page> pages) {
        if (pages != null) {
            if (!pages.equals(this.pages)) {
                this.pages = pages;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns early when the same page is already at that position. Any exception, such as an
     * index outside the list, is caught and logged.
     */
    public void replacePage(int position, Page page) {
        try {
            if (pages != null) {
                if (pages.get(position).equals(page)) {
                    return;
                }
            } else {
                pages = new ArrayList<Page>();
            }
            Log.d("MetroAdapter", "replacePage~~");
            pages.set(position,page);
            if (fragments != null) {
                Fragment fragment = fragments.get(position);
                // A cached fragment is told whether the replaced page is off screen, meaning its
                // position differs from currentPosition.
                if (fragment != null && fragment instanceof MetroFragment) {
                    ((MetroFragment) fragment).replacePage(position != currentPosition, page);
                }
            }
            if (tabLayout != null) { // update tab too
                tabLayout.replace(position, page);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The given page goes to the tab layout only, while getCount still follows the pages list.
     */
    public void insertPage(int position,Page page){
        if (pages != null) {
        } else {
            pages = new ArrayList<Page>();
        }
        Log.d("MetroAdapter", "insetPage~~");
        try {
            if(tabLayout != null){
                tabLayout.insert(position, page);
                tabLayout.requestLayout();
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list, or a position at or past its size, returns without change.
     */
    public void removePage(int position) {
        if (pages != null) {
            if(pages != null && position >= pages.size())
                return;
        } else {
            return;
        }
        Log.d("MetroAdapter", "removePage~~");
        try {
            if (fragments != null) {
                Fragment fragment = fragments.get(position);
                if (fragment != null && fragment instanceof MetroFragment) {
                    // Dropping the cached fragment means getItem builds a fresh one for whatever
                    // page later occupies this position.
                    fragments.remove(position);
                }
            }
            if(tabLayout != null){
                // The tab layout is handed the page still stored at that position.
                tabLayout.remove(position, pages.get(position));
                tabLayout.requestLayout();
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // A cached fragment is returned as is. If the list is null and nothing is cached, this
        // returns null.
        Fragment fragment = fragments.get(new Integer(position));
        Page page = null;
        if (pages != null)
            page = pages.get(position);

        if (fragment == null && page != null) {
            // The page travels to the new fragment as the "page" argument.
            Bundle bundle = new Bundle();
            bundle.putParcelable("page", page);
            fragment = Fragment.instantiate(context, MetroFragment.class.getName(), bundle);
            fragments.put(new Integer(position), fragment);
            // When there is only one page, the new fragment requests focus right away.
            if (getCount() == 1 && fragment != null) {
                ((MetroFragment) fragment).requestFocus();
            }
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        if (!fragment.isAdded()) {
            // The fragment is added with a tag and no container id. executePendingTransactions
            // runs the add immediately, so its view can exist for the check below.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(fragment, fragment.getClass().getSimpleName());
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }

        // The view is attached here by hand, and only when it has no parent yet, so a repeat call
        // does not add it twice.
        if (fragment.getView() != null && fragment.getView().getParent() == null) {
            container.addView(fragment.getView());
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return pages != null ? pages.size() : 0;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        if (tabLayout.getCurrentTab() != position)
            tabLayout.setCurrentTab(position);
        // A missing or non-MetroFragment entry raises an exception here, which is logged and then
        // skipped.
        try {
            ((MetroFragment) fragments.get(position)).checkPage(pages.get(position));
        } catch (Exception e) {
            android.util.Log.e(TAG, "fragments = " + fragments + "mPages = " + pages);
            e.printStackTrace();
        }
        // updatingTab is true only while onTabChange runs. Moving left through a tab then
        // scrolls both the new page and the old page back to the top.
        if (updatingTab && position < currentPosition) {
            MetroFragment fragment = (MetroFragment) fragments.get(new Integer(position));
            if (fragment != null) {
                fragment.scrollToLeft();
            }
            fragment = (MetroFragment) fragments.get(new Integer(currentPosition));
            if (fragment != null) {
                fragment.scrollToLeft();
            }
        }
        // Updated last, so the check above compares against the previous page. For example, a tab
        // change from 3 to 1 scrolls both pages 1 and 3 back.
        currentPosition = position;
    }

    @Override
    public void onTabChange(SlideTabLayout tabs, View view, int tabIndex) {
        // Reads the tab from the tabLayout field rather than the tabs argument.
        int current = tabLayout.getCurrentTab();
        updatingTab = true;
        if (viewPager.getCurrentItem() != current) {
            // ViewPager reports the selection from inside setCurrentItem, so onPageSelected runs
            // while updatingTab is still true.
            viewPager.setCurrentItem(current);
        }
        updatingTab = false;
    }
}
