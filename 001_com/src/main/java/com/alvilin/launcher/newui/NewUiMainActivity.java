/*
 * Runs the launcher's home screen: a row of tabs across the top and a ViewPager below it that
 * holds one fragment per tab. Page lists arrive through loadPages, and per-tab module data arrives
 * through the FragmentDataManager callbacks. Those callbacks pack their arguments into Bundles and
 * post them to UiHandler, which hands them to whichever fragment is current. Slow work runs on a
 * private HandlerThread through WorkerHandler: the disk-space check, clearing the image memory
 * cache and resetting statistics. After the backend service binds, bind-app, eye-protect and
 * process-exit callbacks are registered with it; they are unregistered on unbind, and onDestroy
 * quits the worker thread and may end the backend process.
 */
package com.alvilin.launcher.newui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import com.alvilin.launcher.R;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildSelectedListener;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.d.g;
import com.alvilin.account.AccountUtil;
import com.alvilin.account.UserInfoChangeListener;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.backend.OnBindAppCallback;
import com.alvilin.backend.ProcessExitCallback;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.activity.EntranceActivity;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.datacenter.statistic.NetworkTrafficStatistic;
import com.alvilin.datacenter.statistic.custom.EyeProtectStatistics;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.eyeprotect.EyeProtectConfigs;
import com.alvilin.eyeprotect.EyeProtectDisableActivity;
import com.alvilin.eyeprotect.EyeProtectEnableActivity;
import com.alvilin.launcher.CustomerServiceActivity;
import com.alvilin.launcher.appdownload.AppBindUtil;
import com.alvilin.backend.channeldb.TvChannelUpdater;
import com.alvilin.launcher.newui.task.MetroTaskManager;
import com.alvilin.launcher.newui.adapter.TabPagerAdapter;
import com.alvilin.launcher.newui.bean.BaseModuleBean;
import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.bean.ModuleResponse;
import com.alvilin.launcher.newui.bean.PageData;
import com.alvilin.launcher.newui.bean.TabBean;
import com.alvilin.launcher.newui.controller.FragmentDataManager;
import com.alvilin.launcher.newui.controller.MainPageListener;
import com.alvilin.launcher.newui.controller.PreLoadController;
import com.alvilin.launcher.newui.controller.ScrollModeController;
import com.alvilin.launcher.newui.controller.SearchController;
import com.alvilin.launcher.newui.controller.TopBarPresenter;
import com.alvilin.launcher.newui.controller.VipChargePresenter;
import com.alvilin.launcher.newui.module.ModulePresenterSelector;
import com.alvilin.launcher.newui.template.TemplateBaseParent;
import com.alvilin.launcher.newui.template.assort.event.AssortUnbindEvent;
import com.alvilin.launcher.newui.widiget.MainWidget;
import com.alvilin.launcher.newui.widiget.TabItemView;
import com.alvilin.launcher.newui.widiget.TopBarItem;
import com.alvilin.launcher.privacy.PrivacyDialog;
import com.alvilin.livevideo.sync.SyncManager;
import com.alvilin.livevideo.wechat.WeChatActivity;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;

import app.time.TimeService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Takes many listener roles at once, so that tab selection, pager paging, top-bar clicks,
 * scroll-mode changes, fragment data and network changes all end up in this one activity. Each of
 * these paths reaches the fragment of the current tab through getCurrentFragment.
 */
public class NewUiMainActivity extends EntranceActivity implements NewUIFragment.FragmentListener, ScrollModeController.ScrollModeListener ,
        View.OnClickListener, MainPageListener, FragmentDataManager.FragmentCallback, ViewPager.OnPageChangeListener, OnChildSelectedListener {

    private static final String TAG = "NewUiMainActivity";
    /**
     * UiHandler and WorkerHandler have separate queues, so a code only has to be unique within the
     * switch that handles it. A duplicate value inside one switch would not compile.
     */
    private static final int MSG_EYE_PROTECT_ENABLE = 6;
    private static final int MSG_EYE_PROTECT_DISABLE = 7;
    private static final int MSG_HANDLE_ON_RESUME = 9;
    private static final int MSG_GC_IMAGE_LOADER = 13;
    private static final int MSG_REMOVE_APP_ITEM = 12;
    /**
     * This constant is not static, but its initializer is a constant expression, so it still
     * counts as a compile-time constant and can be a case label in UiHandler.
     */
    private final int MSG_TIME_TICK = 1;

    /**
     * Bundle keys written by the onFragment* callbacks and read back by UiHandler. The writer and
     * the reader must change together.
     */
    private static final String MODULE_TAB_NAME = "tab_name";
    private static final String MODULE_TAB_ID = "tab_id";
    private static final String MODULE_KEY = "module";
    private static final String MODULE_KEY_POSITION = "module_position";
    private static final String MODULE_KEY_COUNT = "module_count";

    private TopBarItem mProtectBar;
    private TopBarItem mLoginBar;
    private TopBarItem mSearchBar;
    private TopBarItem mVipChargeBar;
    private TopBarItem mCustomerServiceBar;
    private TopBarPresenter mLogPresenter;
    private SearchController mSearchPresenter;
    private VipChargePresenter mVipChargePresenter;

    /**
     * Both stubs are inflated lazily and at most once. A ViewStub leaves the view tree when it
     * inflates, so inflating it a second time would throw.
     */
    private ViewStub mVSCustomer, mVSGuideBackKey;
    private ImageView mIvWifiState, mIvGuideBackKey;
    private TextView mTvServerTime;
    /**
     * Created from the device clock on the first tick, then reset from TimeService on every later
     * tick.
     */
    private Calendar mCalendar;
    private String mTimeFormat;

    private ViewPager mViewPager;
    private MainWidget mMainWidget;
    /**
     * Read once from the launch intent. It is cleared the first time tab 3 is selected, so the
     * back-key guide appears only once.
     */
    private boolean isVersionUpdated;
    /**
     * Stays null until the first page list arrives through loadPages. Until then the current tab
     * name and id are null and getCurrentFragment returns null.
     */
    private TabPagerAdapter mAdapter;
    //水平滚动的控件
    private HorizontalGridView mHorizontalGridView;
    /**
     * Holds the TabBean objects that back the tab bar. getPositionByTabId casts its entries to
     * TabBean, so only tabs may be added.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private PrivacyDialog mPrivacyDialog;
    //UI线程的Handler
    private Handler mUIHandler;

    //工作线程
    private HandlerThread mWorkerThread = new HandlerThread("MetroWorkerThread");
    // 工作线程的Handler
    private Handler mWorkHandler;

    /**
     * Registered with the backend service in registerCallback and removed in unregisterCallback.
     * The same instance must be used for both calls.
     */
    private OnBindAppCallback mOnBindCallback = new BackendCallback(this);
    /**
     * Updated by onSelectListener and used by the module-click statistics to look up the headline
     * of the selected item.
     */
    private int mCurrentPosition = 0;

    // 是否按过返回键
    private boolean mBackPressed;
    private boolean mIsStopped;
    //滚动模式控制
    private ScrollModeController mScrollModeController;
    private FragmentDataManager mFragmentDataController;
    /**
     * Set from a binder call by ExitCallback and read in onDestroy to decide whether to kill the
     * backend process.
     */
    private boolean mKillBackendProcess;
    private BroadcastReceiver mNetworkStateSameReceiver;
    /**
     * Static, so it covers the whole process rather than one activity instance. It is set partway
     * through onCreate and nothing here sets it back to false.
     */
    private static boolean sOnCreateFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing the window background avoids drawing the window background underneath the
        // full-screen layout.
        getWindow().setBackgroundDrawable(null);
        AppBindUtil.resetSession();
        mUIHandler = new UiHandler();
        // The worker thread must be started before getLooper is called. getLooper waits for the
        // looper of a running thread, so reversing these two lines would break WorkerHandler.
        mWorkerThread.start();
        mWorkHandler = new WorkerHandler(mWorkerThread.getLooper());
        // The layout must be inflated before initView, because initView looks up every view by id.
        setContentView(R.layout.newui_main_activity);
        // 初始化intent取值
        initIntentData();
        initView();
        // The privacy flag comes from the launch intent and defaults to false. A missing extra
        // therefore shows the dialog, and the app list is loaded only when the extra says the
        // policy was accepted.
        if(!isAcceptPrivacy()){
            showPrivacyDialog();
        }else{
            AppBindUtil.loadInstalledApps(this);
        }
        MetroTaskManager.getInstance().init(this);
        // The disk check runs on the worker thread. If space is short, WorkerHandler posts
        // MSG_DISK_OUT_OF_SPACE back to UiHandler, which shows the dialog on the main thread.
        mWorkHandler.sendEmptyMessage(MSG_CHECK_DISK_SPACE);
        registerPackageReceiver();
        bindBackendService();
        sOnCreateFinished = true;
        NetworkTrafficStatistic.startStatistic();
        SyncManager.getInstance().requestSync();
        mScrollModeController = new ScrollModeController(this);
        int cpuCapacity = PreLoadController.getInstance().getSelectedIndex();
        // Must come after the ScrollModeController is created, because initCPUSetting sets its
        // scroll interval.
        initCPUSetting(cpuCapacity);
        // The format string must be set before the first MSG_TIME_TICK runs, since
        // updateServerTime formats with it.
        mTimeFormat = getString(R.string.server_time_format);
        // Removing any pending tick first keeps a single 10-second tick loop running. Each tick
        // reschedules itself in UiHandler.
        mUIHandler.removeMessages(MSG_TIME_TICK);
        mUIHandler.sendEmptyMessage(MSG_TIME_TICK);

        mFragmentDataController = new FragmentDataManager();
        mFragmentDataController.setCallback(this);
        PreLoadController.getInstance().init();
        PreLoadController.getInstance().setPageListener(this);
        initNetworkSameReceiver();
        // Paired with removeAccountObserver at the end of onDestroy, so the account center keeps
        // no reference to this activity.
        VideoAccountCenter.addAccountObserver(mUserInfoChangeListener);
        checkShowWeChatDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Images are resumed 150 ms after resume, the same RESUME_DELAY_TIME that onStop uses to
        // clear them.
        mUIHandler.sendEmptyMessageDelayed(MSG_FRAGMENT_RESUME_IMAGE, RESUME_DELAY_TIME);
        mWorkHandler.sendEmptyMessage(MSG_HANDLE_ON_RESUME);
        AppBindUtil.endSession();
        mUIHandler.sendEmptyMessage(MSG_REGIST_TOG);
        // Registering here and unregistering in onPause keeps the EventBus subscription balanced.
        // EventBus refuses to register a subscriber that is already registered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsStopped = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // A BACK press that handleBack consumes (returning focus to the tab bar, scrolling to the
        // top or switching to the default tab) never reaches the normal back handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && handleBack()){
            return true;
        }
        // While focus is on a tab and the current fragment has no data yet, DPAD_DOWN is consumed,
        // so focus cannot move into an empty page.
        if(event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) && (mMainWidget.findFocus() instanceof TabItemView) && !isCurrentFragmentHasData()){
            return true;
        }
        // When the page does have data, the same key lets focus move down, after the first visible
        // template gets the shadow-fix animation.
        if(event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) && (mMainWidget.findFocus() instanceof TabItemView) && (isCurrentFragmentHasData())){
            fixBottomViewShadow(getCurrentFragment().getFirsVisibleView());
        }

        //将事件分发至ScrollHandler
        mScrollModeController.onKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mUIHandler != null){
            // Images are cleared with a delay, matching the resume delay in onResume.
            mUIHandler.sendEmptyMessageDelayed(MSG_FRAGMENT_CLEAR_IMAGE, RESUME_DELAY_TIME);
        }
        MetroTaskManager taskManager = MetroTaskManager.getInstance();
        // Cancels the metro task that is still running, so it does no work while the screen is
        // hidden.
        if (taskManager.getActiveTask() != null) {
            taskManager.getActiveTask().cancel();
        }
        ImageLoaderManager.getInstance().pauseRequests(this);
        mIsStopped = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Despite its name, clearMemoryCache only pauses the image loader requests tied to this
        // activity.
        clearMemoryCache();
        StatisticEventBuilder.scheduleSave();
        MetroTaskManager.getInstance().release();
        if (mFragmentDataController != null) {
            mFragmentDataController.destroy();
        }
        mLogPresenter.release();
        mVipChargePresenter.release();
        mScrollModeController.release();
        // Pending messages and callbacks on both handlers are dropped before the worker thread
        // quits. This includes a WeChat check that has not run yet.
        mUIHandler.removeCallbacksAndMessages(null);
        mWorkHandler.removeCallbacksAndMessages(null);
        mWorkerThread.quit();
        PreLoadController.getInstance().release();

        // The backend process is killed when ExitCallback has set mKillBackendProcess or when the
        // second check on this line passes. A failure of the remote call is only printed.
        if(mKillBackendProcess || g.readInt("plugin_so_file_update", 0) == 1) {
            try {
                mBackendService.killProcess();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NetworkTrafficStatistic.stopAndUploadStatistic();
        super.onDestroy();
        // mBackPressed is set in onBackPressed. Only after a back exit does destruction also
        // prepare the launcher process to be killed.
        if (mBackPressed) {
            try {
                SystemUtil.prepareKillProcess(NewUiMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unregisterPackageReceiver();
        VideoAccountCenter.removeAccountObserver(mUserInfoChangeListener);
    }

    @Override
    public void onSelectListener(int position) {
        resetScaleView(mOldFocus);
        mMainWidget.scrollByPosition(position);
        mCurrentPosition = position;
        // With isVersionUpdated true, reaching position 3 shows the back-key guide. The flag is
        // cleared first, so a later visit to position 3 does not show it again.
        if (isVersionUpdated && position == 3) {
            isVersionUpdated = false;
            showGuideBackKeyTips();
        }
    }

    @Override
    public void onFragmentDataResponse(String tabname, String tabId, BaseModuleBean module) {
        Message message = mUIHandler.obtainMessage();
        message.what = MSG_FRAGMENT_RESPONSE;
        Bundle bundle = new Bundle();
        String name = tabname;
        bundle.putString(MODULE_TAB_NAME, name);
        bundle.putString(MODULE_TAB_ID, tabId);
        bundle.putParcelable(MODULE_KEY, module);
        message.setData(bundle);
        mUIHandler.sendMessage(message);
    }

    @Override
    public void onFragmentInsertTemplate(String tabname, String tabId, List<ModuleBean> moduleBeans) {
        if(mUIHandler == null){
            return;
        }
        Message message = mUIHandler.obtainMessage();
        message.what = MSG_FRAGMENT_TEMPLATE_INSERT;
        Bundle bundle = new Bundle();
        String name = tabname;
        bundle.putString(MODULE_TAB_NAME, name);
        bundle.putString(MODULE_TAB_ID, tabId);
        // The module list is stored under MODULE_KEY_POSITION. The INSERT case in UiHandler reads
        // it back from that same key.
        bundle.putParcelableArrayList(MODULE_KEY_POSITION, (ArrayList<ModuleBean>) moduleBeans);
        message.setData(bundle);
        mUIHandler.sendMessage(message);
    }

    private String getCurrentTabName(){
        if (mAdapter == null){
            return null;
        }
        return mAdapter.getTabName(getCurrentPosition());
    }

    @Override
    public void onFragmentRemoveTemplate(String tabName, String id, int position, int count) {
        if(mUIHandler == null){
            return;
        }
        Message message = mUIHandler.obtainMessage();
        message.what = MSG_FRAGMENT_TEMPLATE_REMOVE;
        Bundle bundle = new Bundle();
        String name = tabName;
        bundle.putString(MODULE_TAB_NAME, name);
        bundle.putString(MODULE_TAB_ID, id);
        bundle.putInt(MODULE_KEY_POSITION, position);
        bundle.putInt(MODULE_KEY_COUNT, count);
        message.setData(bundle);
        mUIHandler.sendMessage(message);
    }

    @Override
    public void onFragmentUpdateTemplate(String tabName, String id, int position) {
        if(mUIHandler == null){
            return;
        }
        Message message = mUIHandler.obtainMessage();
        message.what = MSG_FRAGMENT_TEMPLATE_UPDATE;
        Bundle bundle = new Bundle();
        String name = tabName;
        bundle.putString(MODULE_TAB_NAME, name);
        bundle.putString(MODULE_TAB_ID, id);
        bundle.putInt(MODULE_KEY_POSITION, position);
        message.setData(bundle);
        mUIHandler.sendMessage(message);
    }

    /**
     * Decides whether a new page list must replace the displayed tabs. For example, local [A,B]
     * and remote [A,B,C] differ in size, so the result is true; remote [A,X] against local [A,B]
     * fails equals at index 1, so it is also true. Identical lists return false and loadPages
     * keeps the current pages.
     */
    private boolean isDataChanged(List<TabBean> remoteData, List<TabBean> localData) {
        if(localData == null){
            // 本地没有记录数据，需要刷新
            return true;
        }
        if(remoteData.size() != localData.size()){
            // 数组长度不一致，需要刷新
            return true;
        }
        // 以所有属性都一致为前提，只要有一个属性不一致，就刷新
        int size = remoteData.size();
        for (int i = 0; i < size; i++) {
            TabBean remote = remoteData.get(i);
            TabBean local = localData.get(i);
            if(!remote.equals(local)){
                return true;
            }
        }
        return false;
    }

    /**
     * Index of the tab that back navigation returns to. It is -1 until a page list has loaded, and
     * both back handlers treat -1 as nothing to intercept.
     */
    private int mDefaultPageIndex = -1;

    private String getCurrentTabId(){
        if (mAdapter == null){
            return null;
        }
        return mAdapter.getTabId(getCurrentPosition());
    }

    private boolean isTabIdEquals(TabBean tabBean, String currentTabId){
        return tabBean != null && tabBean.getTabId() != null && tabBean.getTabId().equals(currentTabId);
    }

    /**
     * Searches the rows adapter in order for the tab whose id matches. Returns -1 for an empty id
     * or a missing tab, which setCurrentPage ignores.
     */
    private int getPositionByTabId(String tabId){
        if (StringUtil.isEmpty(tabId)){
            return -1;
        }
        if (mRowsAdapter != null){
            int size = mRowsAdapter.size();
            for (int i = 0; i < size; i++){
                if (isTabIdEquals((TabBean) mRowsAdapter.get(i), tabId)){
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void loadPages(ModuleResponse<PageData> module) {
        if (module != null && module.getData() != null){
            List<TabBean> tabBeanList = module.getData().getTabs();
            if (!isDataChanged(tabBeanList, mMainWidget.getData())) {
                Log.i("NewUiMainActivity", "no need to refresh page");
                return;
            }
            mDefaultPageIndex = -1;
            mFragmentDataController.clearState();
            mMainWidget.init();
            mRowsAdapter.clear();
            mMainWidget.setData(tabBeanList);
            int count = tabBeanList.size();
            // The last tab flagged as default wins. With defaults flagged at indexes 1 and 3,
            // mDefaultPageIndex ends as 3.
            for (int i = 0; i < count; i++){
                if (isDefaultPageIndex(tabBeanList.get(i))){
                    mDefaultPageIndex = i;
                }
            }
            // With no flagged tab, the first tab becomes the default and is marked with flag 1, so
            // later checks on TabBean see it as the default.
            if (mDefaultPageIndex == -1){
                mDefaultPageIndex = 0;
                if (tabBeanList.size() > 0){
                    tabBeanList.get(0).setDefaultFlag(1);
                }
            }
            mRowsAdapter.addAll(0, tabBeanList);
            mViewPager.setCurrentItem(0);
            mAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabBeanList, this);
            mViewPager.setAdapter(mAdapter);
            setDefaultPage(mDefaultPageIndex);
            // For index 0 the tab widget is told directly that tab 0 is selected, because the
            // pager was already reset to item 0 above.
            if (mDefaultPageIndex == 0){
                mMainWidget.onChildSelected(0);
            }
            // If the pager is already on the default page, its data is requested now. Otherwise
            // onPageScrollStateChanged requests it once the pager settles after the tab selection
            // moves it.
            if (mViewPager.getCurrentItem() == mDefaultPageIndex){
                requestCurrentFragmentData(false);
            }
        }else {
            Log.i("NewUiMainActivity", "main page data is null , check it");
        }
    }

    private int getCurrentPosition(){
        return (mViewPager == null)?-1:(mViewPager.getCurrentItem());
    }

    /**
     * Scrolls the old current fragment to the top and gives it focus, then selects the default tab
     * in the grid. Through onChildSelected, that selection moves the pager.
     */
    private void setDefaultPage(int position){
        if (position < 0){
            return;
        }
        handlerRecyclerViewScrollToTop(getCurrentFragment());
        resetFragmentItemFocus(getCurrentFragment());
        mMainWidget.resetLocation();
        mHorizontalGridView.setSelectedPosition(position);
    }

    public void resetFragmentItemFocus(NewUIFragment fragment){
        if (fragment == null){
            return;
        }
        fragment.requestFocus();
    }

    private void handlerRecyclerViewScrollToTop(final NewUIFragment fragment){
        if (fragment == null){
            return;
        }
        fragment.scrollToTop();
    }

    /**
     * The view that had focus before focus was pulled up to the tab bar or a module was launched.
     * onSelectListener scales it back to full size.
     */
    private View mOldFocus;

    /**
     * 指定页面的位置
     * @param index
     */
    public void setCurrentPage(int index) {
        if (index < 0) {
            return;
        }
        handlerRecyclerViewScrollToTop(getCurrentFragment());
        mMainWidget.resetLocation();
        int currentIndex = getCurrentPosition();
        mMainWidget.setTabItemToNormal(currentIndex);
        mHorizontalGridView.setSelectedPosition(index);
        mHorizontalGridView.requestFocus();
    }

    @Override
    protected void onUnbindBackendService() {
        try {
            mBackendService.onClientUnbind();
            mBackendService.releaseResources();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        unregisterCallback();
    }


    @Override
    protected void onBindBackendService() {
        try {
            // The superclass call comes first. registerCallback and the eye-protect query both use
            // mBackendService, which it sets up.
            super.onBindBackendService();
            registerCallback();
            // 初始化护眼状态
            boolean isEnableEyeProtect = mBackendService.isEyeProtectEnabled();
            // The initial eye-protect icon comes from the backend's current state, through the
            // same messages the eye-protect callback later sends.
            mUIHandler.sendEmptyMessage(isEnableEyeProtect ?
                    MSG_EYE_PROTECT_ENABLE : MSG_EYE_PROTECT_DISABLE);
            // Replaces the click listener set in initView. After binding, clicks on the
            // eye-protect bar go to EyeProtectClickListener and no longer reach this activity's
            // onClick.
            setEyeProtectBar();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EYE_PROTECT_ENABLE:
                    mProtectBar.setImageResource(R.drawable.eye_protect_on_unselected, R.drawable.eye_protect_on_selected);
                    // Eye-protect statistics are recorded only when the backend service is bound.
                    if(mBackendService != null) {
                        EyeProtectStatistics.statUserCount(mBackendService);
                        EyeProtectStatistics.statConfigTime(AlvilinApplication.getBackend());
                    }
                    Log.i(TAG, "MSG_EYE_PROTECT_ENABLE");
                    break;
                case MSG_EYE_PROTECT_DISABLE:
                    Log.i(TAG, "MSG_EYE_PROTECT_DISABLE");
                    mProtectBar.setImageResource(R.drawable.eye_protect_off_unselected, R.drawable.eye_protect_off_selected);
                    break;
                case MSG_TIME_TICK:
                    updateServerTime();
                    // Reschedules itself every 10 seconds (10 × 1000 ms), so the clock updates for
                    // as long as the activity's handler is alive.
                    sendEmptyMessageDelayed(MSG_TIME_TICK, DateUtils.SECOND_IN_MILLIS * 10);
                    break;
                case MSG_DISK_OUT_OF_SPACE:
                    showDiskOutOfSpaceTip();
                    break;
                case MSG_FRAGMENT_RESPONSE:
                    Bundle bundle = msg.getData();
                    String tabId = bundle.getString(MODULE_TAB_ID);
                    String tabName = bundle.getString(MODULE_TAB_NAME);
                    BaseModuleBean baseModuleBean = bundle.getParcelable(MODULE_KEY);
                    if (getCurrentFragment() != null){
                        // The listener is attached before onResponse, so the fragment can call
                        // back into this activity while it handles the data.
                        getCurrentFragment().setFragmentListener(NewUiMainActivity.this);
                    }
                    // When the fragment reports that it took the response, the data manager is
                    // told to refresh that tab by name and id.
                    if (getCurrentFragment() != null && getCurrentFragment().onResponse(tabName, tabId, baseModuleBean)) {
                        mFragmentDataController.refreshTab(tabName, tabId);
                    }
                    break;
                case MSG_FRAGMENT_TEMPLATE_UPDATE:
                    bundle = msg.getData();
                    tabId = bundle.getString(MODULE_TAB_ID);
                    tabName = bundle.getString(MODULE_TAB_NAME);
                    int posUpdate = bundle.getInt(MODULE_KEY_POSITION);
                    if (getCurrentFragment() != null){
                        getCurrentFragment().onUpdateTemplate(tabName, tabId, posUpdate);
                    }
                    break;
                case MSG_FRAGMENT_TEMPLATE_INSERT:
                    bundle = msg.getData();
                    tabId = bundle.getString(MODULE_TAB_ID);
                    tabName = bundle.getString(MODULE_TAB_NAME);
                    ArrayList<ModuleBean> list = bundle.getParcelableArrayList(MODULE_KEY_POSITION);
                    if (getCurrentFragment() != null){
                        getCurrentFragment().onInsertTemplate(tabName, tabId, list);
                    }
                    break;
                case MSG_FRAGMENT_TEMPLATE_REMOVE:
                    bundle = msg.getData();
                    tabId = bundle.getString(MODULE_TAB_ID);
                    tabName = bundle.getString(MODULE_TAB_NAME);
                    int position = bundle.getInt(MODULE_KEY_POSITION);
                    int count = bundle.getInt(MODULE_KEY_COUNT);
                    if (getCurrentFragment() != null){
                        getCurrentFragment().onRemoveTemplate(tabName, tabId, position, count);
                    }
                    break;
                case MSG_FRAGMENT_RESUME_IMAGE:
                    if (getCurrentFragment() != null){
                        getCurrentFragment().resumeImage();
                    }
                    break;
                case MSG_FRAGMENT_CLEAR_IMAGE:
                    if (getCurrentFragment() != null) {
                        getCurrentFragment().clearImage();
                    }
                    break;
                case MSG_FRAGMENT_RESUME_DATA:
                    if (getCurrentFragment() != null){
                        getCurrentFragment().setFragmentListener(NewUiMainActivity.this);
                        getCurrentFragment().resumeData();
                    }
                    break;
                case MSG_HIDE_GUIDE_VIEW:
                    if(mIvGuideBackKey != null) {
                        mIvGuideBackKey.setVisibility(View.GONE);
                    }
                    break;
                case MSG_REMOVE_APP_ITEM:
                    // The bound app's tile stays, as one not installed: its press downloads it again.
                    AppBindUtil.loadInstalledApps(NewUiMainActivity.this);
                    break;

            }
        }
    }

    @Override
    public void onFastScrollListener() {
        if (getCurrentFragment() != null) {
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
     * ui下的滚动监听委托
     * @param state
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // Data for the newly shown page is requested only when paging has fully stopped, not on
        // every intermediate frame.
        if (state == ViewPager.SCROLL_STATE_IDLE){
            requestCurrentFragmentData(false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (mMainWidget != null){
            mMainWidget.onChildSelected(position);
            if (mMainWidget.isInTouchMode() && !AccountUtil.isTvMode()){
                mHorizontalGridView.setSelectedPosition(position);
            }
        }
    }

    private class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_DISK_SPACE:
                    judgeDiskOutOfSpace();
                    break;
                case MSG_GC_IMAGE_LOADER:
                    ImageLoaderManager.getInstance().clearMemory();
                    break;
                case MSG_HANDLE_ON_RESUME:
                    // Each time the screen resumes, the home-page statistics are reset and the
                    // path statistics lose their entrance marker.
                    HomePageStatistics.getInstance().resetAll();
                    if(PathStatistics.getInstance() != null) {
                        PathStatistics.getInstance().clearEntrance();
                    }
                    break;
                default:
            }
        }
    }

    private void judgeDiskOutOfSpace() {
        if (FileUtil.isDiskOutOfSpace(this)) {
            mUIHandler.sendEmptyMessage(MSG_DISK_OUT_OF_SPACE);
        }
    }

    private static final int MSG_DISK_OUT_OF_SPACE = 201;

    /**
     * Shows a translucent dialog whose OK button dismisses it. The button gets focus so a remote
     * control can close the dialog right away.
     */
    private void showDiskOutOfSpaceTip() {
        Dialog dialog = new Dialog(this, R.style.TranslucentNoTitle);
        dialog.setContentView(R.layout.out_of_space_warning);
        dialog.show();
        Button btn = (Button) dialog.findViewById(R.id.btn_ok);
        btn.setOnClickListener(new DialogDismissListener(this, dialog));
        btn.requestFocus();
    }

    // 护眼模式图标点击事件
    private void setEyeProtectBar() {
        mProtectBar.setOnClickListener(new EyeProtectClickListener(this));
    }

    /**
     * 服务端回调
     *
     */
    public class BackendCallback extends OnBindAppCallback.Stub{

        private WeakReference<NewUiMainActivity> activityRef;

        public BackendCallback(NewUiMainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onBindApp(AppItemInfo appItemInfo) throws RemoteException {
            NewUiMainActivity activity = activityRef.get();
            if(activity != null && appItemInfo != null && appItemInfo.isValid()) {
                Log.d(TAG, "bind app : " + appItemInfo);

                //刷新我的应用我的收藏列表
                AssortUnbindEvent assortUnbindEvent = new AssortUnbindEvent();
                assortUnbindEvent.setAppItem(appItemInfo);
                assortUnbindEvent.setType(1);
                onUpdateLocalAppViewEvent(assortUnbindEvent);

                // 汇报绑定结果
                AppBindUtil.reportBind(appItemInfo.title, appItemInfo.packageName,0,0);
                // An app that has not been downloaded yet is handed to AppLaunchRunnable on the
                // main thread through runOnUiThread.
                if(!appItemInfo.downloaded) {
                    activity.runOnUiThread(new AppLaunchRunnable(this, activity, appItemInfo));
                }
                return true;
            } else {
                Log.d(TAG, "not valid app info");
                return false;
            }
        }
    }

    /**
     * Static, with only a weak reference to the activity, so the backend holding this stub does
     * not keep the activity alive. It only sets the flag that onDestroy reads.
     */
    private static class ExitCallback extends ProcessExitCallback.ProcessExitCallbackStub {

        private WeakReference<NewUiMainActivity> activityRef;

        public ExitCallback(NewUiMainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onProcessExit() throws RemoteException {
            NewUiMainActivity activity = activityRef.get();
            if(activity != null) {
                activity.mKillBackendProcess = true;
            }
        }
    }

    private ProcessExitCallback.ProcessExitCallbackStub mProcessExitCallback = new ExitCallback(this);

    private void registerCallback() {
        // Nothing is registered once the activity is flagged as destroyed.
        if(mActivityDestroyFlag) {
            return ;
        }
        if(mBackendService != null) {
            try {
                LogUtil.v(TAG, "register metro callback");
                Intent intent = getIntent();
                //APP_START为false时，不需要重复执行全局初始化
                if(intent != null && !intent.getBooleanExtra("intent.extra.APP_START", true)) {

                } else {
                    //启动频道数据更新
                    TvChannelUpdater.startUpdate(this);

                    mBackendService.initGlobal();
                }
                mBackendService.registerBindAppCallback(mOnBindCallback);
                mBackendService.registerEyeProtectCallback(mEyeProtectCallback);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // 流量统计，绑定服务端
            NetworkTrafficStatistic.registerService(mBackendService);
        }
    }

    private void unregisterCallback() {
        if(mBackendService != null) {
            try {
                LogUtil.v(TAG, "unregister metro callback");
                mBackendService.unregisterBindAppCallback(mOnBindCallback);
                mBackendService.unregisterEyeProtectCallback(mEyeProtectCallback);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // 流量统计，解除绑定服务端
            NetworkTrafficStatistic.registerService(null);
        }
    }

    /**
     * 后台线程回调监听
     */
    com.alvilin.backend.EyeProtectCallback.Stub mEyeProtectCallback = new EyeProtectCallback(this);

    /**
     * 护眼状态变更回调
     */
    static class EyeProtectCallback extends com.alvilin.backend.EyeProtectCallback.Stub{

        private WeakReference<NewUiMainActivity> activityRef;

        public EyeProtectCallback(NewUiMainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTimedChange(int i, long l) throws RemoteException {

        }

        @Override
        public void onTimedReset(int i, long l) throws RemoteException {

        }

        @Override
        public void onStart2() throws RemoteException {
            NewUiMainActivity activity = activityRef.get();
            if(activity != null) {
                activity.mUIHandler.sendEmptyMessage(MSG_EYE_PROTECT_ENABLE);
            }
        }

        @Override
        public void onDisable() throws RemoteException {
            NewUiMainActivity activity = activityRef.get();
            if(activity != null) {
                activity.mUIHandler.sendEmptyMessage(MSG_EYE_PROTECT_DISABLE);
            }

        }

        @Override
        public void onEnable() throws RemoteException {

        }

        @Override
        public void onStateChanged(boolean ev, String extra) throws RemoteException {

        }

        @Override
        public void onExit() throws RemoteException {

        }
    }

    @Override
    public void onClick(View v) {
        // A missing or empty tab name is replaced with the home-page name, so every presenter and
        // the customer-service screen get a non-empty tab name.
        String name = getCurrentTabName();
        if (StringUtil.isEmpty(name)){
            name = "主页";
        }
        switch (v.getId()){
            case R.id.search_bar:
                mSearchPresenter.onSearchClick(name);
                break;
            case R.id.login_bar:
                mLogPresenter.onAccountClick(name);
                break;
            case R.id.eye_protect_bar:
                // If the service is unbound or the call throws, enable stays false and the enable
                // screen opens.
                boolean enable = false;
                try {
                    if (mBackendService != null) {
                        enable = mBackendService.isEyeProtectEnabled();
                        EyeProtectStatistics.statClickTimes(mBackendService);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (enable) {
                    showEyeProtectDisableUI();
                } else {
                    showEyeProtectEnableUI();
                }
                break;
            case R.id.vip_charge_bar:
                mVipChargePresenter.onVipChargeClick(name);
                break;
            case R.id.customer_service_stub:
                // VIP accounts open the WeChat screen. Other accounts open customer service, with
                // the current tab name in the TabName extra.
                if(VideoAccountCenter.isVipAccount2()) {
                    startActivity(new Intent(this, WeChatActivity.class));
                } else {
                    Intent intent = new Intent(this, CustomerServiceActivity.class);
                    intent.putExtra("TabName", name);
                    startActivity(intent);
                }
                break;
            default:
        }
    }

    final void showEyeProtectEnableUI() {
        startActivity(new Intent(this, EyeProtectEnableActivity.class));
    }

    final void showEyeProtectDisableUI() {
        // The disable screen gets a web URL looked up from the URL parameters under
        // "eye_protect_lock" and a loading text to show.
        String url = UrlParamsModel.getHttpUrl("eye_protect_lock");
        Intent intent = new Intent(this, EyeProtectDisableActivity.class);
        intent.putExtra("intent.extra.web_url", url);
        intent.putExtra("intent.extra.loading_text", getString(R.string.accessing_eye_protect_qrcode));
        startActivity(intent);
    }

    private void updateServerTime() {
        try {
            // On the first call the calendar holds device time. From the second call on it holds
            // TimeService time, so the first display can differ from later ones.
            if (mCalendar == null) {
                mCalendar = Calendar.getInstance();
            } else {
                mCalendar.setTimeInMillis(TimeService.getTime());
            }
            mTvServerTime.setText(DateFormat.format(mTimeFormat, mCalendar));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void inflateCustomerServiceView() {
        try {
            // Called at most once from initView, when the online parameter equals 1. Any failure
            // is printed and mCustomerServiceBar stays null, which makes initVipView return early.
            mCustomerServiceBar = (TopBarItem) mVSCustomer.inflate();
            mCustomerServiceBar.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 控件初始化
     */
    private void initView(){
        mMainWidget = (MainWidget) findViewById(R.id.main);
        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        mHorizontalGridView = (HorizontalGridView) findViewById(R.id.topTab);
        mProtectBar = (TopBarItem) findViewById(R.id.eye_protect_bar);
        mSearchBar = (TopBarItem) findViewById(R.id.search_bar);
        mLoginBar = (TopBarItem) findViewById(R.id.login_bar);
        mVipChargeBar = (TopBarItem) findViewById(R.id.vip_charge_bar);
        mVSCustomer = (ViewStub)findViewById(R.id.customer_service_stub);
        mIvWifiState = (ImageView) findViewById(R.id.wifi_state);
        mTvServerTime = (TextView)findViewById(R.id.server_time);

        mLogPresenter = new TopBarPresenter(mLoginBar, this);
        mSearchPresenter = new SearchController(this);
        mVipChargePresenter = new VipChargePresenter(mVipChargeBar, this);

        ModulePresenterSelector moduleFactory = new ModulePresenterSelector(this);
        // The presenter selector decides how each TabBean in the rows adapter is drawn. The bridge
        // adapter connects that to the HorizontalGridView.
        mRowsAdapter = new ArrayObjectAdapter(moduleFactory);
        ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter(mRowsAdapter, null);

        // Keeps one page on each side of the current page alive in the pager.
        mViewPager.setOffscreenPageLimit(1);
        mHorizontalGridView.setAdapter(bridgeAdapter);
        mHorizontalGridView.setHorizontalMargin(getResources().getDimensionPixelSize(
                R.dimen.tab_horizontal_margin));
        // setPruneChild(false) keeps every tab view attached. handTVBack needs the current tab's
        // view from findViewByPosition; a missing view makes it return false.
        mHorizontalGridView.setPruneChild(false);
        // 设置搜索
        mSearchBar.setOnClickListener(this);
        // 设置登陆点击
        mLoginBar.setOnClickListener(this);
        // 护眼模式点击
        mProtectBar.setOnClickListener(this);
        // vip收费
        mVipChargeBar.setOnClickListener(this);
        // 切换页卡的主动监听器
        mViewPager.setOnPageChangeListener(this);
        // Tab栏子项选择的监听器
        mHorizontalGridView.setOnChildSelectedListener(this);

        // 设置客服
        if (OnlineParamsLoader.getInt("show_customer_service") == 1) {
            inflateCustomerServiceView();
        }

        // The eye-protect bar is hidden in touch mode or when eye protection is turned off in its
        // configs, and shown otherwise.
        boolean eye_protect = mMainWidget.isInTouchMode() || !EyeProtectConfigs.isEyeProtectEnabled();
        if(eye_protect){
            mProtectBar.setVisibility(View.GONE);
        }else {
            mProtectBar.setVisibility(View.VISIBLE);
        }
        initVipView(STATE_DEFAULT);
    }

    /**
     * CPU preset 1 gets a 600 ms scroll interval. Preset 2 and every other value get 300 ms.
     */
    private void initCPUSetting(int index){
        if (index == 2){
            mScrollModeController.setScrollInterval(300);
        }else if (index == 1){
            mScrollModeController.setScrollInterval(600);
        }else {
            mScrollModeController.setScrollInterval(300);
        }
    }

    private static final int STATE_DEFAULT = 0;
    private static final int STATE_LOGIN = 1;
    private static final int STATE_LOGOUT = 2;
    private static final int MSG_FRAGMENT_RESPONSE = 601;
    private static final int MSG_FRAGMENT_TEMPLATE_UPDATE = 602;
    private static final int MSG_FRAGMENT_TEMPLATE_INSERT = 603;
    private static final int MSG_FRAGMENT_TEMPLATE_REMOVE = 604;
    private static final int MSG_FRAGMENT_RESUME_DATA = 606;
    private static final int MSG_FRAGMENT_CLEAR_IMAGE = 607;
    private static final int MSG_FRAGMENT_RESUME_IMAGE = 608;
    private static final int MSG_HIDE_GUIDE_VIEW = 609;
    /**
     * Delay in ms shared by image resume, image clear and data resume, so these steps are spaced
     * the same way.
     */
    private static final int RESUME_DELAY_TIME = 150;

    /**
     * Any pending resume-data message is removed first, so at most one is queued. A tab without
     * data gets a fresh request after pending calls are cancelled. A tab with data is redisplayed
     * after 150 ms and refreshed, and forced is passed on.
     */
    private void requestCurrentFragmentData(boolean forced){
        if (mUIHandler != null){
            // 先移除启动加载的
            mUIHandler.removeMessages(MSG_FRAGMENT_RESUME_DATA);
        }
        String name = getCurrentTabName();
        String id = getCurrentTabId();
        // 通知管理类切换Tab
        mFragmentDataController.switchTab(name, id);
        if (!isCurrentFragmentHasData()){
            // 没有数据，主动发起请求
            mFragmentDataController.cancelPendingCalls();
            mFragmentDataController.requestData(name, id);
        }else {
            // 有数据了，重新取出数据展现
            if (mUIHandler != null) {
                mUIHandler.sendEmptyMessageDelayed(MSG_FRAGMENT_RESUME_DATA, RESUME_DELAY_TIME);
            }
            mFragmentDataController.refreshTabAndReset(name, id, forced);
        }
    }

    /**
     * Looks up the fragment whose tag equals the current tab id. It returns null before any pages
     * load or when no fragment was added under that tag.
     */
    private NewUIFragment getCurrentFragment() {
        if (getCurrentTabId() == null){
            return null;
        }
        return (NewUIFragment) getSupportFragmentManager().findFragmentByTag(
                getCurrentTabId());
    }

    private boolean isCurrentFragmentHasData(){
        if (getCurrentFragment() != null){
            return getCurrentFragment().hasData();
        }
        return false;
    }

    /**
     * Inflates the guide image on its first use and hides it again 5000 ms later through
     * MSG_HIDE_GUIDE_VIEW. Errors are only printed.
     */
    private void showGuideBackKeyTips() {
        try {
            if(mVSGuideBackKey == null) {
                mVSGuideBackKey = (ViewStub) findViewById(R.id.guide_back_key_stub);
            }
            if(mIvGuideBackKey == null) {
                mIvGuideBackKey = (ImageView) mVSGuideBackKey.inflate();
            }
            if (mUIHandler != null){
                mUIHandler.sendEmptyMessageDelayed(MSG_HIDE_GUIDE_VIEW, 5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理返回键事件
     * @return true表示拦截返回键
     */
    private boolean handleBack(){
        // A default index past the end of the current page list falls back to 0. With 4 pages and
        // a stored default of 5, back targets page 0.
        if (mAdapter != null && mDefaultPageIndex >= mAdapter.getCount()){
            mDefaultPageIndex = 0;
        }
        if(mMainWidget.isInTouchMode() && !AccountUtil.isTvMode()) {
            return handleMobileBack(mDefaultPageIndex);
        } else {
            return handTVBack(mDefaultPageIndex);
        }
    }

    /**
     * Off the default page, back switches to the default tab if the page is already at its top, or
     * scrolls the page to the top first. On the default page it scrolls up, or returns false at
     * the top so the activity's own back runs. Both branches call the fragment directly, so a null
     * current fragment throws.
     */
    private boolean handleMobileBack(int defaultPageIndex){
        if(defaultPageIndex >= 0) {
            int currentIndex = getCurrentPosition();
            // 获取当前页面
            if(currentIndex != defaultPageIndex) {
                // 当前页面不是默认页面
                if(getCurrentFragment().isLocalTop()) {
                    mMainWidget.setTabItemToNormal(currentIndex);
                    mHorizontalGridView.setSelectedPosition(defaultPageIndex);
                } else {
                    handlerRecyclerViewScrollToTop(getCurrentFragment());
                }
                return true;
            } else {
                if(getCurrentFragment().isLocalTop()) {
                    // 当前页面是默认页面
                    return false;
                } else {
                    handlerRecyclerViewScrollToTop(getCurrentFragment());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Brings focus to the current tab first, scrolling its page to the top and saving the old
     * focus. With focus already on the tab and a non-default page, it selects the default tab.
     * Only with focus on the default tab does it return false.
     */
    public boolean handTVBack(int index){
        if (index < 0){
            return false;
        }
        //获取当前页面
        int currentIndex = getCurrentPosition();
        // A null view, when the tab layout has no view for the current position, leaves the key to
        // the normal handling.
        View view = mHorizontalGridView.getLayoutManager().findViewByPosition(currentIndex);
        if (view == null){
            return false;
        }
        if (currentIndex != index){
            if (mMainWidget.findFocus() == view){
                mMainWidget.setTabItemToNormal(currentIndex);
                mHorizontalGridView.setSelectedPosition(index);
            }else {
                mOldFocus = mMainWidget.findFocus();
                handlerRecyclerViewScrollToTop(getCurrentFragment());
                mMainWidget.resetLocation();
                view.requestFocus();
            }
            return true;
        }
        if (mMainWidget.findFocus() != view){
            mOldFocus = mMainWidget.findFocus();
            handlerRecyclerViewScrollToTop(getCurrentFragment());
            mMainWidget.resetLocation();
            view.requestFocus();
            return true;
        }
        return false;
    }

    private boolean isDefaultPageIndex(TabBean tabBean){
        return tabBean != null && tabBean.getDefaultFlag() == 1;
    }

    private void fixBottomViewShadow(View view){
        // Animates only template views, and only when the g.isApi17OrLower() check passes.
        if (g.isApi17OrLower()){
            try {
                if (view instanceof TemplateBaseParent){
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.horizon_to_vertical_local));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mBackPressed = true;
    }

    private void clearMemoryCache(){
        ImageLoaderManager.getInstance().pauseRequests(this);
    }

    public static boolean isOnCreateFinished() {
        return sOnCreateFinished;
    }

    @Override
    public void onNetWorkChange(boolean networkConnected){
        // Before initView runs the icon does not exist yet, so the update is skipped.
        if (mIvWifiState == null){
            return;
        }
        // Image levels: 1 for ethernet, 2 for any other connected network, 3 for no network.
        if (networkConnected){
            if (com.alvilin.base.util.SystemUtil.getNetworkType(this) == ConnectivityManager.TYPE_ETHERNET){
                mIvWifiState.setImageLevel(1);
            }else {
                mIvWifiState.setImageLevel(2);
            }
        }else {
            // 无网络
            mIvWifiState.setImageLevel(3);
        }
    }

    @Override
    public void onNetWorkChangeListener(boolean networkConnected) {
        onNetWorkChange(networkConnected);
        // After reconnecting, the current tab's data is force-refreshed, but only when preloading
        // is disabled.
        if (networkConnected && !PreLoadController.getInstance().getEnabled()){
            requestCurrentFragmentData(true);
        }
    }

    private void initNetworkSameReceiver() {
        // Listens for the app's own network-change broadcast through NetworkChangeReceiver.
        IntentFilter filter = new IntentFilter("alvilin.intent.action.NETWORK_CHANGE_SAME");
        mNetworkStateSameReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkStateSameReceiver, filter);
    }

    @Override
    public void onChildSelected(ViewGroup parent, View child, int position, long id) {
        if (mViewPager != null){
            mViewPager.setCurrentItem(position, true);
        }
    }

    private void resetScaleView(View view){
        if (view != null){
            view.animate().scaleX(1f).scaleY(1f).start();
        }
    }

    private PackageChangeReceiver mPackageReceiver;

    /**
     * The package scheme in the filter is required. Package broadcasts carry a package: URI, and
     * without a data scheme they would not match this filter.
     */
    private void registerPackageReceiver() {
        mPackageReceiver = new PackageChangeReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        registerReceiver(mPackageReceiver, intentFilter);
    }

    private void unregisterPackageReceiver() {
        if(mPackageReceiver != null) {
            unregisterReceiver(mPackageReceiver);
        }
    }

    /**
     * Reloads the installed-app list when a package is added or replaced. The reload for a removal
     * waits 2000 ms, so when the same package is installed again within that window, as during an
     * update, the pending removal is dropped.
     */
    class PackageChangeReceiver extends BroadcastReceiver {

        String lastPackageName;

        /**
         * Splits a URI such as "package:com.example.app" on ":" and returns the second part. Empty
         * input, or a string that does not split into exactly two parts, gives null.
         */
        private String extractPackageName(String data) {
            if (StringUtil.isEmpty(data)) {
                return null;
            }
            String[] split = data.split(":");
            if (split.length == 2) {
                return split[1];
            }
            return null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    Log.d(TAG, "PackageBroadcastReceiver action : " + intent.getAction());
                    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                        String packageName = extractPackageName(intent.getDataString());
                        if (StringUtil.isNotEmpty(packageName)) {
                            // The removal reload queued for this package is cancelled, because the
                            // add or replace reloads the app list right away.
                            if (packageName.equals(lastPackageName)) {
                                if (mUIHandler != null) {
                                    mUIHandler.removeMessages(MSG_REMOVE_APP_ITEM);
                                }
                            }
                            // 重新加载applist
                            AppBindUtil.loadInstalledApps(NewUiMainActivity.this);
                            AppBindUtil.notifyBindListener(packageName);
                        }
                        Log.d(TAG, "install app --------------- " + packageName);
                    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {//app被卸载
                        String packageName = extractPackageName(intent.getDataString());
                        if (StringUtil.isNotEmpty(packageName) &&
                                mUIHandler != null) {
                            // The package name is remembered, so a later add or replace of the
                            // same name can cancel the delayed reload.
                            lastPackageName = packageName;
                            Message message = mUIHandler.obtainMessage(MSG_REMOVE_APP_ITEM, packageName);
                            mUIHandler.sendMessageDelayed(message, 2000);
                        }
                        Log.d(TAG, "uninstall app ---------------" + packageName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 更新我的应用我的收藏区域appItem
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateLocalAppViewEvent(AssortUnbindEvent appItemEvent){
        AppItemInfo appItem = appItemEvent.getAppItem();
        mFragmentDataController.postAppInfo(appItemEvent.getType(), appItem);
    }

    // metro页面刷新接口
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventAsync(MetroEvent event) {
        try {
            switch (event.getType()) {
                case 0:
                    ModuleDetailBean detailBean = event.getDetailBean();
                    // 页面滚动位置，先厘清当前的焦点View
                    mOldFocus = mMainWidget.findFocus();
                    setCurrentPage(getPositionByTabId(ModuleLauncher.getInstance().launchTabForModule(this, detailBean)));
                    //homepage点击统计
                    if (detailBean != null) {
                        // The headline comes from the item at mCurrentPosition, the last position
                        // a fragment reported through onSelectListener.
                        String headline = mFragmentDataController.getItemHeadline(getCurrentTabId(), mCurrentPosition);
                        String tabName = getCurrentTabName();
                        HomePageStatistics.getInstance().onClick(tabName, headline, detailBean.getTitle(), detailBean.getPosX(), detailBean.getPosY(), detailBean.getAction());
                    }
                    break;
                case 1:
                    if (mMainWidget != null) {
                        if (mMainWidget.isInTouchMode()){
                            if (mViewPager != null && mRowsAdapter != null){
                                int index = mRowsAdapter.indexOf(event.getTab());
                                mViewPager.setCurrentItem(index);
                            }
                        }else if (!ModuleLauncher.getInstance().launchTab(this, event.getTab())) {
                            mMainWidget.resetLocation();
                            resetFragmentItemFocus(getCurrentFragment());
                            fixBottomViewShadow(getCurrentFragment().getFirsVisibleView());
                        }
                    }
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initIntentData() {
        Intent intent = getIntent();
        if(intent != null) {
            // The flag defaults to false, so the back-key guide shows only when the launch intent
            // asks for it.
            isVersionUpdated = intent.getBooleanExtra("intent.extra.version_updated", false);
        }
    }

    private boolean isAcceptPrivacy(){
        Intent intent = getIntent();
        return intent != null ? intent.getBooleanExtra("intent.extra.accept_privacy", false) : false;
    }

    private void showPrivacyDialog(){
        // The dialog is created once and reused. show is skipped while it is already visible, so
        // repeated calls do not stack dialogs.
        if (mPrivacyDialog == null){
            mPrivacyDialog = new PrivacyDialog(this, new PrivacyDialogListener(this));
        }
        if (!mPrivacyDialog.isShowing()){
            mPrivacyDialog.show();
        }
    }

    private static final int MSG_REGIST_TOG = 16;
    private static final int FORCE_REFRESH_DELAY = OnlineParamsLoader.getInt("metro_force_refresh_interval", 300000);
    private static final int MSG_CHECK_DISK_SPACE = 200;
    private UserInfoChangeListener mUserInfoChangeListener = new AccountCallback(this);

    /**
     * Does nothing unless the customer-service bar was inflated. VIP styling is used only for a
     * VIP account in a state other than STATE_LOGOUT, so logging out always restores the normal
     * look.
     */
    final void initVipView(int state){
        if (mCustomerServiceBar == null){
            return;
        }
        if(VideoAccountCenter.isVipAccount2() && state != STATE_LOGOUT) {
            mCustomerServiceBar.setImageResource(R.drawable.customer_service_vip_normal, R.drawable.customer_service_vip_focus);
            mCustomerServiceBar.setBackgroundRes(new int[]{
                    getResources().getColor(R.color.top_bar_bg_normal),
                    getResources().getColor(R.color.top_bar_bg_normal)
            }, new int[]{
                    getResources().getColor(R.color.top_bar_vip_bg_focus_start),
                    getResources().getColor(R.color.top_bar_vip_bg_focus_end)
            });
            mCustomerServiceBar.setTextColor(new int[]{
                    getResources().getColor(R.color.top_bar_text_default),
                    getResources().getColor(R.color.top_bar_text_default),
            }, new int[]{
                    getResources().getColor(R.color.top_bar_vip_text_focus),
                    getResources().getColor(R.color.top_bar_vip_text_focus),
            });
            mCustomerServiceBar.setText(getString(R.string.customer_service_vip));
            mCustomerServiceBar.setTextColor(new int[]{
                    getResources().getColor(R.color.top_bar_text_unfocus),
                    getResources().getColor(R.color.top_bar_text_unfocus),
            }, new int[]{
                    getResources().getColor(R.color.top_bar_vip_text_focus),
                    getResources().getColor(R.color.top_bar_vip_text_focus),
            });
        } else {
            mCustomerServiceBar.setImageResource(R.drawable.customer_service_normal, R.drawable.customer_service_focus);
            mCustomerServiceBar.setBackgroundRes(new int[]{
                    getResources().getColor(R.color.top_bar_bg_normal),
                    getResources().getColor(R.color.top_bar_bg_normal)
            }, new int[]{
                    getResources().getColor(R.color.top_bar_bg_focus_start),
                    getResources().getColor(R.color.top_bar_bg_focus_end)
            });
            mCustomerServiceBar.setTextColor(new int[]{
                    getResources().getColor(R.color.top_bar_text_default),
                    getResources().getColor(R.color.top_bar_text_default),
            }, null);
            mCustomerServiceBar.setText(getString(R.string.customer_service));
            mCustomerServiceBar.setTextColor(new int[]{
                    getResources().getColor(R.color.top_bar_text_unfocus),
                    getResources().getColor(R.color.top_bar_text_unfocus),
            }, new int[]{
                    getResources().getColor(R.color.top_bar_text_focused_color),
                    getResources().getColor(R.color.top_bar_text_focused_color)
            });
        }
    }

    private void checkShowWeChatDialog() {
        // The check runs 1500 ms after creation. onDestroy clears the UI handler, so the check is
        // dropped if the activity is destroyed before it runs.
        mUIHandler.postDelayed(new WeChatCheckRunnable(this), 1500);
    }
}
