/*
 * Prefetches images for list items just beyond the visible range of an AdapterView, in the
 * direction the user is moving. preloadImagePosition compares the new position with the previous
 * one and builds a start/end window of preloadCount items, either past the last visible item or
 * before the first one. It posts that window to a handler on a background thread that is started
 * on first use. The handler calls collectItemUrls to turn the window into URLs read from items
 * implementing ImageUrlSource, then passes them to the ImageFetcher. release stops the thread, and
 * a later preload call starts a fresh one.
 */
package com.alvilin.livevideo.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.AdapterView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.image.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public final class AdapterImagePreloader {
    /**
     * Items returned by the AdapterView must implement this, because collectItemUrls casts each
     * item to it.
     */
    public static interface ImageUrlSource {
        String getImageUrl();
    }

    private PreloadHandler preloadHandler;
    private ImageFetcher imageFetcher;
    public int stateIdle = 0;
    public int stateLoading = 1;
    /**
     * Position from the previous call; comparing the new position against it decides between
     * forward and backward preloading.
     */
    private int lastPosition = 0;

    /**
     * Number of items fetched per window; resetPreloadCount lowers it to 5.
     */
    private int preloadCount = 6;

    public AdapterImagePreloader(Context context, ImageFetcher imageFetcher) {
        // When no fetcher is passed in, the shared instance for the context is used.
        if (imageFetcher == null) {
            this.imageFetcher = ImageFetcher.getImageFetcher(context);
        } else {
            this.imageFetcher = imageFetcher;
        }
    }

    public final void resetPreloadCount() {
        this.preloadCount = 5;
    }

    public final void preloadImagePosition(AdapterView adapterView, int pos) {
        if (adapterView == null || pos < 0) {
            LogUtil.e("AdapterImagePreLoader", "preloadImagePosition got illegal argument:" + adapterView + ". pos:" + pos);
            return;
        }
        try {
            int start, end;
            final int min = adapterView.getFirstVisiblePosition();
            final int max = adapterView.getLastVisiblePosition();
            // Example: with items 10 to 15 visible and preloadCount 6, moving forward gives start
            // 16 and end 22, so items 16 to 21 are read. Moving back gives start 9 and end 3,
            // which collectItemUrls swaps and then reads in descending order.
            if (pos >= this.lastPosition) {
                start = max + 1;
                end = start + this.preloadCount;
            } else {
                start = min - 1;
                end = start - this.preloadCount;
            }
            this.lastPosition = pos;
            // The thread is created on first use and again after release has nulled the handler.
            if (this.preloadHandler == null) {
                HandlerThread thread = new HandlerThread("AdapterImagePreLoader");
                thread.start();
                this.preloadHandler = new PreloadHandler(thread.getLooper());
            }
            // Message what 1 matches MSG_PRELOAD; arg1 and arg2 carry the window bounds and obj
            // carries the view.
            this.preloadHandler.sendMessage(this.preloadHandler.obtainMessage(1, start, end, adapterView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void release() {
        if (this.preloadHandler != null) {
            this.preloadHandler.removeCallbacksAndMessages(null);
            // Quitting the looper ends the HandlerThread, and nulling the field lets the next
            // preload call start a new one.
            this.preloadHandler.getLooper().quit();
            this.preloadHandler = null;
        }
    }

    private final class PreloadHandler extends Handler {
        /** msg-preload data. AdapterView */
        static final int MSG_PRELOAD = 1;

        PreloadHandler(Looper looper) {
            super(looper);
        }

        public final void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_PRELOAD:
                        try {
                            List<String> loadingList = collectItemUrls((AdapterView) msg.obj, msg.arg1, msg.arg2);
                            if (loadingList.size() > 0) {
                                // The first URL is passed separately alongside the whole list; for
                                // backward windows it is the item nearest the visible range.
                                imageFetcher.preloadImage(loadingList.get(0), loadingList);
                            }
                            LogUtil.v("AdapterImagePreLoader", "handle MSG_PRELOAD message");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        LogUtil.w("AdapterImagePreLoader", "unknown message: " + msg.what);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static List<String> collectItemUrls(AdapterView view, int start, int end) {
        List<String> result = new ArrayList<String>();
        try {
            // A start greater than end marks a backward window. The bounds are swapped so clamping
            // works on an ascending range, while asc keeps the order in which items are read.
            boolean asc = start < end;
            if (!asc) {
                int temp = start;
                start = end;
                end = temp;
            }
            int count = view.getCount();
            // A window lying entirely below 0, or entirely at or beyond count, yields an empty
            // list; a window that only partly overlaps is clamped to the range 0 to count.
            if (start < 0) {
                if (end < 0) {
                    return result;
                }
                start = 0;
            }
            if (end > count) {
            	if (start >= count) {
            		return result;
            	}
            	end = count;
            }
            ImageUrlSource item;
            if (asc) {
                for (int i = start; i < end; i++) {
                    item = (ImageUrlSource) view.getItemAtPosition(i);
                    String imgUrl = item.getImageUrl();
                    result.add(imgUrl);
                }
            } else {
                for (int i = end - 1; i >= start; i--) {
                    item = (ImageUrlSource) view.getItemAtPosition(i);
                    result.add(item.getImageUrl());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
