/*
 * Runs the launcher home screen: a ViewPager of metro pages with a tab strip, plus an
 * eye-protection bar and a BlockChainIntegralBar score display. LauncherManager drives page
 * changes through the MetroCallback methods, and the push manager delivers layout updates through
 * onGTMessageReceived. Backend binder callbacks, package broadcasts and push messages become
 * Messages. The UI handler applies those Messages on the main thread, and a worker HandlerThread
 * resets statistics and checks disk space. Page views live in two lists kept index-aligned with
 * the tabs and the pager adapter: mPageViews belongs to this instance and PAGE_VIEWS is static.
 * Both handlers are built in onCreate, so every later callback depends on onCreate having run.
 */
package com.alvilin.launcher;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.l.q;
import com.networkbench.agent.impl.l.r;
import com.alvilin.analytics.EventTracker;
import com.alvilin.backend.IEyeProtectCallback;
import com.alvilin.backend.OnBindAppCallback;
import com.alvilin.backend.IProcessExitCallback;
import com.alvilin.backend.channeldb.TvChannelUpdater;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.GTPush.GTPushManager;
import com.alvilin.common.GTPush.entity.MainUpdateData;
import com.alvilin.common.GTPush.model.PushEnvelope;
import com.alvilin.common.activity.EntranceActivity;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.common.imageloader.ImageLoadOptions;
import com.alvilin.common.imageloader.ImageLoader;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.datacenter.statistic.NetworkTrafficStatistic;
import com.alvilin.datacenter.statistic.custom.EyeProtectStatistics;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.eyeprotect.EyeProtectDisableActivity;
import com.alvilin.eyeprotect.EyeProtectEnableActivity;
import com.alvilin.launcher.manager.LauncherManager;
import com.alvilin.launcher.model.ItemIntentInfo;
import com.alvilin.launcher.model.ItemKey;
import com.alvilin.launcher.model.PageInfo;
import com.alvilin.launcher.model.PageItem;
import com.alvilin.launcher.metro2.PrefsUtil;
import com.alvilin.launcher.util.LocalAppManager;
import com.alvilin.launcher.widget.EyeProtectBar;
import com.alvilin.launcher.widget.IPageView;
import com.alvilin.launcher.widget.ItemView;
import com.alvilin.launcher.widget.MetroCallback;
import com.alvilin.launcher.widget.MetroPagerAdapter;
import com.alvilin.launcher.widget.PageLayout;
import com.alvilin.launcher.widget.MetroPageView;
import com.alvilin.launcher.widget.TabLayout;
import com.alvilin.launcher.widget.TimeDateView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.reminder.ReminderManager;
import com.alvilin.media.tencent.TencentMedia;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.startup.StartupManager;
import com.alvilin.tog.bean.TogDataBean;
import com.alvilin.tog.model.ApiResponse;
import com.alvilin.tog.utils.TogRegisterHelper;
import com.alvilin.tog.widget.BlockChainIntegralBar;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class MainActivity extends EntranceActivity implements GTPushManager.MessageListener, MetroCallback {

    private static final String TAG = "MainActivity";
    /**
     * UI handler codes. They share one numbering with the worker codes, and each handler ignores
     * codes it does not handle.
     */
    private static final int MSG_ADD_PAGES = 1;
    private static final int MSG_ADD_PAGE = 2;
    private static final int MSG_RECOVER_PAGES = 3;
    private static final int MSG_REPLACE_PAGE = 4;
    private static final int MSG_REMOVE_PAGE = 5;
    private static final int MSG_EYE_PROTECT_ENABLE = 6;
    private static final int MSG_EYE_PROTECT_DISABLE = 7;
    private static final int MSG_FORCE_REFRESH = 8;
    private static final int MSG_HANDLE_ON_RESUME = 9;
    private static final int MSG_SET_BACKGROUND = 10;
    private static final int MSG_FORCE_REFRESH_PAGE = 11;
    private static final int MSG_REMOVE_APP_ITEM = 12;
    private static final int MSG_GC_IMAGE_LOADER = 13;
    private static final int MSG_UPDATE_MAIN_LAYOUT = 14;

    private static final int MSG_GT_RECEIVEMSG = 15;
    ///< 注册Tog.
    private static final int MSG_REGIST_TOG = 16;
    ///< 注册Tog失败.
    private static final int MSG_REGIST_TOG_FAIL = 17;
    ///< 刷新Tog积分失败.
    private static final int MSG_REFRESH_TOG_FAIL = 18;
    ///< 刷新Tog积分成功.
    private static final int MSG_REFRESH_TOG_SCORE = 19;

    /**
     * Worker codes: the worker thread runs the disk check and reports a full disk back to the UI
     * handler with the second code.
     */
    private static final int MSG_CHECK_DISK_SPACE = 200;
    private static final int MSG_DISK_OUT_OF_SPACE = 201;

    /**
     * Idle time before the current page is refreshed, read once when the class loads. It defaults
     * to 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private static final int FORCE_REFRESH_DELAY = OnlineParamsLoader.getInt("metro_force_refresh_interval", 5 * 60 * 1000);

    /**
     * Runs on the main looper. Page, dialog, eye-protect and Tog messages go here.
     */
    private Handler mUIHandler;
    /**
     * Runs on mWorkerThread's looper for statistics resets and disk checks that should not block
     * the UI.
     */
    private Handler mWorkHandler;

    private ImageView mBgView;
    private EyeProtectBar mEyeProtectBar;
    private BlockChainIntegralBar mBlockChainIntegralBar;

    private ViewPager mViewPager;

    /**
     * Started in onCreate before its looper is read, and quit in onDestroy after both handlers are
     * emptied.
     */
    private HandlerThread mWorkerThread = new HandlerThread("MetroWorkerThread");
    private LauncherManager mMetroController;
    /**
     * Set by ProcessExitCallback. When true, onDestroy asks the backend to kill its process.
     */
    private boolean mKillBackendProcess;
    /**
     * Each of these binder stubs holds this activity only through a WeakReference. Because of
     * that, a callback arriving after the activity is collected does nothing.
     */
    com.alvilin.backend.EyeProtectCallback.Stub mEyeProtectCallback = new EyeProtectCallback(this);
    private IProcessExitCallback.Stub mProcessExitCallback = new ProcessExitCallback(this);
    private OnBindAppCallback mOnBindCallback = new AppBindCallback(this);

    private PackageReceiver mPackageReceiver;

    /**
     * Page views of this instance, in tab order. An index here matches the tab index and the
     * adapter position.
     */
    private List<IPageView> mPageViews = new ArrayList<IPageView>();

    /**
     * Set once back is pressed. onDestroy then prepares to kill the app process.
     */
    private boolean mBackPressed;

    private MetroPagerAdapter mMetroAdapter;

    private TabLayout mTabLayout;

    /**
     * Tracks whether the activity is stopped. While it is set, handleReplacePage refreshes the
     * current page at once instead of scheduling a delayed refresh.
     */
    private boolean mIsStopped;

    /**
     * Static mirror of mPageViews with the same order. handleRecoverPages rebuilds the pager from
     * it.
     */
    private static final List<IPageView> PAGE_VIEWS = new ArrayList<IPageView>();

    /**
     * Becomes true at the end of the first onCreate and is never set back to false.
     */
    private static boolean sOnCreateFinished = false;

    @SuppressWarnings("unused")
    public r _nbs_trace;

    /**
     * Lets other code check whether the home screen has finished its first onCreate.
     */
    public static boolean isOnCreateFinished() {
        return sOnCreateFinished;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        q.a(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.metro_main);
        // The controller is cleaned before setCallback. Page callbacks can only reach this
        // activity once the pager, adapter and tabs exist.
        mMetroController = LauncherManager.getInstance();
        mMetroController.init();
        LocalAppManager.init(this);
        LocalAppManager.refreshApps();
        mUIHandler = new UIHandler();
        // The thread must be started before getLooper. getLooper waits for the looper, and without
        // start it yields no looper for WorkHandler.
        mWorkerThread.start();
        mWorkHandler = new WorkHandler(mWorkerThread.getLooper());
        mBgView = (ImageView) findViewById(R.id.bg_image);
        mViewPager = (ViewPager) findViewById(R.id.pagers);
        mTabLayout = (TabLayout) findViewById(R.id.tab);
        mEyeProtectBar = (EyeProtectBar) findViewById(R.id.eye_protect_bar);
        mBlockChainIntegralBar = (BlockChainIntegralBar) findViewById(R.id.block_chain_integral_bar);

        mMetroAdapter = new MetroPagerAdapter(this);
        mViewPager.setAdapter(mMetroAdapter);
        // The tab strip follows page swipes, and setViewPager lets it move the pager when a tab is
        // chosen.
        mViewPager.setOnPageChangeListener(mTabLayout);
        mTabLayout.setViewPager(mViewPager);
        mMetroController.cleanPages();
        mMetroController.setCallback(this);

        // The disk-space check runs on the worker thread. A full disk comes back as
        // MSG_DISK_OUT_OF_SPACE and is shown as a dialog on the UI thread.
        mWorkHandler.sendEmptyMessage(MSG_CHECK_DISK_SPACE);

        // 注册应用安装卸载监听
        registerPackageReceiver();
        bindBackendService();
        // Set only after the receiver is registered and the backend bind has started.
        sOnCreateFinished = true;
        NetworkTrafficStatistic.startStatistic();
        ReminderManager.init();
        ReminderManager.schedule();
        // The application context is passed, so the push manager does not hold this activity. Any
        // listener added here is removed again in onDestroy.
        GTPushManager.getInstance().init(ApplicationInfo.getContext());
        GTPushManager.getInstance().addListener(this);
        StartupManager.init();

        ApplicationInfo.getContext();
        com.networkbench.agent.impl.l.c.d();
    }

    /**
     * Listens for package added, removed and replaced broadcasts. The "package" data scheme is
     * required because these broadcasts carry the package as a "package:<name>" data URI.
     */
    private void registerPackageReceiver() {
        mPackageReceiver = new PackageReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        registerReceiver(mPackageReceiver, intentFilter);
    }

    /**
     * Each resume clears the image memory cache and resumes every page 100 ms later on the UI
     * thread. On every resume it also resets home statistics on the worker thread, re-checks local
     * apps and starts the Tog register-or-refresh flow.
     */
    @Override
    protected void onResume() {
        com.networkbench.agent.impl.l.c.c(getClass().getName());
        super.onResume();
        mUIHandler.postDelayed(new Runnable() {

            @Override
            public final void run() {
                clearMemoryCache();
                ItemView.sIsInMetroVisible = true;
                for (IPageView pageView : mPageViews) {
                    pageView.resume();
                }
            }
        }, 100);
        mWorkHandler.sendEmptyMessage(MSG_HANDLE_ON_RESUME);
        LocalAppManager.checkApps();

        mUIHandler.sendEmptyMessage(MSG_REGIST_TOG);
        Log.d(TAG, "onResume: guid = " + TencentMedia.getGuid());

        EventTracker.getInstance().onEvent("home_page_enter", null);

        com.networkbench.agent.impl.l.c.f();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses each page, drops cached images and clears the visibility flag that ItemView
        // reads. The delayed runnable from onResume sets these back.
        for (IPageView pageView : mPageViews) {
            pageView.pause();
        }
        ImageLoader.getInstance().clearMemoryCache(this);
        ItemView.sIsInMetroVisible = false;
    }

    /**
     * Registers the data and eye-protect callbacks and reads the current eye-protect state. The
     * result goes through the UI handler so the bar icon is set on the main thread. Any failure,
     * including a missing backend, is only printed.
     */
    @Override
    protected void onBindBackendService() {
        try {
            super.onBindBackendService();
            registerCallback();
            boolean isProtected = mBackendService.isEyeProtectEnabled();
            mUIHandler.sendEmptyMessage(isProtected ? MSG_EYE_PROTECT_ENABLE : MSG_EYE_PROTECT_DISABLE);
            setEyeProtectBar();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Stops loading and releases the backend before unregistering. A failure in either call still
     * lets the callbacks be unregistered.
     */
    @Override
    protected void onUnbindBackendService() {
        try {
            mBackendService.stopLoading();
            mBackendService.release();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        unregisterCallback();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mBackPressed = true;
    }

    /**
     * A back key that handleBack consumes stops here. Every other key-up removes the pending
     * MSG_FORCE_REFRESH and schedules it again. So after FORCE_REFRESH_DELAY with no key input,
     * the current page is refreshed, which is 300000 ms with the default value.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && handleBack()) {
            result = true;
        } else {
            mUIHandler.removeMessages(MSG_FORCE_REFRESH);
            mUIHandler.sendEmptyMessageDelayed(MSG_FORCE_REFRESH, FORCE_REFRESH_DELAY);
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Returns true when back was used for navigation. The first press moves focus to the tab
     * strip, and a second press jumps to the default page if another tab is showing. Otherwise
     * back is not consumed. An out-of-range default index falls back to 0: a default of 2 with two
     * pages selects page 0.
     */
    private boolean handleBack() {
        boolean result = false;
        int currentIndex = 0;
        if (mMetroController != null) {
            currentIndex = mMetroController.getDefaultPageIndex();
        }
        if (currentIndex >= PAGE_VIEWS.size()) {
            currentIndex = 0;
        }
        if (!mTabLayout.hasFocus()) {
            mTabLayout.requestFocus();
            result = true;
        } else if (mTabLayout.getCurrentIndex() != currentIndex) {
            mViewPager.setCurrentItem(currentIndex);
            result = true;
        }
        return result;
    }

    /**
     * Clears the stopped flag so page replacements schedule a delayed refresh again.
     */
    @Override
    protected void onStart() {
        com.networkbench.agent.impl.d.a_2.a().a(getClass().getName());
        super.onStart();
        mIsStopped = false;
        com.networkbench.agent.impl.l.c.g();
    }

    /**
     * The current page is refreshed before the activity stops, and mIsStopped is set after
     * super.onStop.
     */
    @Override
    protected void onStop() {
        com.networkbench.agent.impl.d.a_2.a().c();
        refreshCurrentPage();
        super.onStop();
        mIsStopped = true;
    }

    /**
     * Tears down in order: page views, controller, clock view and images are released first. Then
     * both handlers are emptied before the worker thread quits, so no queued message runs against
     * destroyed views. The backend process is killed if requested, push is released and the
     * receiver is unregistered last.
     */
    @Override
    protected void onDestroy() {
        for (IPageView pageView : mPageViews) {
            pageView.destroy();
        }
        mPageViews.clear();
        PAGE_VIEWS.clear();
        mMetroController.release();
        ((TimeDateView) findViewById(R.id.time_date)).destroy();
        clearAllImages();
        StatisticEventBuilder.scheduleSave();
        mUIHandler.removeCallbacksAndMessages(null);
        mWorkHandler.removeCallbacksAndMessages(null);
        mWorkerThread.quit();
        // The backend process is killed when it reported an exit through ProcessExitCallback or
        // when PrefsUtil reports a pending plug-in update. A missing or failing backend only prints the stack trace.
        if (mKillBackendProcess || PrefsUtil.isPluginUpdateNeeded(this)) {
            try {
                mBackendService.killProcess();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NetworkTrafficStatistic.stopAndUploadStatistic();
        GTPushManager.getInstance().removeListener(this);
        GTPushManager.getInstance().release();
        super.onDestroy();
        // Only a back press leads to preparing the app process to be killed. Leaving the activity
        // in other ways skips this.
        if (mBackPressed) {
            try {
                SystemUtil.prepareKillProcess(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unregisterPackageReceiver();
    }

    private void clearAllImages() {
        clearMemoryCache();
    }

    private void clearMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache(this);
    }

    /**
     * Guarded because the receiver field is only set once registerPackageReceiver has run.
     */
    private void unregisterPackageReceiver() {
        if (mPackageReceiver != null) {
            unregisterReceiver(mPackageReceiver);
        }
    }

    /**
     * Does nothing after the activity is flagged destroyed or before the backend is bound. The
     * network traffic statistic is given the backend even when registration throws.
     */
    private void registerCallback() {
        if (!mActivityDestroyFlag && mBackendService != null) {
            try {
                LogUtil.v(TAG, "register metro callback");
                Intent intent = getIntent();
                // Load only when the activity was not started as the app entrance
                if (intent == null || !intent.getBooleanExtra("intent.extra.APP_START", true)) {
                    TvChannelUpdater.startUpdate(this);
                    mBackendService.loadData();
                }

                mBackendService.registerOnBindCallback(mOnBindCallback);
                mBackendService.registerEyeProtectCallback(mEyeProtectCallback);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            NetworkTrafficStatistic.registerService(mBackendService);
        }
    }

    /**
     * Mirror of registerCallback. It passes null to the network traffic statistic so it no longer
     * uses the backend.
     */
    private void unregisterCallback() {
        if (mBackendService != null) {
            try {
                LogUtil.v(TAG, "unregister metro callback");
                mBackendService.unregisterOnBindCallback(mOnBindCallback);
                mBackendService.unregisterEyeProtectCallback(mEyeProtectCallback);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            NetworkTrafficStatistic.registerService(null);
        }
    }

    /**
     * The click handler asks the backend for the live eye-protect state. It opens the disable
     * screen when protection is on. When protection is off, or the backend is missing or throws,
     * it opens the enable screen.
     */
    private void setEyeProtectBar() {
        mEyeProtectBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.networkbench.agent.impl.l.b_2.a(v);
                boolean eyeProtectOn = false;
                try {
                    if (mBackendService != null) {
                        eyeProtectOn = mBackendService.isEyeProtectEnabled();
                        EyeProtectStatistics.statClickTimes(mBackendService);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (eyeProtectOn) {
                    showEyeProtectDisableUI();
                } else {
                    showEyeProtectEnableUI();
                }
                com.networkbench.agent.impl.l.b_2.a();
            }
        });
    }

    /**
     * Opens the disable screen with a web URL from the URL parameters and a loading text as
     * extras.
     */
    private void showEyeProtectDisableUI() {
        String url = UrlParamsModel.getHttpUrl("eye_protect_lock");
        Intent intent = new Intent(this, EyeProtectDisableActivity.class);
        intent.putExtra("intent.extra.web_url", url);
        intent.putExtra("intent.extra.loading_text", getString(R.string.accessing_eye_protect_qrcode));
        startActivity(intent);
    }

    private void showEyeProtectEnableUI() {
        Intent intent = new Intent(this, EyeProtectEnableActivity.class);
        startActivity(intent);
    }

    /**
     * Backend eye-protect callback. Binder calls arrive off the main thread, so onStart2 and
     * onDisable only post the matching message to the UI handler. The other events are ignored
     * here.
     */
    static final class EyeProtectCallback extends com.alvilin.backend.EyeProtectCallback.Stub {
        private WeakReference<MainActivity> activityRef;

        public EyeProtectCallback(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public final void onStart2() throws RemoteException {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.mUIHandler.sendEmptyMessage(MSG_EYE_PROTECT_ENABLE);
            }
        }

        @Override
        public final void onDisable() throws RemoteException {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.mUIHandler.sendEmptyMessage(MSG_EYE_PROTECT_DISABLE);
            }
        }

        @Override
        public final void onTimedChange(int currentHour, long percent) throws RemoteException {}

        @Override
        public final void onTimedReset(int currentHour, long percent) throws RemoteException {}

        @Override
        public final void onEnable() throws RemoteException {}

        @Override
        public final void onStateChanged(boolean ev, String extra) throws RemoteException {}

        @Override
        public final void onExit() throws RemoteException {}

    }

    /**
     * Refreshes by calling onClick(null) on the page at the pager's current position. Nothing
     * happens when no page view exists at that position yet.
     */
    public void refreshCurrentPage() {
        int position = mViewPager.getCurrentItem();
        if (mPageViews.size() > position) {
            IPageView pageView = mPageViews.get(position);
            if (pageView != null) {
                pageView.onClick(null);
            }
        }
    }

    /**
     * Accepts only a "main_update" envelope with data while the activity is alive. Any earlier
     * pending layout update is dropped, so only the newest content is applied. The delay is a
     * random number of milliseconds below maxDelayTime, or below 60 when maxDelayTime is 0 or
     * less; for example a maxDelayTime of 500 gives 0 to 499 ms.
     */
    private void checkUpdateOfMainLayout(PushEnvelope<MainUpdateData> entity) {

        if (entity != null && entity.messageType != null && entity.data != null && entity.messageType.equals("main_update") && !mActivityDestroyFlag) {

            Message msg = Message.obtain(mUIHandler, MSG_UPDATE_MAIN_LAYOUT, entity.data.content);
            mUIHandler.removeMessages(MSG_UPDATE_MAIN_LAYOUT);
            // Spread the update over a random delay
            mUIHandler.sendMessageDelayed(msg, new Random().nextInt(entity.maxDelayTime <= 0 ? 60 : entity.maxDelayTime));
        } else {

            LogUtil.d(TAG, "Entity is invalid or MainActivity is dead, update main layout failed");
        }
    }

    /**
     * Loads the image at the URL as the full-screen background of the home screen.
     */
    @Override
    public void setBackground(String url) {
        ImageLoadOptions options = new ImageLoadOptions.Builder().url(url).asBackground().build();
        ImageLoader.getInstance().displayImage(this, mBgView, options);
    }

    @Override
    public void addPages(List<PageInfo> pageInfoList) {
        if (CollectionUtil.isNotEmpty(pageInfoList)) {
            handleAddPages(pageInfoList);
        }
    }

    /**
     * Builds one MetroPageView and tab per PageInfo and appends each to both page lists. The pages
     * are then added to the adapter in one batch, and the pager selects and focuses the default
     * page. A default index at or past the list size falls back to 0: a default of 3 with three
     * pages selects page 0.
     */
    private void handleAddPages(List<PageInfo> pageInfoList) {
        LogUtil.d(TAG, "handle add pages");
        if (!CollectionUtil.isEmpty(pageInfoList)) {
            int currentIndex = mMetroController.getDefaultPageIndex();
            if (currentIndex >= pageInfoList.size()) {
                currentIndex = 0;
            }
            IPageView view;
            List<PageLayout> pages = new ArrayList<PageLayout>();
            for (PageInfo pageInfo : pageInfoList) {
                view = new MetroPageView(MainActivity.this, pageInfo.getIndex(), pageInfo.getType());

                view.setSelectedPageIndex(currentIndex);
                view.setItems(pageInfo.getItems());
                PAGE_VIEWS.add(view);
                mPageViews.add(view);
                pages.add(view.getPageView());
                // The tab is created with the page view, and the page keeps a reference to its tab
                // so both can be moved together on recovery.
                view.setTabView(mTabLayout.addTab(pageInfo.getTitle(), view));
            }

            mMetroAdapter.addPages(pages);
            mViewPager.setCurrentItem(currentIndex);
            mPageViews.get(currentIndex).focus();
        }
    }

    public void addPage(PageInfo pageInfo) {
        if (pageInfo != null) {
            handleAddPage(pageInfo);
        }
    }

    /**
     * Inserts one page at pageInfo.getIndex() in the tabs, both lists and the adapter, keeping all
     * four aligned. showFlag(true) marks the new page in its tab.
     */
    private void handleAddPage(PageInfo pageInfo) {
        LogUtil.d(TAG, "handle add page");
        if (pageInfo != null) {
            int currentIndex = pageInfo.getIndex();
            IPageView view = new MetroPageView(this, currentIndex, pageInfo.getType());
            view.setSelectedPageIndex(mViewPager.getCurrentItem());
            view.setItems(pageInfo.getItems());
            view.setTabView(mTabLayout.addTab(currentIndex, pageInfo.getTitle(), view));
            view.showFlag(true);
            PAGE_VIEWS.add(currentIndex, view);
            mPageViews.add(currentIndex, view);
            mMetroAdapter.addPage(currentIndex, view.getPageView());
        }
    }

    @Override
    public void replacePage(PageInfo pageInfo) {
        if (pageInfo != null) {
            handleReplacePage(pageInfo);
        }
    }

    /**
     * Updates an existing page in place; an empty item list leaves the page unchanged. The current
     * page is refreshed at once while stopped, or after the idle delay otherwise.
     */
    private void handleReplacePage(PageInfo pageInfo) {
        if (pageInfo != null) {
            LogUtil.d(TAG, "handle replace page:" + pageInfo.getIndex());
            List<PageItem> pageItemList = pageInfo.getItems();
            if (!CollectionUtil.isEmpty(pageItemList)) {
                IPageView pageView = mPageViews.get(pageInfo.getIndex());
                if (pageView != null) {
                    boolean isChanged = pageView.setItems(pageItemList);
                    // The non-short-circuit & makes setTitle run even when the items did not
                    // change. The flag shows only when items changed and setTitle returned false.
                    pageView.showFlag(!pageView.setTitle(pageInfo.getTitle()) & isChanged);
                }
                // Loads the page's background image through the image loader; displaying it is
                // left to other code.
                ImageLoader.getInstance().loadImage(this, pageInfo.getBackground());
                if (mIsStopped) {
                    refreshCurrentPage();
                } else {
                    mUIHandler.removeMessages(MSG_FORCE_REFRESH);
                    mUIHandler.sendEmptyMessageDelayed(MSG_FORCE_REFRESH, FORCE_REFRESH_DELAY);
                }
            }
        }
    }

    public void removePage(int pageIndex) {
        handleRemovePage(pageIndex);
    }

    /**
     * Removes the page at the index from both lists, then destroys it. The tab and adapter entry
     * at the same index go last, so the four stay aligned.
     */
    private void handleRemovePage(int pageIndex) {
        LogUtil.d(TAG, "handle remove page " + pageIndex);
        IPageView pageView = mPageViews.remove(pageIndex);
        PAGE_VIEWS.remove(pageIndex);
        pageView.destroy();
        mTabLayout.removeTab(pageIndex);
        mMetroAdapter.removePage(pageIndex);
    }

    /**
     * Posts to the UI handler so recovery runs on the main thread, whatever thread calls this.
     */
    public void recoverPages() {
        mUIHandler.sendEmptyMessage(MSG_RECOVER_PAGES);
    }

    /**
     * Rebuilds mPageViews, the adapter and the tab strip from the static PAGE_VIEWS. Each view
     * keeps its existing tab view and is resumed. The default page is then selected, reset and
     * focused, with an out-of-range default falling back to 0.
     */
    private void handleRecoverPages() {
        try {
            int currentIndex = mMetroController.getDefaultPageIndex();
            if (currentIndex >= PAGE_VIEWS.size()) {
                currentIndex = 0;
            }

            for (Iterator<IPageView> iter = PAGE_VIEWS.iterator(); iter.hasNext();) {
                IPageView view = iter.next();
                view.setSelectedPageIndex(currentIndex);
                mPageViews.add(view);
                mMetroAdapter.addPage(view.getPageView());
                mTabLayout.addTabView(view.getTabView());
                view.resume();
            }
            mViewPager.setCurrentItem(currentIndex);
            IPageView currentPage = mPageViews.get(currentIndex);
            currentPage.reset();
            currentPage.focus();
        } catch (Throwable e) {
            StringWriter error = new StringWriter();
            e.printStackTrace(new PrintWriter(error));
        }
    }

    /**
     * Runs on the worker thread. Only the dialog request goes to the UI handler, because a Dialog
     * must be shown on the main thread.
     */
    private void judgeDiskOutOfSpace() {
        if (FileUtil.isDiskOutOfSpace(this)) {
            mUIHandler.sendEmptyMessage(MSG_DISK_OUT_OF_SPACE);
        }
    }

    /**
     * Shows the warning dialog with its OK button focused so a remote's select key dismisses it.
     */
    private void showDiskOutOfSpaceTip() {
        final Dialog dialog = new Dialog(this, R.style.TranslucentNoTitle);
        dialog.setContentView(R.layout.out_of_space_warning);
        dialog.show();
        Button ok = (Button) dialog.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.networkbench.agent.impl.l.b_2.a(view);
                dialog.dismiss();
                com.networkbench.agent.impl.l.b_2.a();
            }
        });
        ok.requestFocus();
    }

    /**
     * Posts the page to the UI handler so the refresh runs on the main thread. A null page is
     * ignored.
     */
    @Override
    public void forceRefreshPage(PageInfo pageInfo) {
        if (pageInfo != null) {
            Message msg = Message.obtain(mUIHandler, MSG_FORCE_REFRESH_PAGE, pageInfo);
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * Hands the new items to the page's refresh instead of setItems, and skips an empty item list.
     * No tab flag or delayed refresh is set here.
     */
    private void handleForceRefreshPage(PageInfo pageInfo) {
        if (pageInfo != null) {
            LogUtil.d(TAG, "handleForceRefreshPage:" + pageInfo.getIndex());
            List<PageItem> pageItemList = pageInfo.getItems();
            if (!CollectionUtil.isEmpty(pageItemList)) {
                IPageView pageView = mPageViews.get(pageInfo.getIndex());
                if (pageView != null) {
                    pageView.refresh(pageItemList);
                }
            }
        }
    }

    /**
     * Removes every tab and destroys every page view before both lists and the adapter are
     * cleared. Setting the adapter to null and back makes the ViewPager drop the page views it
     * still holds.
     */
    @Override
    public void clearPages() {
        mTabLayout.removeAll();
        for (IPageView view : mPageViews) {
            view.destroy();
        }
        mPageViews.clear();
        PAGE_VIEWS.clear();
        mMetroAdapter.clear();
        mViewPager.setAdapter(null);
        mViewPager.setAdapter(mMetroAdapter);
    }

    /**
     * Starts Tog registration. On success the JSON reply is parsed and its data sent to the UI
     * handler as MSG_REFRESH_TOG_SCORE. On failure MSG_REGIST_TOG_FAIL is sent.
     */
    private void registerTog() {

        TogRegisterHelper.Callback registerCallback = new TogRegisterHelper.Callback() {
            @Override
            public void onSuccess(String data) {
                parseTogDataJson(data);
            }

            @Override
            public void onFailure() {
                mUIHandler.sendEmptyMessage(MSG_REGIST_TOG_FAIL);
            }
        };

        TogRegisterHelper.getInstance().register(this, registerCallback);
    }

    /**
     * Parses the reply as ApiResponse<TogDataBean>. A code of 0 sends the bean to the UI handler,
     * and any other code is only logged with its message.
     */
    @SuppressWarnings("unchecked")
    private void parseTogDataJson(String data) {
        Gson gson = new Gson();
        Type gsonType = new TypeToken<ApiResponse<TogDataBean>>() {}.getType();
        ApiResponse<TogDataBean> tog = (ApiResponse<TogDataBean>) gson.fromJson(data, gsonType);
        if (tog.getCode() == 0) {
            Message msg = new Message();
            msg.what = MSG_REFRESH_TOG_SCORE;
            msg.obj = tog.getData();
            mUIHandler.sendMessage(msg);

        } else {
            Log.e(TAG, "Tog parse json failed, error code is " + tog.getCode() + " error msg is " + tog.getMsg());
        }
    }

    /**
     * Runs 2000 ms after a removal broadcast unless a reinstall cancelled it. It tells
     * LocalAppManager the app is gone and, if the launcher holds an item for the package, removes
     * that item by id and package name.
     */
    private void handleRemoveAppItem(String packageName) {
        try {
            if (StringUtil.isNotEmpty(packageName)) {
                LocalAppManager.onAppRemoved(packageName);

                PageItem pageItem = mMetroController.findAppItem(packageName);
                if (pageItem != null) {
                    AppItemInfo appItemInfo = new AppItemInfo();
                    appItemInfo.id = pageItem.getItemId();
                    appItemInfo.packageName = packageName;
                    LocalAppManager.removeAppItem(appItemInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns package broadcasts into launcher updates. An install or replace takes effect at once.
     * A removal is delayed 2000 ms so that a replace, which removes and re-adds the package, does
     * not drop the app's tile.
     */
    final class PackageReceiver extends BroadcastReceiver {
        /**
         * Package of the last removal broadcast. It is compared with a later install to cancel the
         * pending removal.
         */
        String removedPackage;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    Log.d(TAG, "PackageBroadcastReceiver action : " + intent.getAction());
                    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                            || Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                        String packageName = parsePackageName(intent.getDataString());

                        if (StringUtil.isNotEmpty(packageName)) {
                            // A reinstall cancels the pending removal of the same package
                            if (packageName.equals(removedPackage) && mUIHandler != null) {
                                mUIHandler.removeMessages(MSG_REMOVE_APP_ITEM);
                            }

                            mMetroController.onPackageAdded(packageName);
                            // LocalAppManager is initialized again before it is told about the
                            // install.
                            LocalAppManager.init(MainActivity.this);
                            LocalAppManager.onAppInstalled(packageName);
                        }

                        Log.d(TAG, "install app --------------- " + packageName);
                    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                        String packageName = parsePackageName(intent.getDataString());

                        if (StringUtil.isNotEmpty(packageName) && mUIHandler != null) {
                            removedPackage = packageName;
                            mUIHandler.sendMessageDelayed(mUIHandler.obtainMessage(MSG_REMOVE_APP_ITEM, packageName), 2000);
                        }

                        Log.d(TAG, "uninstall app ---------------" + packageName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Extracts the package from the intent data string. "package:com.example.app" splits on
         * ':' into two parts and gives "com.example.app". An empty string, or one without exactly
         * one ':', gives null, which the callers skip.
         */
        private String parsePackageName(String dataString) {
            String result = null;
            if (!StringUtil.isEmpty(dataString)) {

                String[] starr = dataString.split(":");
                if (starr.length == 2) {
                    result = starr[1];
                }
            }

            return result;
        }
    }

    /**
     * Main-thread dispatcher for every UI message code. The casts of msg.obj depend on each sender
     * using the matching object type.
     */
    @SuppressLint("HandlerLeak")
    private final class UIHandler extends Handler {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ADD_PAGES:
                handleAddPages((List<PageInfo>) msg.obj);
                break;
            case MSG_ADD_PAGE:
                handleAddPage((PageInfo) msg.obj);
                break;
            case MSG_RECOVER_PAGES:
                handleRecoverPages();
                break;
            case MSG_REPLACE_PAGE:
                handleReplacePage((PageInfo) msg.obj);
                break;
            case MSG_REMOVE_PAGE:
                handleRemovePage(msg.arg1);
                break;
            case MSG_DISK_OUT_OF_SPACE:
                showDiskOutOfSpaceTip();
                break;
            case MSG_EYE_PROTECT_ENABLE:
                // The second argument passes whether the bar has focus, so the icon is drawn for
                // the current focus state.
                mEyeProtectBar.setIcon(true, mEyeProtectBar.isFocused());
                if (mBackendService != null) {
                    EyeProtectStatistics.statUserCount(mBackendService);
                    EyeProtectStatistics.statConfigTime(AlvilinApplication.getBackend());
                }
                break;
            case MSG_EYE_PROTECT_DISABLE:
                mEyeProtectBar.setIcon(false, mEyeProtectBar.isFocused());
                break;
            case MSG_REFRESH_TOG_FAIL:
                Log.e(TAG, "积分系统更新失败.");
                break;
            // After the first sign-in, only the score from the bean is shown. On the first
            // sign-in, the device id and access key are stored in "tog_pref", the score is shown,
            // and "tog_first_sign_in" is set to false even when the bean is null.
            case MSG_REFRESH_TOG_SCORE:
                try {
                    if (!PrefsUtil.isFirstSignIn(getApplicationContext())) {
                        Log.d(TAG, "MainActivity.UIhandler - Tog refresh.");
                        TogDataBean deviceDataBean = (TogDataBean) msg.obj;
                        if (deviceDataBean != null) {
                            mBlockChainIntegralBar.setTogScore(deviceDataBean.getScore());
                        } else {
                            Log.e(TAG, "deviceDataBean handle failed");
                        }
                    } else {
                        Log.d(TAG, "MainActivity.UIhandler - Tog register.");
                        TogDataBean registerDataBean = (TogDataBean) msg.obj;
                        if (registerDataBean != null) {
                            getApplicationContext().getSharedPreferences("tog_pref", 0).edit().putString("tog_device_id", registerDataBean.getDeviceId())
                                    .apply();
                            getApplicationContext().getSharedPreferences("tog_pref", 0).edit().putString("tog_access_key", registerDataBean.getAccessKey())
                                    .apply();
                            mBlockChainIntegralBar.setTogScore(registerDataBean.getScore());
                        } else {
                            Log.e(TAG, "registerDataBean handle failed");
                        }
                        getApplicationContext().getSharedPreferences("tog_pref", 0).edit().putBoolean("tog_first_sign_in", false).apply();
                    }
                } catch (ClassCastException e) {
                    Log.e(TAG, "DataBean ClassCastException：" + e.getMessage());
                }
                break;
            case MSG_REGIST_TOG_FAIL:
                Log.e(TAG, "积分系统注册失败.");
                break;
            // On first sign-in this starts registration. Otherwise the cached "tog_score" is
            // shown, with 0 taken to mean no cached score. In that case only a missing device id
            // is logged.
            case MSG_REGIST_TOG:
                boolean mStateIsFirstTogRegister = PrefsUtil
                        .isFirstSignIn(getApplicationContext());

                Log.d(TAG, "TogFirstSignIn state is " + mStateIsFirstTogRegister);
                if (mStateIsFirstTogRegister) {
                    registerTog();
                } else {
                    Log.d(TAG, "积分系统已注册.");
                    final int THE_SCORE_DEFAULT = 0;
                    int scoreFromSP = getApplicationContext().getSharedPreferences("tog_pref", 0)
                            .getInt("tog_score", THE_SCORE_DEFAULT);
                    Log.d(TAG, "scoreFromSP is " + scoreFromSP);

                    if (scoreFromSP == THE_SCORE_DEFAULT) {
                        String deviceId = PrefsUtil.getDeviceId(getApplicationContext());
                        if (deviceId == null || "".equals(deviceId)) {
                            Log.e(TAG, "积分系统刷新积分失败, deviceId is necessary.");
                        }
                    } else {
                        mBlockChainIntegralBar.setTogScore(scoreFromSP);
                    }

                }

                break;
            case MSG_FORCE_REFRESH:
                refreshCurrentPage();
                break;
            case MSG_FORCE_REFRESH_PAGE:
                handleForceRefreshPage((PageInfo) msg.obj);
                break;
            case MSG_REMOVE_APP_ITEM:
                handleRemoveAppItem((String) msg.obj);
                break;

            case MSG_UPDATE_MAIN_LAYOUT:
                // Applies pushed layout content after the random delay set in
                // checkUpdateOfMainLayout.
                LauncherManager.getInstance().updateMainLayout((String) msg.obj);
                break;

            case MSG_GT_RECEIVEMSG:
                System.out.println("handler接收到了透传消息");
                Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Runs on the worker thread. The on-resume statistics reset and the disk check happen here.
     */
    private final class WorkHandler extends Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HANDLE_ON_RESUME:
                    HomePageStatistics.getInstance().resetAll();
                    // PathStatistics.getInstance() is null-checked before use.
                    if (PathStatistics.getInstance() != null) {
                        PathStatistics.getInstance().clearEntrance();
                    }
                    break;
                case MSG_GC_IMAGE_LOADER:
                    ImageLoader.getInstance().gc();
                    break;
                case MSG_CHECK_DISK_SPACE:
                    judgeDiskOutOfSpace();
                    break;
            }
        }
    }

    /**
     * Backend request to place an app on the home screen. It returns true only when
     * LauncherManager placed the item and gave it a key.
     */
    private static final class AppBindCallback extends OnBindAppCallback.Stub {
        private WeakReference<MainActivity> activityRef;

        public AppBindCallback(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public boolean onBindApp(final AppItemInfo appInfo) throws RemoteException {
            MainActivity activity = activityRef.get();
            boolean result = false;
            if (activity != null && appInfo != null && appInfo.isValid()) {
                Log.d(TAG, "bind app : " + appInfo);
                if (activity.mMetroController != null) {
                    LauncherManager manager = activity.mMetroController;
                    PageItem pageItem = new PageItem();

                    pageItem.setItemId(appInfo.id);

                    // A new app tile is 1x1. Its page and position are reset so LauncherManager
                    // chooses where it goes.
                    ItemKey itemKey = new ItemKey();
                    itemKey.setWidth(1);
                    itemKey.setHeight(1);
                    itemKey.resetPage();
                    itemKey.resetPosition();

                    pageItem.setKey(itemKey);

                    ItemIntentInfo intentInfo = new ItemIntentInfo();
                    intentInfo.setPackageName(appInfo.packageName);
                    intentInfo.setItemId(appInfo.id);
                    intentInfo.setClassName(appInfo.className);
                    intentInfo.setHint("按菜单键删除应用");
                    intentInfo.setActionType(0);
                    intentInfo.setTitle(appInfo.title);
                    intentInfo.setBackground("file:///android_asset/image/metro/local_app_bg_1.png");
                    intentInfo.setSystemFlag(appInfo.isSystem ? 1 : 0);
                    intentInfo.setType("local_app");
                    pageItem.setIntentInfo(intentInfo);

                    PageItem newPageItem = manager.addAppItem(pageItem);
                    if (newPageItem != null && newPageItem.getKey() != null) {
                        ItemKey newItemKey = newPageItem.getKey();
                        LocalAppManager.onAppBound(appInfo.title, appInfo.packageName, newItemKey.getPageIndex(), newItemKey.getPosition());
                        result = true;
                    }

                    // The bound-app tip shows for non-system apps whenever an item came back, even
                    // one without a key. runOnUiThread is needed because this binder call is not
                    // on the main thread.
                    if (newPageItem != null && !appInfo.isSystem) {
                        final MainActivity activity1 = activity;
                        activity1.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LocalAppManager.showBoundTip(activity1,
                                        appInfo.id);
                            }
                        });
                    }
                }
            } else {
                Log.d(TAG, "not valid app info");
            }
            return result;
        }

    }

    /**
     * Records that the backend reported a process exit. onDestroy reads the flag and kills the
     * backend process.
     */
    private static final class ProcessExitCallback extends IProcessExitCallback.Stub {
        private WeakReference<MainActivity> activityRef;

        public ProcessExitCallback(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public final void onProcessExit() throws RemoteException {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.mKillBackendProcess = true;
            }

        }
    }

    /**
     * The raw push text is first decoded as a JSON string literal. The text inside is then parsed
     * as a PushEnvelope. For example, a msg of "\"{...}\"" gives the json {...}. The contains
     * check skips parsing for messages unrelated to "main_update". Parse errors are printed and
     * dropped.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onGTMessageReceived(final String msg) {
        if (StringUtil.isEmpty(msg)) {
            return;
        }

        LogUtil.d(TAG, "receive message from push:" + msg);
        if (msg.contains("main_update")) {
            try {

                Gson gson = new Gson();
                String json = gson.fromJson(msg, String.class);

                Type gsonType = new TypeToken<PushEnvelope<MainUpdateData>>() {}.getType();
                PushEnvelope<MainUpdateData> entity = (PushEnvelope<MainUpdateData>) gson.fromJson(json, gsonType);
                checkUpdateOfMainLayout(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        com.networkbench.agent.impl.l.b_2.a(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        com.networkbench.agent.impl.l.c.b(getClass().getName());
        super.onRestart();
        com.networkbench.agent.impl.l.c.e();
    }

}
