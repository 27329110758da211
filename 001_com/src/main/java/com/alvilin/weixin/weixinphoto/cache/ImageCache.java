/*
 * Loads bitmaps into ImageViews through a memory LruCache, a disk directory at cachePath and
 * background AsyncTasks, leaving the actual download to subclasses through four abstract hooks.
 * Each request first checks memory. On a miss it cancels any other task bound to the view and
 * marks the view with an AsyncDrawable that points to the new task, then starts that task. The
 * task decodes from disk, or downloads first, then caches the bitmap and sets it on the view only
 * if the view still points to that task. The shared lock serializes decoding here with downloading
 * in subclasses.
 */
package com.alvilin.weixin.weixinphoto.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.alvilin.base.util.ImageUtils;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class ImageCache {

    /**
     * Joined with "/" and a file name to build every cache file path.
     */
    private String cachePath = null;
    private File cacheDir = null;
    protected final Object lock = new Object();
    /**
     * Left null by the path-only constructor; memory lookups then return null and nothing is
     * stored in memory.
     */
    protected LruCache<String, Bitmap> memoryCache;

    public ImageCache(long maxBytes, String cachePath) {
        this.cachePath = cachePath;
        this.cacheDir = new File(this.cachePath);
        this.memoryCache = new LruCache<>(maxBytes);
        createCacheDir();
    }

    public ImageCache(String cachePath) {
        this.cachePath = cachePath;
        this.cacheDir = new File(this.cachePath);
        createCacheDir();
    }

    private void createCacheDir() {
        if (cachePath != null) {
            synchronized (lock) {
                File dir = new File(cachePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        }
    }

    /**
     * The memory key is the cache file path built from fileName, while the task's source is the
     * url. A null url does nothing.
     */
    public final void loadImage(String url, ImageView imageView, String fileName) {
        if (url != null) {
            String path = getCacheFilePath(fileName);
            Bitmap bitmap = getBitmapFromMemoryCache(path);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else if (cancelPotentialWork(url, imageView)) {
                try {
                    BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                    // The placeholder must be on the view before execute, so that
                    // cancelPotentialWork and onPostExecute can find the task from the view.
                    imageView.setImageDrawable(new AsyncDrawable(task));
                    task.execute(new String[]{"type_url", url, fileName});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Local files are cached in memory under their own path.
     */
    public final void loadImageFromPath(String path, ImageView imageView, String fileName) {
        if (!StringUtil.isEmpty(path)) {
            Bitmap bitmap = getBitmapFromMemoryCache(path);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else if (cancelPotentialWork(path, imageView)) {
                try {
                    BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                    imageView.setImageDrawable(new AsyncDrawable(task));
                    task.execute(new String[]{"type_path", path, fileName});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs with no view, so onPostExecute finds no task for it and the bitmap only ends up in the
     * memory cache.
     */
    public final void prefetchImage(String url, String fileName) {
        if (!StringUtil.isEmpty(url) && getBitmapFromMemoryCache(getCacheFilePath(fileName)) == null) {
            try {
                new BitmapWorkerTask(null).execute(new String[]{"type_url", url, fileName});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs a fileName. The task writes the file only if it is absent, and no bitmap is decoded.
     */
    public final void downloadImage(String url, String fileName) {
        if (!StringUtil.isEmpty(fileName)) {
            try {
                new BitmapWorkerTask(null).execute(new String[]{"type_download", url, fileName});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Cancels the view's running task unless it is already loading the same data.
    private static boolean cancelPotentialWork(Object data, ImageView imageView) {
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            // source is assigned only when doInBackground starts, so a queued task that has not
            // run yet has a null source and is cancelled.
            Object bitmapData = bitmapWorkerTask.source;
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getWorkerTask();
            }
        }
        return null;
    }

    /**
     * The first bitmap stored for a key stays; a later one for the same key is not stored. Null
     * keys and null or recycled bitmaps are ignored.
     */
    public final void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (!(key == null || bitmap == null || bitmap.isRecycled())) {
            if (memoryCache != null && memoryCache.get(key) == null) {
                memoryCache.put(key, bitmap);
            } else {
                Log.d("RecycleListener", "mMemoryCache.get(data) == null~~~~~~~");
            }
        }
    }

    public final synchronized void removeBitmapFromMemoryCache(String name) {
        if (!(StringUtil.isEmpty(name) || memoryCache == null)) {
            // LruCache.remove already recycles the bitmap it returns, so the isRecycled check
            // below skips a second recycle.
            Bitmap bitmap = memoryCache.remove(name);
            if (!(bitmap == null || bitmap.isRecycled())) {
                bitmap.recycle();
            }
        }
    }

    private Bitmap getBitmapFromMemoryCache(String key) {
        if (memoryCache != null) {
            Bitmap bitmap = memoryCache.get(key);
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Creates the directory on each call if it is missing; the name is appended as given.
     */
    public final String getCacheFilePath(String name) {
        if (this.cacheDir == null) {
            this.cacheDir = new File(this.cachePath);
            if (!this.cacheDir.exists()) {
                this.cacheDir.mkdirs();
            }
        } else if (!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }
        return this.cachePath + "/" + name;
    }

    /**
     * Compares canonical paths, so a name whose ".." parts lead outside the directory gives false.
     * The trailing separator stops a sibling directory such as a "cache2" next to "cache" from
     * matching.
     */
    private boolean isInCacheDir(String path) {
        try {
            String base = new File(this.cachePath + "/").getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return new File(path).getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The first decode reads only the bounds. Example: 2400x1600 (sum 4000) halves to 1200x800;
     * the sum of 2000 is not below 2000, so it halves again to 600x400 with inSampleSize 4.
     */
    public final Bitmap decodeSampledBitmap(String path) {
        synchronized (this.lock) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int height = options.outHeight;
            int width = options.outWidth;
            // halve the size until width + height drops below 2000
            if (width + height > 2000) {
                int rate = 1;
                while (true) {
                    if (width + height < 2000) {
                        break;
                    }
                    width /= 2;
                    height /= 2;
                    rate *= 2;
                }
                options.inSampleSize = rate;
            }
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            return ImageUtils.getBitmapByExit(path, BitmapFactory.decodeFile(path, options));
        }
    }

    public final void clearMemoryCache() {
        if (memoryCache != null) {
            // A limit of -1 is never met by the entry count, so the LruCache evicts, and recycles,
            // every entry.
            memoryCache.trimToSize(-1);
        }
    }

    /**
     * Uses the same sampling as decodeSampledBitmap but without the lock, and turns a decode
     * exception into null.
     */
    public static Bitmap decodeBitmapSafely(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;
        if (width + height > 2000) {
            int rate = 1;
            while (true) {
                if (width + height < 2000) {
                    break;
                }
                width /= 2;
                height /= 2;
                rate *= 2;
            }
            options.inSampleSize = rate;
        }
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            return null;
        }
    }

    protected abstract Bitmap fetchBitmap(String url, String path);

    protected abstract boolean notifyDownloaded(String path, String fileName);

    protected abstract boolean onMissingImage(String fileName);

    protected abstract boolean downloadData(String url, String path);

    public final class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> workerRef;

        /**
         * Only a weak reference to the task is kept, so the placeholder does not keep a finished
         * task alive.
         */
        public AsyncDrawable(BitmapWorkerTask workerTask) {
            this.workerRef = new WeakReference<>(workerTask);
        }

        public final BitmapWorkerTask getWorkerTask() {
            return this.workerRef.get();
        }
    }

    /**
     * execute takes three strings in this order: the request type, the source (a url or a file
     * path) and the cache file name.
     */
    private final class BitmapWorkerTask extends AsyncTask<String, Object, Bitmap> {
        private String fileName;
        private final WeakReference<ImageView> imageViewRef;
        private String requestType;
        private String source;

        public BitmapWorkerTask(ImageView imageView) {
            this.imageViewRef = new WeakReference<>(imageView);
        }

        @Override
        protected final Bitmap doInBackground(String... params) {
            this.requestType = params[0];
            this.source = params[1];
            this.fileName = params[2];
            Bitmap bitmap;
            // For a local file, a failed decode calls onMissingImage; a good bitmap is cached
            // under the source path.
            if ("type_path".equals(this.requestType)) {
                bitmap = decodeSampledBitmap(source);
                if (bitmap == null || bitmap.isRecycled()) {
                    onMissingImage(fileName);
                } else {
                    addBitmapToMemoryCache(source, bitmap);
                }
                return bitmap;
            } else if ("type_url".equals(this.requestType)) {
                String path = getCacheFilePath(fileName);
                if (!isInCacheDir(path)) {
                    return null;
                }
                bitmap = decodeSampledBitmap(path);
                if (bitmap == null) {
                    bitmap = fetchBitmap(source, path);
                }
                if (bitmap == null || bitmap.isRecycled()) {
                    return bitmap;
                }
                addBitmapToMemoryCache(path, bitmap);
                notifyDownloaded(path, fileName);
                return bitmap;
            } else if (!"type_download".equals(this.requestType)) {
                return null;
            } else {
                String path = getCacheFilePath(fileName);
                if (!isInCacheDir(path)) {
                    return null;
                }
                File file = new File(path);
                if (!file.exists()) {
                    if (downloadData(source, path)) {
                        notifyDownloaded(path, fileName);
                    }
                } else {
                    LogUtil.d("ImageCacheWorker", "already exist:" + path + " not need to download and notify have a new photo.");
                }
                // Download requests never return a bitmap, so nothing reaches a view.
                return null;
            }
        }

        @Override
        protected final void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // A cancelled result is dropped. A view that now points to another task, or to
                // none, has been rebound to other data and is left alone.
                if (isCancelled()) {
                    bitmap = null;
                }
                ImageView imageView = this.imageViewRef.get();
                if (this != getBitmapWorkerTask(imageView)) {
                    imageView = null;
                }
                if (!(bitmap == null || bitmap.isRecycled() || imageView == null)) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
