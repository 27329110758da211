package com.alvilin.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.ImageView;

import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SystemUtil;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Ties together the memory cache, the disk cache and background loading. The maps are weak, so
 * entries go away once their url string or ImageView is no longer referenced elsewhere.
 */
final class ImageCacheHelper {

    private static final ExecutorService executor;

    static {
        int procNum = Runtime.getRuntime().availableProcessors();
        // Max is at least 16, e.g. 4 cores give max(12, 16) = 16. With an unbounded
        // LinkedBlockingQueue the pool never grows past the 8 core threads, so at most 8 loads run
        // at once.
        int workNum = Math.max(procNum * 2 + 4, 16);
        int defaultNum = 8;
        executor = new ThreadPoolExecutor(
                defaultNum,
                workNum,
                20, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    private final Context context;
    private final BitmapLruCache memoryCache;
    private final DiskLruCache diskCache;
    private final Handler handler;

    // map for url and lock
    private final Map<String, ReentrantLock> lockMap = Collections.synchronizedMap(
            new WeakHashMap<String, ReentrantLock>());

    // map for image view and url
    private final Map<ImageView, String> urlByView = Collections.synchronizedMap(
            new WeakHashMap<ImageView, String>());

    // map for image view and task
    private final Map<ImageView, Pair<String, Future<?>>> taskByView = Collections.synchronizedMap(
            new WeakHashMap<ImageView, Pair<String, Future<?>>>());

    ImageCacheHelper(Context context, BitmapLruCache memoryCache, DiskLruCache diskCache) {
        this.context = context;
        this.memoryCache = memoryCache;
        this.diskCache = diskCache;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * memoryCache.remove(url) is called only when no remaining view is still bound to the same url.
     */
    final void releaseBitmap(String url, ImageView imageView) {
        if (imageView != null) {
            urlByView.remove(imageView);
        }
        if (!urlByView.containsValue(url)) {
            memoryCache.remove(url);
        }
    }

    final Bitmap getBitmap(String key) {
        return memoryCache.get(key);
    }

    /**
     * Iterating a synchronizedMap's values must hold the map's lock, hence the synchronized block.
     */
    final void clearAll() {
        // cancel all loading tasks
        synchronized (taskByView) {
            Collection<Pair<String, Future<?>>> tasksPending = taskByView.values();
            for (Pair<String, Future<?>> task : tasksPending) {
                Future<?> future = task.second;
                if (future != null && !future.isDone()) {
                    future.cancel(true);
                }
            }
            taskByView.clear();
        }

        // then release all cache bitmaps
        urlByView.clear();
        memoryCache.evictAll();

        // run gc now
        System.gc();
    }

    /**
     * Cancels only when the view's previous task was for a different url; a repeat of the same url
     * keeps running. A null url never cancels, and the stored entry is left in place.
     */
    final void cancelTask(ImageRequest request) {
        Pair<String, Future<?>> taskPair = taskByView.get(request.view);
        if (taskPair != null && request.url != null && !request.url.equals(taskPair.first)) {
            // try to cancel previous task if url has changed
            if (taskPair.second != null && taskPair.second.cancel(true)) {
                LogUtil.d("CacheHelper", "Cancel loading " + request.url);
            }
        }
    }

    final void bindUrl(ImageView imageView, String url) {
        urlByView.put(imageView, url);
    }

    /**
     * Keys still bound to a view through urlByView survive; every other key is passed to
     * memoryCache.remove.
     */
    final void trimUnused() {
        synchronized (memoryCache) {
            // collect cached image keys
            Set<String> keys = memoryCache.snapshot().keySet();
            // keep keys still bound to views
            keys.removeAll(urlByView.values());
            LogUtil.d("CacheHelper", "ImageCache gc, keys = " + keys);
            // release unused cache keys
            for (String key : keys) {
                memoryCache.remove(key);
            }
        }
        // run gc now
        System.gc();
    }

    /**
     * The future is kept per view so that a later request for the same view with another url can
     * cancel it.
     */
    final void submitTask(ImageRequest request) {
        Future<?> task = executor.submit(new LoadTask(request));
        if (request.view != null) {
            // hold future, so that we can cancel if url is changed
            taskByView.put(request.view, new Pair<>(request.url, task));
        }
    }

    /**
     * Background load for one request, retried up to maxTryCount times. The result is always
     * handed back on the main thread.
     */
    final class LoadTask implements Runnable {

        final ImageRequest request;

        LoadTask(ImageRequest request) {
            this.request = request;
        }

        @Override
        public final void run() {
            LogUtil.d("CacheHelper", "start to load " + request.url + ", " + request.size);
            Bitmap bitmap = null;
            // Low-config devices get a single attempt. Others get up to three, retrying after a
            // null result, an OutOfMemoryError or any other Throwable.
            int maxTryCount = DeviceCompatibilitySetting.isLowImgConfigDevice() ? 1 : 3;
            for (int i = 0; i < maxTryCount; i++) {
                ReentrantLock lock;
                synchronized (lockMap) {
                    lock = lockMap.get(request.url);
                    if (lock == null) {
                        lock = new ReentrantLock();
                        lockMap.put(request.url, lock);
                    }
                }
                // A task for a url another task is loading waits for the lock below, then takes
                // that task's bitmap from memory and reports it to its own listener.
                if (lock.isLocked()) {
                    // if task status is waiting, need not load again.
                    LogUtil.d("CacheHelper", "Task is already running, let's wait...");
                }

                lock.lock();
                try {
                    // Memory is checked again under the lock, because another task may have filled
                    // it in the meantime.
                    bitmap = memoryCache.get(request.url);
                    // first, check memory cache
                    if (bitmap != null && !bitmap.isRecycled()) {
                        LogUtil.d("CacheHelper", "Bitmap already in cache, do not need load again.");
                    } else if (request.url.startsWith("http://")) {
                        // url is http prefixed, check disk cache or download bitmap
                        bitmap = decodeBitmap(request.url, request.size);
                    } else if (request.url.startsWith("file://")) {
                        // url is file prefixed, decode local file
                        String path = request.url.substring(7, request.url.length());
                        bitmap = BitmapDecoder.decodeFile(path, request.size.getWidth(), request.size.getHeight());
                    } else if (request.url.startsWith("assets://")) {
                        // url is asset prefixed, decode asset file
                        String path = request.url.substring(9, request.url.length());
                        bitmap = BitmapDecoder.decodeAsset(context.getAssets(), path, request.size.getWidth(), request.size.getHeight());
                    }
                    // Any other scheme leaves bitmap null and uses up every attempt. continue
                    // still runs finally, so the lock is released before the next try.
                    if (bitmap == null) {
                        continue;
                    }
                    // Only non-null results reach the memory cache.
                    memoryCache.put(request.url, bitmap);
                    // bind url to view if any
                    if (request.view != null) {
                        bindUrl(request.view, request.url);
                    }
                    break;
                } catch (OutOfMemoryError e) {
                    LogUtil.e("CacheHelper", "OOM occurred while loading " + request.url + ", retry time: " + i);
                    e.printStackTrace();
                } catch (Throwable throwable) {
                    LogUtil.e("CacheHelper", "Throwable occurred while loading " + request.url);
                    throwable.printStackTrace();
                } finally {
                    // release lock
                    lock.unlock();
                }
            }

            // delivery result via main thread
            final Bitmap result = bitmap;
            // A result recycled before delivery is reported as a failure.
            if (result == null || result.isRecycled()) {
                // bitmap load failure
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.listener.onLoadFailed(request.url);
                    }
                });
            } else {
                // bitmap load success, deliver the result even if view is null
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view is set only if its url tag still matches, so a view rebound to
                        // another url is not overwritten. The listener is called either way.
                        if (request.view != null && request.url.equals(request.view.getTag(Integer.MIN_VALUE))) {
                            request.view.setImageBitmap(result);
                        }
                        request.listener.onLoadComplete2(request.url, result);
                    }
                });
            }
        }
    }

    /**
     * Disk cache first, keyed by the MD5 of the url, then a download that is written back to disk.
     * A null disk cache skips both disk steps.
     */
    private Bitmap decodeBitmap(String url, ImageSize size) {
        String key = DiskCacheUtil.md5Key(url);
        FileInputStream fis = null;
        FileDescriptor fd = null;
        DiskLruCache.Snapshot item = null;
        Bitmap bitmap = null;
        // try to search in disk cache
        try {
            item = diskCache != null ? diskCache.get(key) : null;
            if (item != null) {
                fis = (FileInputStream) item.getInputStream(0);
                fd = fis.getFD();
                bitmap = BitmapDecoder.decodeFileDescriptor(fd, size.getWidth(), size.getHeight());
            }
            if (bitmap != null) {
                LogUtil.d("CacheHelper", "getBitmapFromDiskCache: found " + url);
                return bitmap;
            }
        } catch (IOException e) {
            // flag the process to be killed
            SystemUtil.sNeedKillProcess = true;
        } catch (Throwable ignored) {
        } finally {
            // Closing the snapshot also closes fis, on a hit as well as on a miss.
            if (item != null) {
                item.close();
            }
        }
        // no cached bitmap in disk, download it
        try {
            bitmap = BitmapDecoder.decodeUrl(url, size.getWidth(), size.getHeight());

            // save bitmap to disk cache after downloading
            if (diskCache == null) {
                return bitmap;
            }

            DiskLruCache.Editor editor = diskCache.edit(key);
            if (bitmap != null && editor != null) {
                // The suffix picks the format: a url ending in "png" (any case) is stored as PNG,
                // everything else as JPEG at quality 100.
                Bitmap.CompressFormat format = url.toLowerCase().endsWith("png")
                        ? Bitmap.CompressFormat.PNG
                        : Bitmap.CompressFormat.JPEG;
                OutputStream os = null;
                boolean committed = false;
                try {
                    os = editor.newOutputStream(0);
                    // editor.commit() runs only when a stream was obtained and compress succeeded;
                    // otherwise editor.abort() runs.
                    if (os != null && bitmap.compress(format, 100, os)) {
                        os.close();
                        os = null;
                        editor.commit();
                        committed = true;
                    }
                } finally {
                    DiskCacheUtil.closeQuietly(os);
                    if (!committed) {
                        editor.abort();
                    }
                }
                diskCache.flush();
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
    }
}
