/*
 * Loads the launcher's page layout on a background thread and hands the result to one listener.
 * getInstance returns a single shared instance. init must run before setPagesListener: it keeps
 * the application context and starts the reader thread. setPagesListener either delivers pages
 * already held or posts message 1 to that thread. ReadHandler obtains the sdcard cache and calls
 * LayoutParser.loadLayout, whose result comes back through onPagesLoaded. The loading flag is
 * shared by both threads and stops a second read from being posted while one is pending.
 */
package com.alvilin.launcher.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.common.cache.CacheManager;
import com.alvilin.common.cache.impl.Cache;
import com.alvilin.common.cache.impl.CacheListener;
import com.alvilin.base.util.Logger;
import com.alvilin.launcher.model.Pages;
import com.alvilin.launcher.model.Splash;
import com.alvilin.launcher.util.LayoutParser;

import java.util.List;

public final class MetroController implements LayoutParser.LayoutCallback {
    private final String TAG = MetroController.class.getSimpleName();
    private final int version = 1;
    /**
     * Stays true until the first successful load. It is passed to loadLayout and decides whether a
     * missing sdcard cache ends a read.
     */
    private boolean useDefaultCache = true;
    private static MetroController instance;
    /**
     * Volatile because setPagesListener writes it and the load callback reads it, possibly on
     * another thread.
     */
    private volatile PagesListener pagesListener;
    private Context appContext;
    private Cache sdcardCache;
    private Pages pages;
    private Handler readHandler;
    /**
     * Set when a read is posted. Cleared by onPagesLoaded or by any failure path in ReadHandler.
     */
    private volatile boolean loading;

    public interface PagesListener {
        void onPagesReady(Pages pages);
    }

    public MetroController() {
        loading = false;
        appContext = null;
        // Starts non-null, and onPagesLoaded only ever replaces it with a non-null value.
        pages = new Pages();
    }

    public synchronized static MetroController getInstance() {
        if (instance == null)
            instance = new MetroController();
        return instance;
    }

    /**
     * Later calls neither replace the stored context nor start a second thread. This must be
     * called before setPagesListener, which uses readHandler.
     */
    public void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        if (readHandler == null) {
            HandlerThread thread = new HandlerThread("Read_Metro_Thread");
            thread.start();
            readHandler = new ReadHandler(thread.getLooper());
        }
    }

    public void setPagesListener(PagesListener listener) {
        this.pagesListener = listener;
        // A null listener only clears the field. If a read is already running, the new listener
        // gets the result when onPagesLoaded fires.
        if (listener != null && !loading) {
            try {
                if (pages == null || !pages.hasValidPage()) {
                    loading = true;
                    // Dropping any queued read first leaves at most one read pending.
                    readHandler.removeMessages(1);
                    readHandler.sendEmptyMessageDelayed(1, 0);
                } else {
                    // Already-valid pages are delivered at once, on the caller's thread.
                    pagesListener.onPagesReady(pages);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public Pages getPages() {
        return this.pages;
    }

    @Override
    public void onSectionLoaded(String url) {

    }

    @Override
    public void onSplashLoaded(boolean success, Splash splash) {
    }

    @Override
    public void onPagesLoaded(boolean success, Pages pages, List<String> fileList, String
            version) {
        // A failed or invalid result only clears loading and keeps the previous pages, so the next
        // setPagesListener call retries.
        loading = false;
        if (success && pages != null && pages.hasValidPage()) {
            // After this, later reads pass false to loadLayout and stop when no sdcard cache can
            // be obtained.
            useDefaultCache = false;
            this.pages = pages;
            if (pagesListener != null) {
                pagesListener.onPagesReady(this.pages);
            }
        }
    }

    final class ReadHandler extends Handler {

        public ReadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        if (appContext != null) {
                            // The cache lookup is retried on every read while the cache is still
                            // null.
                            if (sdcardCache == null) {
                                try {
                                    sdcardCache = CacheManager.getInstance(appContext).getSdcardCache();
                                    if (sdcardCache == null) {
                                        Logger.e(TAG, "&&&&&&&&&&&&&&&&&&&&&&&& can't init sdcard cache.");
                                    } else {
                                        Logger.debug(TAG, "&&&&&&&&&&&&&&&&&&&&&&&& sdcard cache: " + sdcardCache.getCachePath());
                                        sdcardCache.setCacheListener(new CacheListener());
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                                // Before any successful load, useDefaultCache is true, so parsing
                                // goes ahead even with a null cache.
                                if (!useDefaultCache && sdcardCache == null) {
                                    loading = false;
                                    return;
                                }
                            }
                            try {
                                // loadLayout reports through onPagesLoaded. The catch below clears
                                // loading only when the call throws.
                                LayoutParser.loadLayout(appContext, MetroController.this,
                                        sdcardCache, useDefaultCache, "");
                            } catch (Throwable t) {
                                loading = false;
                                t.printStackTrace();
                            }
                        } else {
                            // Without a context nothing can load. Clearing the flag lets a later
                            // setPagesListener retry.
                            loading = false;
                        }
                    } catch (Throwable t) {
                        loading = false;
                        t.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
