/*
 * Hosts a section screen whose whole UI lives in one MainTopView, fed by a backend service through
 * a MetroCallback. Each callback prepares pages on the calling binder thread, then forwards them
 * to the matching MainTopView method on the UI thread unless the activity is already destroyed.
 * Title image URLs go to a handler on a class-wide background thread. It polls the disk cache with
 * growing retry delays until every bitmap is present, then reports the section as loaded to the
 * backend. Lifecycle calls pass through to the top view, and onDestroy stops retries before
 * destroying it.
 */
package com.alvilin.section;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;

import com.alvilin.backend.MetroCallback;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.ContentType;
import com.alvilin.common.cache.ContentTypeManager;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.FileUtil;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;
import com.alvilin.launcher.model.Splash;
import com.alvilin.launcher.widget.MainTopView;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public class SectionMainActivity extends AlvilinActivity {

    private static final String TAG = "SectionMainActivity";

    private static final int ACTION_DECODE_BITMAP = 0;

    private static final int RETRY_INTERVAL = 10;
    private static final int MAX_RETRY_COUNT = 8;
    private static final int MAX_RETRY_INTERVAL = 1800;
    
    /**
     * One thread per class, started at class load and shared by every instance; it is never quit
     * here.
     */
    private static HandlerThread mBitmapDecodeThread = new HandlerThread("BitmapDecodeThread_section");

    static {
        mBitmapDecodeThread.start();
    }
    
    private MainTopView mTopView;
    private String mSectionId;
    
    private ImageFetcher mImageFetcher;

    /**
     * Handles messages on the decode thread, so the cache lookups and the backend call stay off
     * the UI thread.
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
                            //  尝试多次 get buffer direct bitmap
                            bitmap = mImageFetcher.getBitmapFromDiskCacheImmediately(urls.get(i), true);
                            if (bitmap == null) {
                                retryList.add(urls.get(i));
                            }else {
                                totalBitmapSize += FileUtil.getBitmapSize(bitmap);
                            }
                        }
                        // Any missing bitmap re-queues the full original URL list after the
                        // backoff delay, converted from seconds to milliseconds; nothing is queued
                        // after destroy.
                        if (retryList.size() > 0){
                            Message retryMsg = mBitmapDecodeHandler.obtainMessage(ACTION_DECODE_BITMAP, urls);
                            if (!mActivityDestroyFlag) {
                                mBitmapDecodeHandler.sendMessageDelayed(retryMsg, getRetryDecodeBitmapTime() * 1000);
                            }
                            break;
                        }else {
                            // Runs only when all URLs produced bitmaps. It resets the backoff and
                            // swallows any failure, including a service that is not bound.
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
     * Stub methods arrive on a binder thread; every MainTopView call is posted to the UI thread
     * and skipped if the activity was destroyed meanwhile.
     */
    private MetroCallback mMetroCallback = new MetroCallback.Stub() {
        @Override
        public void setPages(final Pages pages) {
            LogUtil.i(TAG, "onRefreshAllPages --");
            // Categories load first so refreshPagesParams can put the cached titles onto the pages
            // before the top view sees them.
            loadCategorys();
            refreshPagesParams(pages);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mActivityDestroyFlag) {
                        mTopView.onRefreshAllPages(pages);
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
                        mTopView.onRefreshLayout(pages);
                    }
                }
            });
        }

        @Override
        public void setPage(final int location, final Page page) {
            // Single pages get the same scaling and titles as full page sets before the top view
            // replaces or inserts them.
            refreshPageParams(page);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mActivityDestroyFlag) {
                        mTopView.onReplacePage(location, page);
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
                        mTopView.onRefreshBackground(bg);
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
                        mTopView.onError();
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
                        mTopView.onRemovePage(location, page);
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
                        mTopView.onInsertPage(location, page);
                    }
                }
            });
        }

        @Override
        public void setTitles(List<String> urls) {
            if (urls != null && urls.size() > 0) {
                // Null or empty lists never reach the decode handler; the list object itself is
                // passed along.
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
     * Backoff position since the last complete load; used only on the decode thread.
     */
    private int mRetryDecodeBitmapCount = 0;
    /**
     * Set in onDestroy on the UI thread, and checked by the decode handler and every posted
     * runnable.
     */
    private boolean mActivityDestroyFlag = false;

    private List<ContentType> mCategoryList = new ArrayList<ContentType>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The section id from EXTRA_TEXT keys the backend registration and the loaded
        // notification; it is null if the extra is missing.
        mSectionId = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        mImageFetcher = ImageFetcher.getMetroFetcher(this);
        // The top view must exist before binding, since registered callbacks call it as soon as
        // pages arrive.
        initView();
        bindBackendService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTopView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mTopView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Retries are stopped before releaseResources nulls mTopView, so later decode passes and
        // posted runnables do not start new work.
        mActivityDestroyFlag = true;
        mBitmapDecodeHandler.removeMessages(ACTION_DECODE_BITMAP);
        releaseResources();
    }

    private void resume() {
        mTopView.onResume();
    }

    private void pause() {
        mTopView.onPause();
    }

    private void releaseResources() {
        mImageFetcher.cleanPreloadImage();
        destroyView();
        System.gc();
    }

    private void initView() {
        setContentView(R.layout.section_launcher_layout);
        mTopView = (MainTopView)findViewById(R.id.top_view);
    }

    private void destroyView() {
        // The top view is destroyed and dropped here; posted runnables that would use it are
        // blocked by the flag set earlier.
        mTopView.onDestroy();
        mTopView = null;
    }

    @Override
    protected void onBindBackendService() {
        registerCallback();
    }

    @Override
    protected void onUnbindBackendService() {
        unregisterCallback();
    }

    /**
     * Registration is skipped while unbound; a RemoteException is only printed.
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

    private void loadCategorys(){
        try {
            List<ContentType> cached = ContentTypeManager.getInstance().getContentTypes(this);
            // A null or empty cache result, or an exception, keeps the previous categories.
            if (cached != null && cached.size() != 0){
                mCategoryList.clear();
                mCategoryList.addAll(cached);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshPagesParams(Pages pages) {
        // Changes the Pages object in place, on the binder thread, before the posted runnable
        // hands it to the top view.
        pages.scaleLayout();
        pages.applyCategoryTitles(mCategoryList);
    }

    private void refreshPageParams(Page page) {
        page.scaleLayout();
        page.applyCategoryTitles(mCategoryList);
    }

    private int getRetryDecodeBitmapTime() {
        int time;
        // Post-increment: the first retry waits 10 * 2^1 = 20 s, the eighth 10 * 2^8 = 2560 s, and
        // every later retry waits 1800 s.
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
