/*
 * Root of the launcher home screen, made of a tab strip, a view pager of pages, a status bar and a
 * splash overlay. Data arrives through the onRefresh, onReplace, onRemove and onInsert methods.
 * Each of these updates the pages model, then the pager, then the tabs, so their indices stay
 * aligned. Tab and pager selection feed each other until both agree, and the page then shown
 * becomes the active PageScrollView. The chrome stays hidden until pages arrive or loading fails,
 * and onResume and onPause toggle the active page and the clock.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvilin.launcher.util.BootSettings;
import com.alvilin.launcher.util.DataInitializer;
import com.alvilin.base.util.Logger;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.StringUtils;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;
import com.alvilin.launcher.model.Splash;
import com.alvilin.livevideo.R;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.ToastHelper;
import com.alvilin.launcher.app.LauncherNavigator;
import com.alvilin.remote.client.RemoteManager;

import java.io.ObjectOutputStream;
import java.util.List;

public class MainTopView extends RelativeLayout implements ViewPager.OnPageChangeListener,
        SlideTabLayout.TabChangeListener, SplashView.SplashListener {

    private SlideTabLayout tabLayout;
    private SlideViewPager viewPager;
    private StatusBar statusBar;

    private SplashView splashView;

    /**
     * The page currently marked active; replaced each time the selected page settles.
     */
    private PageScrollView pageScroll;

    private LoadTask loadTask;

    private final Splash splash = new Splash();
    private final Pages pages = new Pages();

    /**
     * Whether the host is resumed; a newly selected page starts active only when this is true.
     */
    private boolean resumed = false;

    /**
     * Starts true so the setChromeVisible(false) call during inflation actually hides the chrome.
     */
    private boolean visible = true;

    public MainTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTopView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tabLayout = (SlideTabLayout) findViewById(R.id.tab);
        viewPager = (SlideViewPager) findViewById(R.id.content);
        statusBar = (StatusBar) findViewById(R.id.status);

        splashView = (SplashView) findViewById(R.id.splash);

        setChromeVisible(false);

        tabLayout.setTabListener(this);
        viewPager.setOnPageChangeListener(this);
        
        // splash holds what was last shown. A cached splash that differs from it is copied in and
        // shown, and with no cache showSplash gets null.
        Splash cache = BootSettings.getSplash(getContext());
        if (cache == null) {
            splashView.showSplash(cache);

        } else if (!splash.equals(cache)) {
            splash.copyFrom(cache);

            splashView.showSplash(cache);
        }

        LauncherNavigator.loadSavedBackground(getContext(), this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // Key-up events, and all keys while no splash is shown, go straight to the children.
        if (!splashView.isShown() || event.getAction() != KeyEvent.ACTION_DOWN) {
            handled = super.dispatchKeyEvent(event);

        } else {
            // Navigation and confirm keys are swallowed while the splash is shown.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    handled = true;
                    break;
                default:
                    handled = super.dispatchKeyEvent(event);
                    break;
            }
        }
        return handled;
    }

    public final void onResume() {
        resumed = true;

        if (pageScroll != null) {
            pageScroll.setActive(true, false);
        }

        statusBar.startClock();
    }

    public final void onPause() {
        resumed = false;

        if (pageScroll != null) {
            pageScroll.setActive(false, false);
        }

        statusBar.stopClock();
    }

    /**
     * Back on the home: focus goes to the tab strip first, then to its first tab. False when there
     * are no pages or the first tab already has focus, leaving Back to the caller.
     */
    public final boolean focusFirstTab() {
        if (pages.getPageCount() == 0) {
            return false;
        }
        if (!tabLayout.hasFocus()) {
            tabLayout.requestFocus();
            return true;
        }
        // Example: with tab 2 selected and the strip focused, Back selects tab 0 and returns true;
        // a second Back then returns false.
        if (tabLayout.getSelectedIndex() != 0) {
            tabLayout.selectTab(0);
            return true;
        }
        return false;
    }

    public final void hideChrome() {
        tabLayout.setAttachedState(false);
        // Only detaches the tabs and releases pager pages; visibility and the pages model are left
        // as they are.
        viewPager.releaseAllPages();
    }

    public final void onNetworkStateChanged(boolean isConnected) {
        Logger.i("MainTopView", "&&&&&& onNetworkStateChanged: " + isConnected);

        // Only a lost connection acts here; reconnecting does not reactivate the page.
        if (!isConnected) {
            if (pageScroll != null) {
                pageScroll.setActive(false, false);
            }
        }
    }

    public final void onError() {
        Logger.d("MainTopView", "&&&&&& onError");

        ToastHelper.show(this, R.string.loading_failed);
        // The chrome is shown even though no pages have arrived.
        setChromeVisible(true);
    }

    public final void onRefreshSplash(Splash newSplash) {
        Logger.d("MainTopView", "&&&&&& onRefreshSplash: " + newSplash);

        if (!splash.equals(newSplash)) {
            // The in-memory splash is updated before writing, so it changes even if caching fails.
            splash.copyFrom(newSplash);

            // Cache the splash in a private file; a partly written file is deleted.
            do {
                Context context = getContext();

                ObjectOutputStream oos = null;
                try {
                    try {
                        // Mode 0 is Context.MODE_PRIVATE, so the file replaces any earlier one and
                        // is private to this app.
                        oos = new ObjectOutputStream(context.openFileOutput("splash", 0));
                        oos.writeObject(newSplash);
                        oos.flush();
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                        context.deleteFile("splash");
                    }

                } finally {
                    // oos is null when opening the file failed; closeIO is still reached.
                    FileUtil.closeIO(oos);
                }
            } while (false);
        }
        
    }

    public final void onRefreshAllPages(Pages newPages) {
        Logger.d("MainTopView", "&&&&&& onRefreshAllPages: " + newPages);

        // The splash is dismissed first. The chrome is shown only after the pager and tabs hold
        // the new list with tab 0 selected.
        splashView.dismissSplash(this);

        pages.copyFrom(newPages);

        updateBackground(newPages.background);

        applyLayout(newPages);

        List<Page> list = newPages.getPages();
        viewPager.setPages(list);
        tabLayout.setPages(list);
        tabLayout.selectTab(0);

        setChromeVisible(true);

        // A new LoadTask starts when there is none, when the last one finished, or when the
        // running one can be or already was cancelled. Otherwise the running task is left alone.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED
                || loadTask.cancel(true) || loadTask.isCancelled()) {
            loadTask = (LoadTask) new LoadTask().execute();
        }
    }

    public final void onRefreshBackground(String url) {
        Logger.d("MainTopView", "&&&&&& onRefreshBackground: " + url);

        updateBackground(url);
    }

    public final void onRefreshLayout(Pages newPages) {
        Logger.d("MainTopView", "&&&&&& onRefreshLayout: " + newPages);

        applyLayout(newPages);
    }

    public final void onReplacePage(int index, Page newPage) {
        Logger.d("MainTopView", "&&&&&& onReplacePage: " + index + "  " + newPage);

        // Indices outside 0 to count minus one are ignored.
        if (index >= 0 && index < pages.getPageCount()) {
            pages.setPage(index, newPage);
            viewPager.updatePage(index, newPage);
            tabLayout.updatePage(index, newPage);
        }
    }

    public final void onRemovePage(int index, Page newPage) {
        Logger.d("MainTopView", "&&&&&& onRemovePage: " + index + "  " + newPage);

        if (index >= 0 && index < pages.getPageCount()) {
            // Before the page being shown is removed, selection moves to the previous page. This
            // goes through the pager when it has focus, keeping focus there, and otherwise through
            // the tab strip, which then moves the pager via onTabChanged. Removing page 0 moves
            // nothing.
            if (index > 0 && viewPager.getCurrentItem() == index) {
                if (viewPager.hasFocus()) {
                    viewPager.setCurrentItem(index - 1);

                } else {
                    tabLayout.selectTab(index - 1);
                }
            }

            pages.removePage(index);
            viewPager.removePage(index);
            tabLayout.removePage(index);
        }
    }

    public final void onInsertPage(int index, Page newPage) {
        Logger.d("MainTopView", "&&&&&& onInsertPage: " + index + "  " + newPage);

        // index may equal the page count, which appends the page at the end.
        if (index >= 0 && index <= pages.getPageCount()) {
            pages.insertPage(index, newPage);
            viewPager.insertPage(index, newPage);
            tabLayout.insertPage(index, newPage);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        SlideTabLayout tab = tabLayout;
        // The selection is forwarded to the tabs when they differ; once both agree, the page shown
        // becomes the active one.
        if (tab.getSelectedIndex() != position) {
            tab.selectTab(position);

        } else {
            refreshPageScroll();
        }
    }

    @Override
    public final void onTabChanged() {
        int pos = tabLayout.getSelectedIndex();
        // Example: with tab 2 selected and the pager on 0, setCurrentItem(2) leads ViewPager to
        // call onPageSelected(2). That call finds tab 2 already selected and refreshes the active
        // page.
        if (viewPager.getCurrentItem() != pos) {
            viewPager.setCurrentItem(pos);

        } else {
            refreshPageScroll();
        }
    }

    private void setChromeVisible(boolean visible) {
        // Repeated calls with the same value do nothing.
        if (visible != this.visible) {
            this.visible = visible;

            if (visible) {
                tabLayout.setVisibility(VISIBLE);
                viewPager.setVisibility(VISIBLE);
                statusBar.setVisibility(VISIBLE);

            } else {
                tabLayout.setVisibility(GONE);
                viewPager.setVisibility(GONE);
                statusBar.setVisibility(GONE);
            }
        }
    }

    private void refreshPageScroll() {
        if (pageScroll != null) {

            // The old page is deactivated before the new one is looked up, so it does not stay
            // active beside the new one.
            pageScroll.setActive(false, true);
        }

        PageScrollView scroll = viewPager.getCurrentPage();
        pageScroll = scroll;

        if (scroll != null) {
            // A page selected while paused stays inactive until onResume.
            scroll.setActive(resumed, true);
        }
    }

    private void updateBackground(String url) {
        // A URL without text is ignored, leaving the current background in place.
        if (!StringUtils.isEmpty(url)) {
            pages.setBackground(url);

            ImageFetcher.getMetroFetcher(getContext()).loadBackground(url, this);
        }
    }

    private void applyLayout(Pages newPages) {
        pages.copyLayout(newPages);

        do {
            SlideTabLayout tab = tabLayout;

            // The cast expects RelativeLayout.LayoutParams, the nested type this class inherits.
            LayoutParams params = (LayoutParams) tab.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The strip's height comes from rows, its side padding from columns, and its top and
            // bottom padding from spacing.
            params.height = newPages.rows;
            tab.setLayoutParams(params);

            tab.setPadding(newPages.columns, newPages.spacing, newPages.columns,
                    newPages.spacing);
        } while (false);

        do {
            StatusBar status = statusBar;

            LayoutParams params = (LayoutParams) status.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The status bar's height comes from paddingLeft, its side padding from paddingTop,
            // and its top and bottom padding from paddingRight.
            params.height = newPages.paddingLeft;
            status.setLayoutParams(params);

            status.setPadding(newPages.paddingTop, newPages.paddingRight,
                    newPages.paddingTop, newPages.paddingRight);
        } while (false);
        
    }

    @Override
    public final void onSplashDismissed() {
        // Focus goes to the first child of the active page's first child; nothing is focused if no
        // page is active yet.
        viewPager.setCurrentItem(0);

        if (pageScroll != null) {
            View child = pageScroll.getChildAt(0);
            if (child != null && child instanceof ViewGroup) {
                child = ((ViewGroup) child).getChildAt(0);
                if (child != null) {
                    child.requestFocus();
                }
            }
        }
    }

    private final class LoadTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected final Object doInBackground(Object... params) {
            RemoteManager.getInstance().start(getContext());

            DataInitializer.init(getContext());

            return DataInitializer.refreshIcons(getContext());
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is unboxed as a Boolean; when it is true, the DRAWUPDATEICON action is
            // broadcast from the UI thread.
            if ((Boolean) result) {

                Intent intent = new Intent("com.alvilin.launcher.DRAWUPDATEICON");
                getContext().sendBroadcast(intent);
            }
        }
    };
}
