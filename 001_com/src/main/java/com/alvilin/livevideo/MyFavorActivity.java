/*
 * Shows the user's saved items as tabbed pages: one FavorFragment per title that MyFavorController
 * supplies, hosted in a ViewPager under a horizontal tab row. The controller sends data back
 * through MyFavorListener (loading, page data), and the fragments call back through
 * BaseFragmentListener (selection, deletion, notices). Resuming and history-change events ask the
 * controller to refresh. A deletion saves the item, refreshes the other pages and schedules a sync
 * three seconds later, restarting that delay on each deletion. Key events pass through the
 * scroll-mode controller, then the current fragment, then FavorView's back handling. onDestroy
 * releases the controllers and presenters, unregisters from EventBus and requests an upload.
 */
package com.alvilin.livevideo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alvilin.common.activity.EntranceActivity;
import com.alvilin.common.notification.NotificationDispatcher;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.launcher.newui.MetroEvent;
import com.alvilin.launcher.newui.bean.TabBean;
import com.alvilin.launcher.newui.controller.PreLoadController;
import com.alvilin.launcher.newui.controller.ScrollModeController;
import com.alvilin.launcher.newui.controller.TopBarPresenter;
import com.alvilin.launcher.newui.controller.VipChargePresenter;
import com.alvilin.launcher.newui.module.SimpleCardPresenter;
import com.alvilin.launcher.newui.widiget.TopBarItem;
import com.alvilin.livevideo.controller.MyFavorController;
import com.alvilin.livevideo.sync.SyncManager;
import com.alvilin.livevideo.util.DataHelper;
import com.alvilin.livevideo.widget.FavorView;
import com.alvilin.media.tencent.TencentMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFavorActivity extends EntranceActivity implements View.OnClickListener,ScrollModeController.ScrollModeListener,FavorFragment.BaseFragmentListener,MyFavorController.MyFavorListener {

    public static final String TAG = "MyFavorActivity";

    private FavorPagerAdapter mViewPageAdapter;
    private ViewPager mViewPager;
    private TopBarItem mLoginBar;
    private TopBarItem mVipChargeBar;
    private TopBarPresenter mLogPresenter;
    private VipChargePresenter mVipChargePresenter;
    private HorizontalGridView mTab;
    private ArrayObjectAdapter mTabAdapter;
    private FavorView mFavorView;
    private List<FavorFragment> mPageList;
    private TextView mNotice;
    private ScrollModeController mScrollModeController;
    private MyFavorController mFavorDataController;
    /**
     * Taken from the launching intent's "parent_events" extra and copied into each page fragment's
     * arguments; it stays null when the extra is missing.
     */
    private Serializable KEY_PARENT_EVENTS;

    /**
     * Posted on mFavorView after deletions and removed again in onDestroy.
     */
    private Runnable mSyncTask = new FavorSyncTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_my_favor);
        TencentMedia.asyncInitMedia(new FavorMediaReadyListener());
        bindBackendService();
        // The controller must exist before initData, which builds the pages from its titles and
        // tab data.
        mFavorDataController = new MyFavorController(this);
        mFavorDataController.setListener(this);
        // initView must run first, because initPageData uses mTab, mViewPager, mFavorView and
        // mScrollModeController, which are set there.
        initView();
        initData();

    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        // 统计launcherTaskId
        if (mIsEntrance) {
            HomePageStatistics.getInstance().setWeboxLauncherTaskId(getTaskId());
        }
        NotificationDispatcher.sendChaseDramaStop(this);
        // Every resume asks the controller to refresh, not only the first one.
        initOrRefreshData();

    }

    /**
     * Returns null when there are no pages; otherwise it indexes the list with FavorView's current
     * position, which must lie within the list.
     */
    private FavorFragment getCurrentFragment() {
        if (mPageList == null || mPageList.isEmpty()) {
            return null;
        }
        return mPageList.get(getCurrentPosition());
    }

    private int getCurrentPosition() {
        return mFavorView.getCurrentPosition();
    }

    private void initOrRefreshData() {
        if (mFavorDataController == null) {
            return;
        }
        mFavorDataController.requestRefresh(-1);
    }

    /**
     * Empty marker event; receiving one through EventBus makes onHistoryChange refresh the data on
     * the main thread.
     */
    public static class HistoryChangeEvent {
    }

    private void initData() {
        initPageData();
        // Registration happens after the pages and tab adapter exist, so subscriber methods find
        // them set; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        SyncManager.getInstance().requestSync();
    }

    /**
     * Each fragment gets tabId, tabName and parent_events as arguments, is seeded with the
     * controller's data for that tab, and reports back to this activity.
     */
    private FavorFragment getPageFragment(String pageName, int pageId) {
        FavorFragment item = new FavorFragment();
        Bundle args = new Bundle();
        args.putInt("tabId", pageId);
        args.putString("tabName", pageName);
        args.putSerializable("parent_events", KEY_PARENT_EVENTS);
        item.setArguments(args);
        item.setVideoRecordLabel(mFavorDataController.getTabData(pageId));
        item.setBaseFragmentListener(this);
        return item;
    }

    /**
     * Level 1 gives a 600 ms scroll interval; level 2 and every other value give 300 ms.
     */
    private void initCPUSetting(int pre) {
        // 根据CPU等级设置一个延迟效果
        if (pre == 2) {
            mScrollModeController.setScrollInterval(300);
        } else if (pre == 1) {
            mScrollModeController.setScrollInterval(600);
        } else {
            mScrollModeController.setScrollInterval(300);
        }
    }

    /**
     * One tab bean and one fragment are made per title. Tab ids are the string index ("0", "1",
     * ...), only the first tab gets status 1, and each fragment's pageId equals its list index, so
     * refreshPageData can use mPageList.get(pageId). A null title list leaves no pages and a tab
     * count of 0.
     */
    private void initPageData() {
        SimpleCardPresenter hPresenter = new SimpleCardPresenter();
        mTabAdapter = new ArrayObjectAdapter(hPresenter);
        ItemBridgeAdapter tabAdapter = new ItemBridgeAdapter(mTabAdapter, null);
        mTab.setAdapter(tabAdapter);
        mTab.setHorizontalMargin(getResources().getDimensionPixelSize(R.dimen.bar_item_margin));
        mPageList = new ArrayList<>();

        List<String> tabData = mFavorDataController.getTitles();
        if (null != tabData) {
            int count = tabData.size();
            for (int index = 0; index < count; index++) {
                TabBean bean = new TabBean();
                if (index == 0) {
                    bean.setStatus(1);
                }
                bean.setTabId(index + "");
                bean.setTabName(tabData.get(index));
                mTabAdapter.add(bean);
                String tabName = bean.getTabName();
                mPageList.add(getPageFragment(tabName, index));
            }
        }
        setDefaultFocus();
        // The controller is told how many pages exist before the pager adapter is attached.
        mFavorDataController.setTabCount(mPageList.size());
        mViewPageAdapter = new FavorPagerAdapter(getSupportFragmentManager(), mPageList);
        mViewPager.setAdapter(mViewPageAdapter);
        mFavorView.setListFragment(mPageList);
    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("parent_events") != null) {
            KEY_PARENT_EVENTS = intent.getSerializableExtra("parent_events");
        }
        mScrollModeController = new ScrollModeController(this);
        initCPUSetting(PreLoadController.getInstance().getSelectedIndex());
        mFavorView = (FavorView) findViewById(R.id.id_favor);
        mNotice = (TextView) findViewById(R.id.save_notice);
        mViewPager = (ViewPager) findViewById(R.id.favor_view_pager);
        // Keeps up to two pages on each side of the current one alive when they are off screen.
        mViewPager.setOffscreenPageLimit(2);
        mLoginBar = (TopBarItem) findViewById(R.id.id_my_favor_login_bar);
        mVipChargeBar = (TopBarItem) findViewById(R.id.id_my_favor_vipcharge_bar);
        mLoginBar.setOnClickListener(this);
        mVipChargeBar.setOnClickListener(this);
        mLogPresenter = new TopBarPresenter(mLoginBar,this);
        mVipChargePresenter = new VipChargePresenter(mVipChargeBar, this);
        mTab = (HorizontalGridView) findViewById(R.id.my_favor_tabs);
        mTab.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // The notification is removed and the controller released before super.onDestroy; the
        // pending sync task is removed so it cannot run after the view is destroyed.
        removeChaseDramaNotification();
        mFavorDataController.release();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mFavorView.removeCallbacks(mSyncTask);
        mFavorView.onDestroy();
        mLogPresenter.release();
        mVipChargePresenter.release();
        mScrollModeController.release();
        // Asks for an upload on every destroy, whether or not a sync was pending.
        SyncManager.getInstance().requestUpload();
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onBindBackendService() {
       // Runs once the backend service is bound, so the notification can be removed through it.
       removeChaseDramaNotification();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_my_favor_login_bar:
                mLogPresenter.onHomeClick();
                break;
            case R.id.id_my_favor_vipcharge_bar:
                mVipChargePresenter.onVipChargeClick("看吧");
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryChange(HistoryChangeEvent event) {
        initOrRefreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventAsync(MetroEvent event) {
        try {
            if (event.getType() == 1 && mViewPager != null && mTabAdapter != null) {
                mViewPager.setCurrentItem(mTabAdapter.indexOf(event.getTab()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells every page that data changed, not only the visible one.
     */
    private void notifyDataChanged() {
        if (mPageList == null) {
            return;
        }
        for (int i = 0; i < mPageList.size(); i++) {
            FavorFragment page = mPageList.get(i);
            page.notifyDataChanged();
        }
    }
    @Override
    public void onShowLoadingView() {
        if (mPageList != null) {
            int size = mPageList.size();
            for (int i = 0; i < size; i++) {
                FavorFragment page = mPageList.get(i);
                page.startLoadData();
            }
        }
    }


    @Override
    public void onRefreshPageDataAfterData(int pageId,ArrayList<DataHelper.DataWrapper> data) {
        refreshPageData(pageId, data);
        notifyDataChanged();
    }

    @Override
    public void onRefreshPageData(int pageId, ArrayList<DataHelper.DataWrapper> data) {
        refreshPageData(pageId, data);
    }

    @Override
    public void onSelectListener(int oldPosition) {
        mFavorView.scrollByPosition(oldPosition);
    }

    @Override
    public void onDeleteListener(DataHelper.DataWrapper dataWrapper, int position, int pageId) {
        // The item is saved and the other pages refreshed at once, while the sync is delayed.
        mFavorDataController.saveItem(dataWrapper,position);
        mFavorView.removeCallbacks(mSyncTask);
        // Removing first restarts the delay: deletions at 0 s and 2 s give a single sync at 5 s.
        mFavorView.postDelayed(mSyncTask, 3 * DateUtils.SECOND_IN_MILLIS);
        mFavorDataController.requestRefreshOthers(position);
    }

    @Override
    public void onShowNoticeListener(boolean visible, String notice) {
        if (mNotice == null) {
            return;
        }
        // Both branches set visibility; only a non-empty notice replaces the text, so an empty one
        // keeps the previous text.
        if (TextUtils.isEmpty(notice)) {
            setNoticeVisible(visible);
        } else {
            setNoticeVisible(visible);
            mNotice.setText(notice);
        }
    }

    private void refreshPageData(int pageId, ArrayList<DataHelper.DataWrapper> data) {
        // A pageId outside the list is ignored.
        if (mPageList != null && mPageList.size() > pageId) {
            FavorFragment called = mPageList.get(pageId);
            called.setData(data);
        }
    }


    private void setNoticeVisible(boolean visible) {
        if (mNotice != null) {
            // INVISIBLE rather than GONE keeps the notice's layout space.
            mNotice.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The scroll-mode controller sees every key event, including ones the fragment consumes
        // afterwards.
        mScrollModeController.onKeyEvent(event);
        if (getCurrentFragment() != null && getCurrentFragment().handlerEvent(event)) {
            return true;
        }
        // Only the down event of the back key goes to handleBack; the up event falls through to
        // the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (handleBack()) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Back is delegated to FavorView.handBack(0); false lets the activity handle back itself.
     */
    private boolean handleBack() {
        if (mPageList == null || mPageList.size() < 0) {
            return false;
        }
        if (mFavorView != null) {
            return mFavorView.handBack(0);
        }
        return false;
    }

    /**
     * Only the first page asks for the default focus, matching the first tab's status 1.
     */
    private void setDefaultFocus() {
        if (mPageList != null && mPageList.size() > 0) {
            FavorFragment page = mPageList.get(0);
            page.setRequestDefaultFocus(true);
        }
    }

    @Override
    public void onFastScrollListener() {
        if (getCurrentFragment() != null) {
            // Argument 1 is passed during fast scrolling and 0 during normal scrolling.
            getCurrentFragment().loadImageWhenFastScroll(1);
        }
    }

    @Override
    public void onNormalScrollListener() {
        if (getCurrentFragment() != null) {
            getCurrentFragment().loadImageWhenFastScroll(0);
        }
    }

    /**
     * Serves the prebuilt fragment list: getItem returns existing instances instead of creating
     * new ones, and getCount is 0 when the list is null.
     */
    public class FavorPagerAdapter extends FragmentPagerAdapter {
        private List<FavorFragment> pages;

        public FavorPagerAdapter(FragmentManager fm, List<FavorFragment> datas) {
            super(fm);
            pages = datas;
        }

        @Override
        public int getCount() {
            return pages != null ? pages.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

    }

    private void removeChaseDramaNotification() {
        // Service errors are printed and ignored, and the stop broadcast is sent either way.
        try {
            if (mBackendService != null) {
                mBackendService.removeNotification("alvilin.intent.action.CHASE_DRAMA_NOTIFICATION");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationDispatcher.sendChaseDramaStop(MyFavorActivity.this);
    }
}
