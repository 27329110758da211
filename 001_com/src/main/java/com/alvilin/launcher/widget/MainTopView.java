/*
 * Hosts a tab strip, a paged content pager and a status bar, and keeps the local Pages model, the
 * pager and the tabs in step. Each change callback applies its edit to mPages first and then makes
 * the same edit at the same index in the pager and in the tab layout. Pager selection drives tab
 * selection and tab selection drives the pager, and once the two agree notifyPageSelected moves
 * the scroll state from the old current PageFrame to the new one. mIsResume, set by onResume and
 * onPause, is the scroll flag handed to the newly selected page, and onDestroy detaches everything
 * and nulls the child references.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.widget.ToastHelper;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.launcher.app.LauncherNavigator;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to both the pager and the tab strip so either side can move the other.
 */
public class MainTopView extends RelativeLayout
        implements ViewPager.OnPageChangeListener, SlideTabLayout.OnTabChangedListener {

    private static final String TAG = "MainTopView";
    /**
     * Local copy of the model; its page indexes match the pager items and the tab children one to
     * one, which is what the index checks in the change callbacks rely on.
     */
    private final Pages mPages = new Pages();
    /**
     * Page that last received updateScroll(mIsResume, true); notifyPageSelected passes it
     * updateScroll(false, true) before replacing it.
     */
    private PageFrame mCurrPage;
    private SlideViewPager mPager;
    private SlideTabLayout mTabLayout;
    private StatusBar mStatus;
    /**
     * Passed as the first updateScroll argument when a page becomes current, so a page selected
     * while paused gets false.
     */
    private boolean mIsResume = false;

    public MainTopView(Context context) {
        this(context, null);
    }

    public MainTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The three children are looked up by id and cast, so the inflated layout must hold views
        // of these types under these ids.
        mTabLayout = (SlideTabLayout) findViewById(R.id.tab);
        mPager = (SlideViewPager) findViewById(R.id.content);
        mStatus = (StatusBar) findViewById(R.id.status);

        mTabLayout.setOnTabChangedListener(this);
        mPager.setOnPageChangeListener(this);
        // Loads the saved background right after inflation, before any remote background URL
        // arrives.
        refreshBackground();
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Focus entering this view goes to the pager first, not to the tab strip.
        return mPager.requestFocus(direction, previouslyFocusedRect);
    }

    public void onResume() {
        mIsResume = true;
        if (null != mCurrPage) {
            // onPause makes the same call with false as the first argument; notifyPageSelected is
            // the only caller that passes true as the second.
            mCurrPage.updateScroll(true, false);
        }
        mStatus.onResume();
        // 处理topview背景图片被回收掉的问题
        if(this.getBackground() != null && this.getBackground() instanceof BitmapDrawable){
            Bitmap oldbitmap = ((BitmapDrawable)this.getBackground()).getBitmap();
            if(oldbitmap ==null || oldbitmap.isRecycled()){  
                Log.d(TAG, "this.getBackground()  =======null                  refreshBackground");
                refreshBackground();
            }
        }
    }

    public void onPause() {
        mIsResume = false;
        if (null != mCurrPage) {
            mCurrPage.updateScroll(false, false);
        }
        mStatus.onPause();
    }

    public void onDestroy() {
        mTabLayout.setOnTabChangedListener(null);
        mPager.setOnPageChangeListener(null);
        mTabLayout.registerOrUnregister(false);

        // The pager gets an empty list rather than null, then the local model is cleared.
        mPager.setPageData(new ArrayList<Page>(0));
        mPages.clearPages();

        removeAllViewsInLayout();
        ((ViewManager) getParent()).removeView(this);

        // After these are nulled, later calls that reach mPager, mTabLayout or mStatus would find
        // null; autoMoveFocusToTab0 is the only method that checks for this.
        mTabLayout = null;
        mPager = null;
        mStatus = null;
        mCurrPage = null;
    }

    public void onNetworkStateChanged(boolean isAvailable) {
        LogUtil.i(TAG, "&&&&&& onNetworkStateChanged: " + isAvailable);
    }

    public void onError() {
        LogUtil.v(TAG, "&&&&&& onError");
        ToastHelper.show(this, R.string.loading_failed);
    }

    public void onRefreshAllPages(Pages pages) {
        LogUtil.t(TAG, "&&&&&& onRefreshAllPages: " + pages);
            /*刷新所有page期间先隐藏，完成后再显示*/
        this.setVisibility(GONE);
        // Both visibility changes happen synchronously within this call.
        refreshAllPages(pages);
        this.setVisibility(VISIBLE);
    }


    public void onRefreshBackground(String url) {
        LogUtil.t(TAG, "&&&&&& onRefreshBackground: " + url);
        refreshBackground(url);
    }

    public void onRefreshLayout(Pages pages) {
        LogUtil.v(TAG, "&&&&&& onRefreshLayout: " + pages);
        refreshLayout(pages);
    }

    public void onReplacePage(int index, Page page) {
        LogUtil.v(TAG, "&&&&&& onReplacePage: " + index + "  " + page);
        // An index outside 0..count-1 is ignored; otherwise the model, pager and tabs are updated
        // in that order.
        if (index >= 0 && index < mPages.getPageCount()) {
            mPages.setPage(index, page);
            mPager.replace(index, page);
            mTabLayout.replace(index, page);
        }
    }

    public void onRemovePage(int index, Page page) {
        LogUtil.v(TAG, "&&&&&& onRemovePage: " + index + "  " + page);
        if (index >= 0 && index < mPages.getPageCount()) {
            // Runs before the removal so that index still names the page being removed and index -
            // 1 is still valid.
            autoMoveFocus(index);

            mPages.removePage(index);
            mPager.remove(index, page);
            mTabLayout.remove(index, page);
        }
    }

    public void onInsertPage(int index, Page page) {
        LogUtil.v(TAG, "&&&&&& onInsertPage: " + index + "  " + page);
        // Unlike replace and remove, index equal to the page count is accepted and appends at the
        // end.
        if (index >= 0 && index <= mPages.getPageCount()) {
            mPages.insertPage(index, page);
            mPager.insert(index, page);
            mTabLayout.insert(index, page);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        SlideTabLayout tabLayout = mTabLayout;
        // Example: the pager moves to 2 while the tab is 1, so setCurrentTab(2) selects the tab,
        // its listener calls onTabChange, which now finds the pager at 2 and runs
        // notifyPageSelected(2) there instead of here.
        if (tabLayout.getCurrentTab() != position) {
            tabLayout.setCurrentTab(position);
        } else {
            notifyPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabChange(SlideTabLayout tabLayout, View view, int index) {
        // Reads the index from the tab layout; notifyTabChanged stores it before calling this
        // listener, so it matches the index argument.
        int currentTab = mTabLayout.getCurrentTab();
        if (mPager.getCurrentItem() != currentTab) {
            mPager.setCurrentItem(currentTab);
        } else {
            notifyPageSelected(currentTab);
        }
    }

    /**
     * Returns true when consumed: the first press puts focus on the tabs, the next returns to tab
     * 0, and after that false; with no pages it is always false.
     */
    public boolean handleBack() {
        boolean handle = false;
        if (mPages.getPages().size() != 0) {
            SlideTabLayout tabLayout = mTabLayout;
            if (!tabLayout.hasFocus()) {
                tabLayout.requestFocus();
                handle = true;
            } else if (tabLayout.getCurrentTab() != 0) {
                tabLayout.setCurrentTab(0);
                handle = true;
            }
        }
        return handle;
    }

    protected void refreshBackground() {
        LauncherNavigator.loadSavedBackground(getContext(), this);
    }

    private void notifyPageSelected(int position) {
        if (null != mCurrPage) {
            // The outgoing page gets false for both the scroll flag and its second argument is
            // true, marking a selection change.
            mCurrPage.updateScroll(false, true);
        }
        PageFrame currPage = mPager.getCurrentView();
        mCurrPage = currPage;
        if (null != currPage) {
            currPage.updateScroll(mIsResume, true);
            // The status bar is shown or hidden per page on every selection.
            mStatus.setVisibility(currPage.isStatusHidden() ? View.GONE : View.VISIBLE);
        }
    }

    private void refreshAllPages(Pages pages) {
        // Order matters: the model is copied, background and layout applied, data handed to pager
        // and tabs, focus moved to item 0, and only then is the selection announced so the new
        // current view exists.
        mPages.copyFrom(pages);
        refreshBackground(pages.background);
        refreshLayout(pages);

        List<Page> pageData = pages.getPages();
        mPager.setPageData(pageData);
        mTabLayout.setTabs(pageData);

        // With a single page the tab strip is made unfocusable and focus goes into the page
        // instead.
        boolean onlyOnePage = pageData.size() == 1;
        autoMoveFocusToTab0(onlyOnePage);
        notifyPageSelected(mPager.getCurrentItem());
    }

    private void refreshBackground(String url) {
        // An empty or null URL is ignored, keeping both the shown background and the stored URL.
        if (!StringUtil.isEmptyString(url)) {
            mPages.setBackground(url);
            ImageFetcher.getMetroFetcher(getContext()).loadBackground(url, this);
        }
    }

    private void refreshLayout(Pages pages) {
        // The tab bar takes its height from pages.rows, horizontal padding from columns and
        // vertical padding from spacing; both children must carry RelativeLayout.LayoutParams for
        // the casts.
        mPages.copyLayout(pages);

        SlideTabLayout tabLayout = mTabLayout;
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) tabLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = pages.rows;
        tabLayout.setLayoutParams(layoutParams);
        tabLayout.setPadding(pages.columns, pages.spacing, pages.columns, pages.spacing);

        View statusBar = mStatus;
        layoutParams = (LayoutParams) statusBar.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The status bar takes its height from paddingLeft, horizontal padding from paddingTop and
        // vertical padding from paddingRight.
        layoutParams.height = pages.paddingLeft;
        statusBar.setLayoutParams(layoutParams);
        statusBar.setPadding(pages.paddingTop, pages.paddingRight, pages.paddingTop, pages.paddingRight);
    }

    private void autoMoveFocus(int index) {
        // Only acts when the removed page is the current one and not the first. Example: removing
        // 2 while on 2 moves to 1; removing 0 or a non-current page changes nothing here.
        if (index > 0 && mPager.getCurrentItem() == index) {
            if (mPager.hasFocus()) {
                // the removed page is the current one: move to the previous page
                mPager.setCurrentItem(index - 1);
            } else {
                mTabLayout.setCurrentTab(index - 1);
            }
        }
    }

    private void autoMoveFocusToTab0(boolean onlyOnePage) {
        // Guards calls that arrive after onDestroy has nulled the children.
        if (null == mPager || null == mTabLayout) {
            return;
        }
        // The pager is always reset to the first item, whatever was current before the refresh.
        mPager.setCurrentItem(0);
        if (onlyOnePage) {
            // request focus to first item
            mTabLayout.setFocusable(false);
            mPager.getCurrentView().isScrolledToStart();
        } else {
            // In touch mode a plain requestFocus can be refused, so on this device touch mode is
            // left first.
            if (DeviceCompatibilitySetting.isWeboxDevice() && mTabLayout.isInTouchMode()) {
                // webox设备先退出Touch模式
                mTabLayout.requestFocusFromTouch();
            }
            mTabLayout.requestFocus();
        }
    }

}
