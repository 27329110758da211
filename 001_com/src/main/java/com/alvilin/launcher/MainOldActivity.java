/*
 * Hosts the launcher's main screen. It binds a backend service and registers binder callbacks;
 * their page, splash and message updates are posted to the UI thread and applied to a MainTopView.
 * Title bitmaps are decoded on a shared worker thread, with growing retry delays. Online
 * parameters are loaded either through Umeng or through AnalyticsInitializer, depending on
 * AppConstants.getOnlineMode(), and the device id is then synced to the backend. onCreate binds,
 * onBindBackendService registers callbacks, and onDestroy unregisters them, may shut the backend
 * down and nulls topView, so the topView runnables check mActivityDestroyFlag first.
 */
package com.alvilin.launcher;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.alvilin.config.online.AnalyticsInitializer;
import com.alvilin.backend.MetroCallback;
import com.alvilin.backend.NotificationCallback;
import com.alvilin.backend.ServiceCallback;
import com.alvilin.common.activity.EntranceActivity;
import com.alvilin.common.api.impl.types.ContentType;
import com.alvilin.common.cache.ContentTypeManager;
import com.alvilin.common.imageloader.CacheManager;
import com.alvilin.common.notification.NotificationDispatcher;
import com.alvilin.common.params.AppConfig;
import com.alvilin.common.params.AppConstants;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.Logger;
import com.alvilin.common.util.TimeUtils;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;
import com.alvilin.launcher.model.Splash;
import com.alvilin.launcher.app.LauncherSettings;
import com.alvilin.launcher.view.MainTopView;
import com.alvilin.livevideo.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import app.account.AccountApi;
import app.upgrade.UpgradeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainOldActivity extends EntranceActivity {
    private CacheManager bitmapLoader;

    private MainTopView topView;

    /**
     * Static, so a single worker thread and looper serve every instance of this activity. The
     * static block below starts it during class initialization, before any instance exists, so
     * decodeHandler's getLooper() call at construction finds a running thread. onDestroy clears
     * this instance's pending messages, but the thread is never quit here.
     */
    private static HandlerThread workerThread = new HandlerThread("WorkerThread");
    /**
     * Handles both bitmap decoding and online-parameter retries off the UI thread. Because both
     * message kinds share this queue, removeCallbacksAndMessages(null) in onDestroy cancels both.
     */
    private Handler decodeHandler = new Handler(workerThread.getLooper()) {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_DECODE_BITMAP:
                    Logger.i(TAG, "handle ACTION_DECODE_BITMAP");
                    if(msg.obj != null) {
                        // If any URI fails, the whole original list is re-sent, not just the
                        // undecoded entries, so bitmaps that did load are requested again on the
                        // retry.
                        List<String> uris = (List<String>) msg.obj;
                        List<String> undecoded = new ArrayList<String>();
                        int totalSize = 0;
                        for(int i = 0, size = uris.size(); i < size; i++) {
                            Bitmap b = bitmapLoader.getBitmap(uris.get(i), true);
                            if(b == null) {
                                undecoded.add(uris.get(i));
                            }else {
                                totalSize += FileUtil.getBitmapSize(b);
                            }
                        }
                        
                        if(undecoded.size() > 0) {
                            Message m = decodeHandler.obtainMessage(ACTION_DECODE_BITMAP, uris);
                            // retryDelaySeconds() returns seconds, hence the factor of 1000 for
                            // the millisecond delay.
                            decodeHandler.sendMessageDelayed(m, retryDelaySeconds() * 1000);
                            bitmapDecodeFailed = true;
                            Logger.i(TAG, "decode bitmap failed");
                        }else {
                            // Only the fully decoded path reports to the backend, and it always
                            // reports false. It also resets the retry counter, so a later failing
                            // batch starts again at zero delay. Any exception here, including one
                            // from a null mBackendService, is swallowed.
                            try {
                                Logger.i(TAG, "load bitmap finish, total size: " + totalSize);
                                bitmapDecodeFailed = false;
                                mBackendService.notifyBitmapState(bitmapDecodeFailed);
                                decodeRetryCount = 0;
                            } catch (Throwable e) {
                            }
                        }
                    }
					break;
                // In online mode 1 initOnlineParams schedules this message itself, so handling it
                // re-enters that method on the worker thread.
                case ACTION_INIT_ONLINE_PARAMS:
                    initOnlineParams();
                    break;
            }
        }
        
    };
    
    /**
     * The backendConnected flag set here decides in onDestroy whether the backend is shut down.
     */
    private ServiceCallback.Stub remoteCallback = new ServiceCallback.Stub() {
        @Override
        public void onServiceBound() throws RemoteException {
            backendConnected = true;
        }
    };
    
    /**
     * Page and layout updates arrive on binder threads. Layout scaling and category titles are
     * applied on the calling thread, and only the topView call is posted to the UI thread.
     */
    private MetroCallback.Stub pageCallback = new MetroCallback.Stub() {
        
        @Override
        public void onReady() {
            // Backend callbacks arrive on binder threads, so view work is posted to the UI thread.
            // The runnable checks mActivityDestroyFlag again, because the activity may be torn down before
            // it runs.
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if(!mActivityDestroyFlag) {
                        topView.onError();
                    }
                }
            });
        }

        @Override
        public void setSplash(final Splash splash) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!mActivityDestroyFlag) {
                        topView.onRefreshSplash(splash);
                    }
                }
            });
        }

        @Override
        public void updatePages(final List<Page> pages) {
        }

        @Override
        public void setPages(final Pages pages) {
            Logger.i(TAG, "callback onRefreshAllPages()");
            try {
                List<ContentType> contents = ContentTypeManager.getInstance().getContentTypes(MainOldActivity.this);
                // A null or empty result keeps the previous pageItems, so titles fall back to the
                // last known content types instead of being cleared.
                if(contents != null && contents.size() != 0) {
                    pageItems.clear();
                    pageItems.addAll(contents);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            
            // Runs before posting, so the UI thread receives pages already scaled and titled with
            // the current pageItems.
            pages.scaleLayout();
            pages.applyCategoryTitles(pageItems);
            
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!mActivityDestroyFlag) {
                        Logger.i(TAG, "refresh all pages");
                        // After a rebind, the first full page set is dropped and the flag is
                        // cleared, so the top view keeps its existing pages; later setPages calls
                        // refresh normally.
                        if(!backendRebinded) {
                            topView.onRefreshAllPages(pages);
                        } else {
                            backendRebinded = false;
                        }
                    }
                }
            });
        }

        @Override
        public void showMessage(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!mActivityDestroyFlag) {
                        topView.onRefreshBackground(message);
                    }
                }
            });
        }

        @Override
        public void replacePages(final Pages pages) {
            pages.scaleLayout();
            pages.applyCategoryTitles(pageItems);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!mActivityDestroyFlag) {
                        topView.onRefreshLayout(pages);
                    }
                }
            });
        }

        @Override
        public void setPage(final int index, final Page p) {
            p.scaleLayout();
            p.applyCategoryTitles(pageItems);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!mActivityDestroyFlag) {
                        topView.onReplacePage(index, p);
                    }
                }
            });
        }

        @Override
        public void removePage(final int index, final Page p) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!mActivityDestroyFlag) {
                        topView.onRemovePage(index, p);
                    }
                }
            });
        }

        @Override
        public void insertPage(final int index, final Page p) {
            p.scaleLayout();
            p.applyCategoryTitles(pageItems);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!mActivityDestroyFlag) {
                        topView.onInsertPage(index, p);
                    }
                }
            });
        }

        @Override
        public void setTitles(List<String> uris) {
            // Null or empty lists are ignored; otherwise decoding is handed to the worker thread
            // rather than done on the binder thread.
            if(uris != null && uris.size() > 0) {
                decodeHandler.obtainMessage(ACTION_DECODE_BITMAP, uris).sendToTarget();
            }
        }
        
    };
    
    /**************************************
     *   Monitor status of notifications  *
     **************************************/
    private NotificationCallback.Stub notificationCallback = new NotificationCallback.Stub() {
        @Override
        public void onNotificationPosted(final String title, final Bundle data) throws RemoteException {
            // These runnables touch only NotificationDispatcher, not topView, and they have no
            // mActivityDestroyFlag check.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A missing "state" key logs as false.
                    Logger.i(TAG, "get notification from backend service: " + data.getBoolean("state", false));
                    NotificationDispatcher.putSticky(title, data);
                }
            });
        }

        @Override
        public void onNotificationCancelled(final String title) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NotificationDispatcher.removeSticky(title);
                }
            });
        }
    };
    
    /**
     * what codes for decodeHandler; both are removed as a group in onDestroy.
     */
    private static final int ACTION_DECODE_BITMAP = 0;
    private static final int ACTION_INIT_ONLINE_PARAMS = 2;
    
    private static final String TAG = "MainActivity";
    
    /**
     * Set by onBackPressed; onDestroy releases TimeUtils only when this is true.
     */
    private boolean exitRequested = false;
    /**
     * handlerIntent overwrites this from the intent extra and uses the current value as the
     * default when the extra is absent.
     */
    private boolean showSplash = true;
    private boolean bitmapDecodeFailed = false;
    private int decodeRetryCount = 0;
    /**
     * Content types used to title categories. setPages refills the list, and the page-preparing
     * callbacks read it, all on binder threads.
     */
    private List<ContentType> pageItems = new ArrayList<ContentType>();
    private Handler uiHandler = new Handler();
    
    private boolean backendConnected = false;
    /**
     * Set when the backend binds a second time and consumed by the next setPages.
     */
    private boolean backendRebinded = false;
    /**
     * True after the first onBindBackendService, so that later calls are recognized as rebinds.
     */
    private boolean backendBound = false;
    
    static {
        workerThread.start();
    }
    
    /**
     * Both comparisons post-increment decodeRetryCount, so one call can advance it by two.
     * Starting from 0, successive calls return 0, then 80 (count 3, 10*2^3), 320 (count 5), 1280
     * (count 7), and 1800 seconds once the second test sees 8. A fully decoded batch resets the
     * counter to 0.
     */
    private int retryDelaySeconds() {
        int delay = 0;
        if(decodeRetryCount++ <= 0) {
            delay = 0;
        } else if(decodeRetryCount++ < 8) {
            Logger.i(TAG, "retry decode bitmap " + decodeRetryCount + " times");
            delay = (int) (10 * Math.pow(2, decodeRetryCount));
        } else {
            Logger.i(TAG, "retry decode bitmap after 1800s");
            delay = 1800;
        }
        
        return delay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.launcher_layout_main);
        
        topView = (MainTopView) findViewById(R.id.top_view);

        // The low-space dialog only informs. Its OK button just dismisses it and takes focus, so a
        // single key press closes it.
        if (FileUtil.isDiskOutOfSpace(this)) {
            final Dialog dialog = new Dialog(this, R.style.TranslucentNoTitle);
            dialog.setContentView(R.layout.out_of_space_warning);
            dialog.show();
            Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            okBtn.requestFocus();
        }
        
        // Assigned before bindBackendService(), because the setTitles path decodes with this
        // loader.
        bitmapLoader = CacheManager.getInstance(this);
        
        // Unregistered in onDestroy. The action string must match the one checked in
        // paramsReceiver.
        registerReceiver(paramsReceiver, 
                new IntentFilter("alvilin.intent.action.UPDATE_UMENG_PARAM"));
        checkNetworkType(this);
        bindBackendService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.topView.onResume();
        // The upgrade check is best effort: any failure is printed and resume continues.
        try {
            UpgradeManager upgradeService = UpgradeManager.getInstance(this);
            if (upgradeService != null) {
                upgradeService.checkUpdateIfIdle();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        topView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so the shared worker thread does no more decoding or online-param retries
        // for this instance before the callbacks are detached.
        decodeHandler.removeCallbacksAndMessages(null);
        onBeforeDestroy();
        try {
            // Each backend call here is wrapped, so a dead or null service cannot stop
            // destruction. Shutdown is requested only when remoteCallback reported the service
            // bound, or when LauncherSettings says the plugin library was updated.
            mBackendService.onReady();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if(backendConnected || LauncherSettings.isPluginSoUpdated(MainOldActivity.this)) {
            try {
                mBackendService.shutdown();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
        
        unregisterReceiver(paramsReceiver);
        
        // topView is nulled after this point. UI runnables still queued rely on their mActivityDestroyFlag
        // check to avoid touching it.
        topView.hideChrome();
        topView = null;
        uiHandler.removeCallbacksAndMessages(null);

        if (exitRequested) {
            TimeUtils.release(this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On the entrance screen, Back first moves focus to the first tab. The default handling
        // runs only when focusFirstTab() returns false. Non-entrance instances go straight to the
        // default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mIsEntrance) {
                return super.onKeyUp(keyCode, event);
            } else {
                if (this.topView.focusFirstTab()) {
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The stored decoder index doubles as the default for the extra, and the setting is
        // written only when the returned index differs from it.
        if (data != null && data.hasExtra("tv_decoder")) {
            int decoderIndex = AppSetting.getTvDecoderType(this);
            int resultIndex = data.getIntExtra("tv_decoder", decoderIndex);
            if (resultIndex != decoderIndex) {
                AppSetting.setTvDecoderType(this, resultIndex);
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.exitRequested = true;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected final void handlerIntent(Intent intent) {
        super.handlerIntent(intent);
        this.showSplash = intent.getBooleanExtra("intent.extra.show_splash", this.showSplash);
        Logger.i(TAG, "%%%%%%%% mShowSplash: " + this.showSplash + "  mExitDirectly: " + !mIsEntrance);
    }

    @Override
    protected final void onBindBackendService() {
        super.onBindBackendService();
        if (backendBound) {
            onBackendReconnected();
        }
        backendBound = true;
        initOnlineParams();
        
        try {
            // Registration is skipped when the activity is destroyed or there is no service.
            // prepare() and refresh() sit outside that check, so with a null service they throw
            // and the outer catch absorbs it.
            if(!mActivityDestroyFlag && mBackendService != null) {
            
                try {
                    Logger.i(TAG, "register metro callback");
                    mBackendService.setMetroEnabled(true);
                    mBackendService.registerNotificationCallback(this.notificationCallback);
                    mBackendService.registerServiceCallback(this.remoteCallback);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            
            mBackendService.prepare();
            mBackendService.refresh();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Requests a refresh, then detaches all three callbacks from the backend. A null service skips
     * the detaching.
     */
    private void onBeforeDestroy() {
        try {
            mBackendService.refresh();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (mBackendService != null) {
            try {
                Logger.i(TAG, "unregister metro callback");
                mBackendService.removePageCallback(this.pageCallback);
                mBackendService.unregisterNotificationCallback(this.notificationCallback);
                mBackendService.unregisterServiceCallback(this.remoteCallback);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    private void onBackendReconnected() {
        backendRebinded = true;
        
        Logger.w(TAG, "Backend service has been rebinded.");
    }
    
    @Override
    public final void onNetWorkChange(boolean available) {
        super.onNetWorkChange(available);
        
        // topView is null after onDestroy, so late network events are dropped.
        if (topView != null) {
            topView.onNetworkStateChanged(available);
        }
    }
    
    
    /**
     * init params which read from server
     */
    private void initOnlineParams() {
        // Mode 0 uses Umeng online config and mode 1 uses AnalyticsInitializer; any other mode
        // only syncs the device info below. In mode 0 the configs are loaded right away and again
        // in UmengInitTask when Umeng delivers data.
        if(AppConstants.getOnlineMode() == 0) {
            // Umeng
            Log.d("AlvilinParams", "initOnlineParams  Umeng~~~~~~~~~~~~~~~~");
            MobclickAgent.updateOnlineConfig(this);
            MobclickAgent.setSessionContinueMillis(2 * 60000); 
            MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
                
                @Override
                public void onDataReceived(JSONObject data) {
                    new Thread(new UmengInitTask()).start();
                }
            });
            
            try {
                AppConstants.loadConfig(this);
                AppConfig.loadConfig(this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            
            // Cancels any mode-1 retry still queued on the worker thread.
            decodeHandler.removeMessages(ACTION_INIT_ONLINE_PARAMS);
        } else if(AppConstants.getOnlineMode() == 1) {
            // Alvilin
            Log.d("AlvilinParams", "initOnlineParams  Alvilin~~~~~~~~~~~~~~~~");
            AnalyticsInitializer.init(this);
            AnalyticsInitializer.start(this);
            AnalyticsInitializer.setListener(new AnalyticsInitializer.InitListener() {
                
                @Override
                public void onInitialized() {
                    new Thread(new BackendSyncTask()).start();
                }
                
                @Override
                public void onFailed() {
                    initOnlineParams();     // retry forever
                }
            });
            
            // Removing before sending keeps at most one retry queued. Each handled retry calls
            // this method again, so mode 1 re-initializes every AppConstants.retryDelay
            // milliseconds until onDestroy clears the queue.
            decodeHandler.removeMessages(ACTION_INIT_ONLINE_PARAMS);
            decodeHandler.sendEmptyMessageDelayed(ACTION_INIT_ONLINE_PARAMS, AppConstants.retryDelay);
        }
        
        try {
            // Runs in every mode, so the backend gets the device id even before any online data
            // arrives.
            if(mBackendService != null) {
                mBackendService.syncDeviceInfo(AccountApi.getDeviceId(MainOldActivity.this));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    private BroadcastReceiver paramsReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies four device lists into AppConstants statics. An absent extra sets the
            // matching field to null.
            if("alvilin.intent.action.UPDATE_UMENG_PARAM".equals(intent.getAction())) {
                AppConstants.hardwareDecodeDevices = intent.getStringExtra("intent.extra.USE_HARDWARE_DECODE_DEVICES");
                AppConstants.currentPositionDevices = intent.getStringExtra("intent.extra.SUPPORT_CURRENT_POSITION_DEVICES");
                AppConstants.videoCachingDevices = intent.getStringExtra("intent.extra.SUPPORT_VIDEO_CACHING_DEVICES");
                AppConstants.systemVolumeAdjustDevices = intent.getStringExtra("intent.extra.USE_SYSTEM_VOLUME_ADJUST_DEVICES");
            }
        }
    };
    
    /**
     * Re-runs the mode-1 path: it starts analytics and saves the current configs. On success it
     * syncs device info on a new thread; on failure it falls back to initOnlineParams.
     */
    public final void refreshOnlineParams() {
        AnalyticsInitializer.start(this);
        try {
            AppConstants.saveConfig(this);
            AppConfig.saveConfig(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AnalyticsInitializer.setListener(new AnalyticsInitializer.InitListener() {
            
            @Override
            public void onInitialized() {
                new Thread(new BackendSyncTask()).start();
            }
            
            @Override
            public void onFailed() {
                initOnlineParams();
            }
        });
    }
    
    /**
     * Started on its own thread when Umeng delivers data. It reloads the configs, then switches to
     * the mode-1 flow if the reloaded AppConstants.onlineMode is 1; otherwise it only syncs device
     * info.
     */
    private final class UmengInitTask implements Runnable {

        @Override
        public void run() {
            try {
                AppConstants.loadConfig(MainOldActivity.this);
                AppConfig.loadConfig(MainOldActivity.this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            
            if(AppConstants.onlineMode == 1) {
                refreshOnlineParams();
            } else {
                try {
                    if(mBackendService != null) {
                        mBackendService.syncDeviceInfo(AccountApi.getDeviceId(MainOldActivity.this));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        
    }
    
    /**
     * Runs on a fresh thread and saves the configs before syncing. A null service skips only the
     * sync.
     */
    private final class BackendSyncTask implements Runnable {

        @Override
        public void run() {
            try {
                AppConstants.saveConfig(MainOldActivity.this);
                AppConfig.saveConfig(MainOldActivity.this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            
            if(mBackendService != null) {
                try {
                    mBackendService.syncDeviceInfo(AccountApi.getDeviceId(MainOldActivity.this));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null once onDestroy has run.
     */
    public final View getEntranceView() {
        return topView;
    }
}
