/*
 * Abstract base for loading bitmaps into ImageViews through a memory LruCache and a directory of
 * cached files, with subclasses supplying the download and notification steps. loadLocalImage and
 * loadRemoteImage first check memory, then hand the work to an ImageCacheWorker AsyncTask and put
 * an AsyncDrawable placeholder on the view that points back to that task. cancelPotentialWork uses
 * the placeholder to cancel a view's older load, and onPostExecute uses it to drop results for a
 * view that has since moved on to another task. Memory keys are the local path for local images
 * and cachePathFor(cacheKey) for remote ones, and the worker stores under those same keys. The
 * lock object serializes directory creation and bitmap decoding.
 */
package com.alvilin.weixin.weixinphoto.b;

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
import com.alvilin.weixin.weixinphoto.cache.LruCache;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 图片缓存器的基类
 */
public abstract class ImageCache
{

    /**
     * Null when built with the path-only constructor; every memory lookup, insert and eviction
     * then does nothing.
     */
    protected LruCache<String, Bitmap> memoryCache;

    /** 本地缓存路径 */
    private String cacheDir = null;

    /**
     * Checked in cachePathFor so a deleted directory is recreated before a path into it is
     * returned.
     */
    private File cacheDirFile = null;

    /** 锁对象 */
    protected final Object lock = new Object();

    /**
     * 缓存构造器
     * 
     * @param memCacheSize
     *            内存缓存的最大阈值
     * @param cacheDir
     *            本地缓存路径
     */
    public ImageCache(long memCacheSize, String cacheDir)
    {
        this.cacheDir = cacheDir;
        cacheDirFile = new File(cacheDir);
        memoryCache = new LruCache<String, Bitmap>(memCacheSize);
        ensureCacheDir();
    }
    
    /**
     * 缓存构造器（不创建内存缓存）
     * 
     * @param cacheDir
     *            本地缓存路径
     */
    public ImageCache(String cacheDir)
    {
        this.cacheDir = cacheDir;
        cacheDirFile = new File(cacheDir);
        // Leaves memoryCache null, so nothing is kept in memory and every load goes to a worker.
        ensureCacheDir();
    }

    /**
     * 检测默认目录是否存在，不存在则创建。
     */
    public void ensureCacheDir()
    {
        if (cacheDir == null) {
            return;
        }
        // Holding the shared lock keeps directory creation from running alongside a decode or
        // another creation.
        synchronized (lock)
        {
            File destDir = new File(cacheDir);
            if (!destDir.exists())
            {
                destDir.mkdirs();
            }
        }
    }

    /**
     * 预读图片到本地缓存
     */
    public void prefetch(String url, String fileName)
    {
        if (StringUtil.isEmpty(url))
            return;
        // Skips the fetch when the bitmap is already in memory under its cache path; the worker
        // gets no ImageView, so it only fills the caches and calls onDownloaded.
        if (getBitmapFromMemory(cachePathFor(fileName)) == null)
        {
            try
            {
                new ImageCacheWorker(null).execute(new String[] { TYPE_URL,
                        url, fileName });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检测图片在本地是否存在。
     */
    protected abstract boolean fileExists(String fileName);

    /**
     * 图片下载并缓存到本地后的回调。
     */
    protected abstract boolean onDownloaded(String filePath, String fileName);

    /**
     * 获取指定文件名的图片在本地保存的路径。
     */
    public String cachePathFor(String fileName)
    {
        if (cacheDirFile == null)
        {
            cacheDirFile = new File(cacheDir);
            if (!cacheDirFile.exists())
            {
                cacheDirFile.mkdirs();
            }
        }
        else if (!cacheDirFile.exists())
        {
            cacheDirFile.mkdirs();
        }

        // Example: cacheDir "cache" and fileName "m1" give "cache/m1".
        return cacheDir + "/" + fileName;
    }

    /**
     * 从内存缓存中移除指定图片并回收。
     * 
     * @param cacheName
     *            图片在内存缓存中的键
     */
    public synchronized void evictFromMemory(String cacheName)
    {
        if (StringUtil.isEmpty(cacheName))
            return;
        if (memoryCache != null)
        {
            Bitmap bitmap = memoryCache.remove(cacheName);
            // The removed bitmap is recycled, so it must not still be drawn elsewhere; this method
            // locks the instance, not the lock object.
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
        }
    }

    /**
     * 加载指定文件名的图片到指定的ImageView对象。文件必须存在，否则不起作用。
     * 
     * @param fileName
     *            图片文件名。
     * @param imageView
     *            渲染文件的目标对象。
     * @param data
     *            图片解码失败时传给fileExists的文件名。
     */
    public void loadLocalImage(String fileName, ImageView imageView,
            String data)
    {
        if (StringUtil.isEmpty(fileName))
            return;
        // The memory key here is fileName itself, matching the key the TYPE_PATH worker stores
        // under.
        Bitmap bitmap = getBitmapFromMemory(fileName);
        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
        }
        else
        {
            // Starts a new task only if the view is not already loading this same file; the
            // placeholder is set before execute so a later call on this view can find and cancel
            // the task.
            if (cancelPotentialWork(fileName, imageView))
            {
                try
                {
                    final ImageCacheWorker task = new ImageCacheWorker(
                            imageView);
                    final AsyncDrawable asyncDrawable = new AsyncDrawable(task);
                    imageView.setImageDrawable(asyncDrawable);
                    task.execute(new String[] { TYPE_PATH, fileName, data });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从内存缓存中取得指定图片文件。
     * 
     * @param fileName
     *            文件名
     * @return Bitmap实例。文件不存在时，返回null。
     */
    public Bitmap getBitmapFromMemory(String fileName)
    {
        Bitmap bitmap = null;
        if (memoryCache != null)
        {
            bitmap = memoryCache.get(fileName);
            // A recycled bitmap is treated as missing but left in the cache.
            if (bitmap != null && !bitmap.isRecycled())
            {
                return bitmap;
            }
        }
        return null;
    }

    /**
     * 加载网络图片到指定的ImageView对象，优先使用本地缓存文件。
     * 
     * @param url
     *            图片文件下载地址。
     * @param imageView
     *            渲染文件的目标对象。
     * @param data
     *            本地缓存的文件名。
     */
    public void loadRemoteImage(String url, ImageView imageView, String data)
    {
        if (url == null)
            return;
        // Remote images are keyed in memory by the cache file path built from data, not by the
        // URL, while cancelPotentialWork compares against the URL.
        String cacheName = cachePathFor(data);
        Bitmap bitmap = getBitmapFromMemory(cacheName);
        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
        }
        else
        {
            if (cancelPotentialWork(url, imageView))
            {
                try
                {
                    final ImageCacheWorker task = new ImageCacheWorker(
                            imageView);
                    final AsyncDrawable asyncDrawable = new AsyncDrawable(task);
                    imageView.setImageDrawable(asyncDrawable);
                    task.execute(new String[] { TYPE_URL, url, data });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 下载文件。
     **/
    protected abstract boolean downloadFile(String url, String tofile);

    /**
     * 自定义下载操作。
     **/
    protected abstract Bitmap downloadBitmap(String url, String tofile);

    /**
     * 取消该ImageView上加载其他图片的任务；若已在加载同一图片则返回false。
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView)
    {
        final ImageCacheWorker bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null)
        {
            // source is set only when doInBackground starts, so a task still queued has null
            // source and is always cancelled. Example: a view loading URL A asked for B cancels A
            // and returns true; asked for A again it returns false and no second task starts.
            final String bitmapData = bitmapWorkerTask.source;
            if (bitmapData == null || !bitmapData.equals(data))
            {
                bitmapWorkerTask.cancel(true);
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 加载过程中的占位Drawable，持有加载任务的弱引用。
     */
    public class AsyncDrawable extends BitmapDrawable
    {
        /**
         * Weak so the placeholder does not keep a task alive; once collected, getWorkerTask
         * returns null and the view counts as having no pending load.
         */
        private final WeakReference<ImageCacheWorker> workerReference;

        public AsyncDrawable(ImageCacheWorker bitmapWorkerTask)
        {
            workerReference = new WeakReference<ImageCacheWorker>(
                    bitmapWorkerTask);
        }

        public ImageCacheWorker getWorkerTask()
        {
            return workerReference.get();
        }
    }

    /**
     * 取得渲染该ImageView的线程实例。
     */
    private static ImageCacheWorker getBitmapWorkerTask(ImageView imageView)
    {
        if (imageView != null)
        {
            final Drawable drawable = imageView.getDrawable();
            // Only the placeholder set by the load methods links a view to its task; any other
            // drawable means no load is pending.
            if (drawable instanceof AsyncDrawable)
            {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getWorkerTask();
            }
        }
        return null;
    }

    /**
     * 将图片加入内存缓存，缓存中已有该键时不覆盖。
     * 
     * @param data
     *            缓存键（本地路径或缓存文件路径）。
     * @param bitmap
     *            图片对象。
     */
    public void addBitmapToMemory(String data, Bitmap bitmap)
    {
        if (data == null || bitmap == null || bitmap.isRecycled())
        {
            return;
        }
        // An existing entry under the same key is kept and the new bitmap is not stored; the log
        // line is also reached when there is no memory cache.
        if (memoryCache != null && memoryCache.get(data) == null)
        {
            memoryCache.put(data, bitmap);
        }
        else
        {
            Log.d("RecycleListener","mMemoryCache.get(data) == null~~~~~~~");
        }
    }

    /**
     * 清除内存缓存
     */
    public void clearMemory()
    {
        if (memoryCache != null)
        {
            memoryCache.trimToSize(-1);
        }
    }

    /**
     * 图片渲染线程。
     */
    private class ImageCacheWorker extends AsyncTask<Object, Void, Object>
    {
        /**
         * Filled from the params in doInBackground: the task type, the source path or URL, and the
         * cache key.
         */
        private String type;

        private String source;

        private String cacheKey;

        /**
         * Weak so a pending task does not keep a discarded view alive; prefetch and startDownload
         * pass null.
         */
        private final WeakReference<ImageView> imageRef;

        public ImageCacheWorker(ImageView imageView)
        {
            imageRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Object doInBackground(Object... params)
        {
            // The cast works because callers pass a String[], which Java uses directly as the
            // varargs array; the order is type, source, cacheKey.
            String[] arrays = (String[]) params;
            type = arrays[0];
            // source
            source = arrays[1];
            // cacheKey
            cacheKey = arrays[2];

            Bitmap bitmap = null;
            if (TYPE_PATH.equals(type))
            {
                /** 本地路径 **/
                bitmap = decodeSampledBitmap(source);
                if (bitmap == null || bitmap.isRecycled())
                {
                    // On decode failure the subclass is handed cacheKey; its result is ignored and
                    // no bitmap reaches the view.
                    fileExists(cacheKey);
                }
                else
                {
                    // 加入内存缓存
                    addBitmapToMemory(source, bitmap);
                }
            }
            else if (TYPE_URL.equals(type))
            {
                /** 网络路径 **/
                String cachePath = cachePathFor(cacheKey);
                // Disk first, then download to cachePath; onDownloaded runs whenever a usable
                // bitmap is obtained, including from an existing file, not only after a fresh
                // download.
                bitmap = decodeSampledBitmap(cachePath);
                if (bitmap == null)
                {
                    bitmap = downloadBitmap(source, cachePath);
                }

                if (bitmap != null && !bitmap.isRecycled())
                {
                    // 加入内存缓存
                    addBitmapToMemory(cachePath, bitmap);

                    // 通知
                    onDownloaded(cachePath, cacheKey);
                }
            }
            else if (TYPE_DOWNLOAD.equals(type))
            {
                //只下载文件。

                String cachePath = cachePathFor(cacheKey);
                File cacheFile = new File(cachePath);
                // An existing file is neither downloaded again nor reported; this branch never
                // decodes, so it returns null and onPostExecute does nothing.
                if (!cacheFile.exists()) {
                    // 下载
                    boolean success = downloadFile(source, cachePath);
                    if (success) {
                        // 通知
                        onDownloaded(cachePath, cacheKey);
                    }
                } else {
                    LogUtil.d("ImageCacheWorker", "already exist:" + cachePath + " not need to download and notify have a new photo.");
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Object value)
        {
            Bitmap bitmap = (Bitmap) value;
            if (bitmap != null)
            {
                // A cancelled task has already cached its bitmap in doInBackground but does not
                // display it.
                if (isCancelled())
                {
                    bitmap = null;
                }
                ImageView imageView = imageRef.get();
                final ImageCacheWorker bitmapWorkerTask = getBitmapWorkerTask(imageView);
                // Only the task the view's placeholder points to may set the image; if the view
                // was rebound to another task or collected, the result is dropped.
                if (this != bitmapWorkerTask)
                {
                    imageView = null;
                }
                if (bitmap != null)
                {
                    if (!bitmap.isRecycled() && imageView != null)
                    {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    public Bitmap decodeSampledBitmap(String path)
    {
        // Holding the shared lock means only one decode runs at a time per cache, whatever thread
        // calls it.
        synchronized (lock)
        {
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile reads only the size into outWidth and
            // outHeight and returns no bitmap.
            BitmapFactory.decodeFile(path, options);

            // Calculate inSampleSize
            int width = options.outWidth;
            int height = options.outHeight;
            // Halves until width plus height falls below 2000, doubling the sample size each time.
            // Example: 3000x2000 sums to 5000, then 1500x1000 (2500) with size 2, then 750x500
            // (1250) with size 4, so inSampleSize is 4. A sum of exactly 2000 is not sampled
            // because the outer test is strict.
            if (width + height > 2000)
            {
                int sampleSize = 1;
                while (width + height >= 2000)
                {
                    width = width / 2;
                    height = height / 2;
                    sampleSize = sampleSize * 2;
                }
                options.inSampleSize = sampleSize;
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            // 为了节约内存，设置BitmapFactory.Options中的inPurgeable和inInputShareable，
            // 当系统内存不足时，系统可以回收decode生成的bitmap的像素大小，避免内存不足，后面要调用bitmap时，decode函数会重新计算bitmap
            options.inPurgeable = true;
            options.inInputShareable = true;

            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            bitmap = ImageUtils.getBitmapByExit(path, bitmap);
            return bitmap;
        }
    }

    /**
     * Used as the first element of the worker's parameter array, selecting which branch
     * doInBackground takes.
     */
    public static final String TYPE_DOWNLOAD = "type_download";

    public static final String TYPE_PATH = "type_path";

    public static final String TYPE_URL = "type_url";

    /**
     * @param source 网络图片的url
     * @param destFileName 缓存的文件名
     */
    public void startDownload(String source, String destFileName) {
        // Only the file name is checked here; the worker itself skips the download when the cache
        // file already exists.
        if (StringUtil.isEmpty(destFileName)){
            return;
        }
        try {
            new ImageCacheWorker(null).execute(new String[] { TYPE_DOWNLOAD,
                    source, destFileName });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
