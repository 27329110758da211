/*
 * Shows one section's pages as a ViewPager with a sliding tab strip and a status bar, driven by a
 * backend service. onCreate reads the section id from the intent and binds the service, and the
 * registered MetroCallback then receives page data. It scales that data and applies category
 * titles on the calling thread, then posts view updates to the UI thread, guarded by
 * mActivityDestroyFlag. Title image URLs go to a handler on a shared background thread, which
 * polls the image disk cache and retries with growing delays until every bitmap is there, then
 * tells the backend the section's bitmaps are loaded. onDestroy sets the flag, drops pending
 * decode messages and tears down the views.
 */
package com.alvilin.section;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvilin.backend.MetroCallback;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.ContentType;
import com.alvilin.common.cache.ContentTypeManager;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.FileUtil;
import com.alvilin.launcher.app.LauncherNavigator;
import com.alvilin.launcher.metro.MetroAdapter;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;
import com.alvilin.launcher.model.Splash;
import com.alvilin.launcher.widget.SlideTabLayout;
import com.alvilin.launcher.widget.StatusBar;
import com.alvilin.livevideo.R;
import com.alvilin.base.setting.DeviceCompatibilitySetting;

import java.util.ArrayList;
import java.util.List;

public class SectionActivity extends AlvilinActivity {

    private static final String TAG = "SectionMainActivity";

    private static final int ACTION_DECODE_BITMAP = 0;

    private static final int RETRY_INTERVAL = 10;
    private static final int MAX_RETRY_COUNT = 8;
    private static final int MAX_RETRY_INTERVAL = 1800;
    
    /**
     * Static, so one thread is started when the class loads and is shared by every instance of
     * this activity; nothing here quits it, so its looper outlives any single activity.
     */
    private static HandlerThread mBitmapDecodeThread = new HandlerThread("BitmapDecodeThread_section");

    static {
        mBitmapDecodeThread.start();
    }
    
    private ViewPager mViewPager;
    private MetroAdapter mMetroAdapter;
    private SlideTabLayout mTabLayout;
    private StatusBar mStatus;
    private RelativeLayout mRootView;
    private String mSectionId;
    
    private ImageFetcher mImageFetcher;

    /**
     * Runs on the decode thread, not the UI thread, and reads mImageFetcher, mBackendService and
     * the retry counter from there.
     */
    private Handler mBitmapDecodeHandler = new Handler(mBitmapDecodeThread.getLooper()) {

        public void handleMessage(Message msg) {
            int totalBitmapSize = 0;
            switch (msg.what) {
                case ACTION_DECODE_BITMAP:
                    LogUtil.v(TAG, "handle ACTION_DECODE_BITMAP");
                    if (msg.obj != null) {
                        List<String> urls = (List<String>)msg.obj;
                        List<String> retryList = new ArrayList<String>();
                        int size = urls.size();
                        Bitmap bitmap;
                        for (int i = 0; i < size; i++) {
                            // 尝试多次 get buffer direct bitmap
                            bitmap = mImageFetcher.getBitmapFromDiskCacheImmediately(urls.get(i), true);
                            if (bitmap == null) {
                                retryList.add(urls.get(i));
                            }else {
                                totalBitmapSize += FileUtil.getBitmapSize(bitmap);
                            }
                        }
                        // If any URL is missing, the whole original list is queued again, not only
                        // the missing ones, so every URL is checked on the next pass. The delay
                        // comes back in seconds and is multiplied by 1000 for milliseconds; no
                        // retry is queued once the activity is destroyed.
                        if (retryList.size() > 0) {
                            Message retryMsg = mBitmapDecodeHandler.obtainMessage(ACTION_DECODE_BITMAP, urls);
                            if (!mActivityDestroyFlag) {
                                mBitmapDecodeHandler.sendMessageDelayed(retryMsg, getRetryDecodeBitmapTime() * 1000);
                            }
                            break;
                        }else {
                            // Reached only when every URL gave a bitmap. The counter resets so a
                            // later batch starts again at the shortest delay. Any exception,
                            // including one from a service that is not bound, is swallowed and
                            // leaves the counter as it was.
                            try {
                                LogUtil.v(TAG, "load bitmap finish, total size: " + totalBitmapSize);
                                mBackendService.notifyBitmapLoaded(mSectionId);
                                mRetryDecodeBitmapCount = 0;
                            } catch (Exception e) {}
                        }
                    }
                    break;
            }
        }
    };

    /**
     * AIDL stub: the backend calls these methods on a binder thread. Each view change is therefore
     * posted with runOnUiThread, and the flag is checked again inside the runnable because the
     * activity may be destroyed between posting and running.
     */
    private MetroCallback mMetroCallback = new MetroCallback.Stub() {
        @Override
        public void setPages(final Pages pages) {
            LogUtil.i(TAG, "onRefreshAllPages --");
            // Categories are loaded before refreshPagesParams so the pages pick up the current
            // titles; all of this runs on the binder thread, before anything is posted.
            loadCategorys();
            refreshPagesParams(pages);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mActivityDestroyFlag) {
                        List<Page> pageList = pages.getPages();
                        if (mMetroAdapter != null){
                            mMetroAdapter.setPages(pageList);
                        }
                        mTabLayout.setTabs(pageList);
                        refreshLayout(pages);
                        // Exactly one page makes the tab strip unfocusable; with more pages, focus
                        // moves to the tabs.
                        autoMoveFocusToTab0(pageList.size() == 1);
                    }
                }
            });
        }

        @Override
        public void replacePages(final Pages pages) {
            refreshPagesParams(pages);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mActivityDestroyFlag) {
                        refreshLayout(pages);
                    }
                }
            });
        }

        @Override
        public void setPage(final int location, final Page page) {
            refreshPageParams(page);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mActivityDestroyFlag) {

                    }
                }
            });
        }

        @Override
        public void showMessage(String backgroundUrl) {
            final String bg = backgroundUrl;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mActivityDestroyFlag) {
                        mImageFetcher.loadBackground(bg, mRootView);
                    }
                }
            });
        }

        @Override
        public void onReady() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mActivityDestroyFlag) {
                        
                    }
                }
            });
        }

        @Override
        public void removePage(final int location, final Page page) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mActivityDestroyFlag) {
                        
                    }
                }
            });
        }

        @Override
        public void insertPage(final int location, final Page page) {
            refreshPageParams(page);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mActivityDestroyFlag) {
                        
                    }
                }
            });
        }

        @Override
        public void setTitles(List<String> urls) {
            if (urls != null && urls.size() > 0) {
                // Null or empty lists are ignored, so the decode handler never gets an empty
                // batch; the message carries the caller's list object itself.
                mBitmapDecodeHandler.obtainMessage(ACTION_DECODE_BITMAP, urls).sendToTarget();
            }
        }

        @Override
        public void updatePages(List<Page> recentList) {
            // not handle
        }

        @Override
        public void setSplash(Splash splash) {
            // a section has no splash
        }
    };

    /**
     * Counts retries since the last complete load; it is read and incremented only on the decode
     * thread.
     */
    private int mRetryDecodeBitmapCount = 0;
    /**
     * Set on the UI thread in onDestroy. The decode handler and the posted runnables read it to
     * stop new retries and view updates.
     */
    private boolean mActivityDestroyFlag = false;

    private List<ContentType> mCategoryList = new ArrayList<ContentType>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is passed on registration, unregistration and notifyBitmapLoaded; it is null if
        // the intent carries no EXTRA_TEXT.
        mSectionId = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        mImageFetcher = ImageFetcher.getMetroFetcher(this);
        // Views must exist before binding, because callbacks registered on bind update mTabLayout,
        // mStatus and mRootView.
        initView();
        bindBackendService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatus.onResume();
    }

    /**
     * Copies Pages fields straight into sizes: tab height from rows, tab horizontal padding from
     * columns and vertical padding from spacing. Status bar height comes from paddingLeft, its
     * horizontal padding from paddingTop and its vertical padding from paddingRight.
     */
    private void refreshLayout(Pages pages) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mTabLayout.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height =pages.rows;
        mTabLayout.setLayoutParams(lp);
        mTabLayout.setPadding(pages.columns, pages.spacing, pages.columns, pages.spacing);

        lp = (RelativeLayout.LayoutParams)mStatus.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height =pages.paddingLeft;
        mStatus.setLayoutParams(lp);
        mStatus.setPadding(pages.paddingTop, pages.paddingRight, pages.paddingTop, pages.paddingRight);
    }

    private void autoMoveFocusToTab0(boolean oneTabOnly) {
        if (mViewPager != null && mTabLayout != null){
            mViewPager.setCurrentItem(0);

            if (oneTabOnly == true){
                mTabLayout.setFocusable(false);
            }else {
                // On that device type in touch mode, requestFocusFromTouch runs first, because
                // plain requestFocus does not take focus while in touch mode.
                if (DeviceCompatibilitySetting.isWeboxDevice() && mTabLayout.isInTouchMode()) {
                    mTabLayout.requestFocusFromTouch();
                }
                mTabLayout.requestFocus();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mStatus.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set and queued decode messages are removed before views are torn down, so no
        // new retry or posted update starts against released views.
        mActivityDestroyFlag = true;
        mBitmapDecodeHandler.removeMessages(ACTION_DECODE_BITMAP);
        releaseResources();
    }

    private void resume() {
        mStatus.onResume();
    }

    private void pause() {
        mStatus.onPause();
    }

    private void releaseResources() {
        mImageFetcher.cleanPreloadImage();
        destroyView();
        // System.gc only asks the VM to collect; it does not force it.
        System.gc();
    }

    private void initView() {
        setContentView(R.layout.activity_section);
        mRootView = (RelativeLayout) findViewById(R.id.main_view);
        LauncherNavigator.loadSavedBackground(SectionActivity.this, mRootView);
        mViewPager = (ViewPager) findViewById(R.id.pagers);
        mStatus = (StatusBar) findViewById(R.id.status);
        mTabLayout = (SlideTabLayout) findViewById(R.id.tab);

        // This adapter later receives page lists in setPages and an empty list in destroyView.
        mMetroAdapter = new MetroAdapter(this, mViewPager, mTabLayout);
        mViewPager.setAdapter(mMetroAdapter);
    }

    /**
     * Detaches the tab listener and registration, empties the adapter, then clears the root.
     * mRootView is nulled, so anything using it afterwards relies on the destroy flag checks.
     */
    private void destroyView() {
        mTabLayout.setOnTabChangedListener(null);
        mTabLayout.registerOrUnregister(false);
        mMetroAdapter.setPages(new ArrayList<Page>(0));
        mRootView.removeAllViewsInLayout();
        mRootView = null;
    }

    /**
     * Called by the base class once the backend binding is up; registering with the section id
     * asks the backend for this section's pages.
     */
    @Override
    protected void onBindBackendService() {
        registerCallback();
    }

    @Override
    protected void onUnbindBackendService() {
        unregisterCallback();
    }

    /**
     * Does nothing while the service is not bound; a RemoteException is only printed.
     */
    private void registerCallback() {
        if (mBackendService != null) {
            try {
                mBackendService.registerMetroCallback(mMetroCallback, mSectionId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterCallback() {
        if (mBackendService != null) {
            try {
                mBackendService.unregisterMetroCallback(mMetroCallback, mSectionId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or empty cache result, or an exception, keeps the previous category list, so titles
     * are not wiped by a cache miss.
     */
    private void loadCategorys(){
        try {
            List<ContentType> cached = ContentTypeManager.getInstance().getContentTypes(this);
            if (cached != null && cached.size() != 0){
                mCategoryList.clear();
                mCategoryList.addAll(cached);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the given Pages in place on the binder thread, before the posted UI runnable reads
     * the same object.
     */
    private void refreshPagesParams(Pages pages) {
        pages.scaleLayout();
        pages.applyCategoryTitles(mCategoryList);
    }

    private void refreshPageParams(Page page) {
        page.scaleLayout();
        page.applyCategoryTitles(mCategoryList);
    }

    private int getRetryDecodeBitmapTime() {
        int time;
        // The counter rises before the delay is computed. The first retry gives 10 * 2^1 = 20 s,
        // then 40, 80 and so on; the eighth gives 10 * 2^8 = 2560 s. From the ninth retry on, the
        // delay is a flat 1800 s.
        if (mRetryDecodeBitmapCount++ < MAX_RETRY_COUNT) {
            LogUtil.v(TAG, "retry decode bitmap " + mRetryDecodeBitmapCount + " times");
            time = (int)(RETRY_INTERVAL * Math.pow(2, mRetryDecodeBitmapCount));
        }else {
            LogUtil.v(TAG, "retry decode bitmap after 1800s");
            time = MAX_RETRY_INTERVAL; // 30 minutes
        }
        return time;
    }
}
