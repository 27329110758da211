/*
 * Abstract base for loading bitmaps into views through an in-memory cache, an optional disk
 * directory and background tasks. Each load first checks the memory cache; on a miss, a
 * BitmapWorkerTask runs in one of three modes: decode a local path, fetch by URL through a disk
 * copy or the subclass, or only download to disk. While a task runs, the target view holds an
 * AsyncDrawable with a weak reference to it. cancelPotentialWork uses that reference to cancel an
 * older task on the same view, and onPostExecute uses it to drop results for views that have moved
 * on. Subclasses supply downloading, processing, saving, deleting and the finish callback.
 */
package com.alvilin.common.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.image.util.ImageUtils;
import com.alvilin.common.widget.c;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片处理的统一接口类。
 * 相同类型的图片处理抽象成同一个方法，在子类中实现。
 * 该类主要提供异步，中间数据处理，监听实现方案。
 */
public abstract class ImageCacheWorker {
    public static final String TAG = "ImageCacheWorker";

    /**
     * These strings are passed as the task's first parameter, and doInBackground compares them by
     * reference. Callers must therefore pass these constants themselves, not equal copies.
     */
    private static final String TYPE_LOAD_IMAGE_URL = "type_url";
    private static final String TYPE_LOAD_IMAGE_PATH = "type_path";

    private static final String TYPE_JUST_DOWNLOAD = "type_download";

    /**
     * Stays null with the disk-only constructor; every reader checks for null, so memory lookups
     * then always miss.
     */
    protected LruCache<String, Bitmap> mMemoryCache;

    private String mDiskPath = null;
    /**
     * Limit on width plus height, in pixels, above which decoding is downsampled.
     */
    private static final int MAX_IMAGE_LENGHT = 2000;
    private static final long DEFAULT_MEMORY_SIZE = 5L * 1024 * 1024;
    private static final int DEFAULT_MEMORY_MAX_LIST = 50;

    private static final int MEMORY_MAX_LIST = 100;
    private File mDiskFile = null;

    /**
     * Serializes directory creation and every getBitmapFromDisk decode, so only one disk decode
     * runs at a time.
     */
    protected final Object mDiskCacheLock = new Object();

    /**
     * 只实现memorycache，无disk
     */
    public ImageCacheWorker(long memoryCacheSize) {
        mMemoryCache = new LruCache<String, Bitmap>(MEMORY_MAX_LIST, memoryCacheSize);
    }

    /**
     * 实现memortcache和disk
     */
    public ImageCacheWorker(long memoryCacheSize, String diskPath) {
        mDiskPath = diskPath;
        mDiskFile = new File(mDiskPath);
        mMemoryCache = new LruCache<String, Bitmap>(MEMORY_MAX_LIST, memoryCacheSize);
        initDiskCache();
    }

    public ImageCacheWorker() {
        mMemoryCache = new LruCache<String, Bitmap>(DEFAULT_MEMORY_MAX_LIST, DEFAULT_MEMORY_SIZE);
    }

    /**
     * 只使用磁盘
     */
    public ImageCacheWorker(String diskPath) {
        // Disk-only setup: mMemoryCache is never created, so addBitmapToCache and
        // removeBitmapFromCache do nothing.
        mDiskPath = diskPath;
        mDiskFile = new File(mDiskPath);
        initDiskCache();
    }

    /**
     * Initializes the disk cache directory. Note that this includes disk
     * access.
     */
    public void initDiskCache() {
        // Does nothing when no disk path was given; the result of mkdirs is not checked.
        if (mDiskPath != null) {
            synchronized (mDiskCacheLock) {
                File file = new File(mDiskPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }
    }

    /**
     * 根据图片url和将要显示的图片对象，显示网络图片。
     *
     * @param data      栏目url
     * @param imageView 图片对象
     */
    public void loadImageByUrl(String data, View imageView) {
        // The URL's MD5 hex serves as both the memory cache key and the file name under the disk
        // path.
        String key = data == null ? null : hashKeyForDisk(data);
        loadImageByUrl(data, imageView, key);
    }

    private void loadImageByUrl(String data, View imageView, String key) {
        if (data == null) {
            return;
        }

        // Memory is looked up by the hashed key, while cancelPotentialWork below compares against
        // the raw URL, which is what the task stores in data.
        Bitmap bitmap = getBitmapFromMemCache(key);

        if (bitmap != null) {
            // cache match，直接显示图片
            setImageBitmap(bitmap, imageView);
        } else if (cancelPotentialWork(data, imageView)) {
            try {
                final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                // The placeholder is set before execute so that getBitmapWorkerTask on this view
                // finds the new task; a later request on the same view can then cancel it.
                final AsyncDrawable asyncDrawable = new AsyncDrawable(task);
                setImageDrawable(asyncDrawable, imageView);
                task.execute(TYPE_LOAD_IMAGE_URL, data, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据图片本地路径和将要显示的图片对象，显示图片。
     *
     * @param path      本地图片路径
     * @param imageView 校验的对象
     * @param key       校验的key
     */
    public void loadImageByPath(String path, View imageView, String key) {
        if (StringUtil.isEmpty(path)) {
            return;
        }

        // Check memory cache
        Bitmap bitmap = getBitmapFromMemCache(path);

        if (bitmap != null) {
            // cache match，直接显示图片
            setImageBitmap(bitmap, imageView);
        } else if (cancelPotentialWork(path, imageView)) {
            try {
                final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                final AsyncDrawable asyncDrawable = new AsyncDrawable(task);
                setImageDrawable(asyncDrawable, imageView);
                task.execute(TYPE_LOAD_IMAGE_PATH, path, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 预加载图片，不设置显示，只存入内存中
     *
     * @param key 监听的key
     */
    public void proloadImage(String key) {
        // Decodes the file at getDiskPath(key) into memory with no view. Without a disk path, that
        // path is null, the decode returns null and delectData(key) is called.
        if (StringUtil.isEmpty(key)) {
            return;
        }

        Bitmap bitmap = getBitmapFromMemCache(key);

        if (bitmap == null) {

            try {
                final BitmapWorkerTask task = new BitmapWorkerTask(null);
                task.execute(TYPE_LOAD_IMAGE_PATH, getDiskPath(key), key);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 预加载网络图片，存入磁盘中，不显示
     *
     * @param url 网络图片链接
     * @param key 监听的key
     */
    public void preloadImageByUrl(String url, String key) {
        if (StringUtil.isEmpty(url)) {
            return;
        }

        // Check memory cache
        Bitmap bitmap = getBitmapFromMemCache(getDiskPath(key));

        if (bitmap == null) {

            try {
                final BitmapWorkerTask task = new BitmapWorkerTask(null);
                task.execute(TYPE_LOAD_IMAGE_URL, url, key);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 预加载本地图片，存入内存中，不显示
     *
     * @param path 本地图片路径
     * @param key  监听的key
     */
    public void preloadImageByPath(String path, String key) {
        if (StringUtil.isEmpty(path)) {
            return;
        }

        // Check memory cache
        Bitmap bitmap = getBitmapFromMemCache(path);

        if (bitmap == null) {

            try {
                final BitmapWorkerTask task = new BitmapWorkerTask(null);
                task.execute(TYPE_LOAD_IMAGE_PATH, path, key);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 预下载图片，不显示
     *
     * @param url 网络地址
     * @param key 监听的key
     */
    public void downloadImage(String url, String key) {
        // The key is required because it names the target file; the URL itself is not checked
        // here.
        if (StringUtil.isEmpty(key)) {
            return;
        }

        try {
            final BitmapWorkerTask task = new BitmapWorkerTask(null);
            task.execute(TYPE_JUST_DOWNLOAD, url, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置图片到控件中，主要是封装一层，兼容背景图的设置与普通图片的设置。
     */
    private void setImageBitmap(Bitmap bitmap, View imageView) {
        // Views other than ImageView get the bitmap as a background drawable wrapped in c.
        // onLoadFinish runs after every display, including memory-cache hits.
        if (imageView instanceof ImageView) {
            ((ImageView) imageView).setImageBitmap(bitmap);
        } else {
            imageView.setBackgroundDrawable(new c(bitmap));
        }
        onLoadFinish(bitmap);
    }

    /**
     * 设置Drawable到控件中，与bitmap方法相似。
     */
    private void setImageDrawable(Drawable drawable, View imageView) {
        if (imageView instanceof ImageView) {
            ((ImageView) imageView).setImageDrawable(drawable);
        } else {
            imageView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 改造后的，该类的子类均自定义bitmap对象的保存位置和获取方式，所以。只传String 即可。
     * Returns true if the current download has been canceled or if there was no
     * download in progress on this image view. Returns false if the download in
     * progress deals with the same url. The download is not stopped in that
     * case.
     */
    public static boolean cancelPotentialWork(Object data, View imageView) {
        // For example, if the view's task is loading "a.png", a request for "b.png" cancels it and
        // returns true, while another "a.png" returns false. data is assigned only once
        // doInBackground starts, so a task still waiting to run is cancelled even for the same
        // data.
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.data;
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same data is already being downloaded.
                return false;
            }
        }
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active download task (if any) associated
     * with this imageView. null if there is no such task.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(View imageView) {
        // Returns null when the view is null, when its drawable is not an AsyncDrawable, or when
        // the task reference has been cleared.
        if (imageView != null) {

            Drawable drawable = null;
            if (imageView instanceof ImageView) {
                drawable = ((ImageView) imageView).getDrawable();
            } else {
                drawable = imageView.getBackground();
            }
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }

        return null;
    }

    /**
     * 最新的使用的队列，位置置前，无序
     */
    public void addBitmapToCache(String data, Bitmap bitmap) {
        // Null or recycled bitmaps are ignored, and an existing entry for the same key is kept,
        // not replaced.
        if (data == null) {
            return;
        }

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        if (mMemoryCache != null && (mMemoryCache.get(data) == null)) {
            mMemoryCache.put(data, bitmap);

        } else {
            Log.d("RecycleListener", "mMemoryCache.get(data) == null~~~~~~~");
        }
    }

    /**
     * 从cache中移除指定内存里的对象
     */
    public synchronized void removeBitmapFromCache(String path) {
        if (StringUtil.isEmpty(path)) {
            return;
        }
        if (mMemoryCache == null) {
            return;
        }

        // The removed bitmap is recycled, so no caller may draw it afterwards.
        Bitmap bm = mMemoryCache.remove(path);
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }

    }

    /**
     * 从内存中获取图片，并将该对象置为队列前端。
     */
    public Bitmap getBitmapFromMemCache(String data) {

        if (mMemoryCache == null) {
            return null;
        }

        Bitmap bitmap = mMemoryCache.get(data);
        // A recycled entry counts as a miss but is left in the cache.
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }

        return null;
    }

    /**
     * 获取路径
     */
    public String getDiskPath(String key) {
        // Returns null without a disk path. The directory is recreated if it has been deleted. The
        // key is appended unchanged, so "/cache/img" with "abc" gives "/cache/img/abc".
        if (StringUtil.isEmpty(mDiskPath)) {
            return null;
        }

        if (mDiskFile == null) {
            mDiskFile = new File(mDiskPath);
            if (!mDiskFile.exists()) {// 如果tsc目录不存在，创建此目录
                mDiskFile.mkdirs();
            }
        } else {
            if (mDiskFile != null) {
                if (!mDiskFile.exists()) {// 如果tsc目录不存在，创建此目录
                    mDiskFile.mkdirs();
                }
            }
        }

        // 获取图片在磁盘中的路径
        return mDiskPath + "/" + key;
    }

    /**
     * 从disk中获取图片
     */
    public Bitmap getBitmapFromDisk(String path) {
        if (StringUtil.isEmpty(path)) {
            return null;
        }

        Bitmap bitmap = null;
        synchronized (mDiskCacheLock) {
            try {

                int sampleSize = 1;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // This bounds-only pass fills outWidth and outHeight without allocating pixels.
                // For an undecodable file, both are -1, their sum is below the limit and the
                // second decode returns null.
                BitmapFactory.decodeFile(path, options);
                int w = options.outWidth;
                int h = options.outHeight;
                // Worked example: 3000×2000 sums to 5000; halving gives 1500+1000 = 2500, still at
                // least 2000, then 750+500 = 1250, so inSampleSize is 4. A sum of exactly 2000 is
                // not downsampled, because the entry test uses > while the loop uses >=.
                if ((w + h) > MAX_IMAGE_LENGHT) {
                    while ((w + h) >= MAX_IMAGE_LENGHT) {
                        w = w / 2;
                        h = h / 2;
                        sampleSize = sampleSize * 2;
                    }
                    options.inSampleSize = sampleSize;
                }
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;

                bitmap = BitmapFactory.decodeFile(path, options);
                bitmap = ImageUtils.getBitmapByExit(path, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * 异步任务。该任务主要负责从磁盘中获取缓存数据以及从网络中等方式获取数据等操作。 流程为： 1.先从磁盘中寻找对应图片，如果存在，则 ，返回图片（
     * 若返回null，则删除缓存对象，从网络请求）
     * 图片，接着转为bitmap之后，存入内存中，组装方法为addBitmapToCache(String data, Bitmap bitmap)。返回bitmap。
     */
    private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Written in doInBackground and read by cancelPotentialWork on the caller's thread; it is
         * null until the task starts.
         */
        private String data;
        private String type;
        private String key;
        /**
         * Weak, so a pending task does not keep its view alive; preload and download tasks hold a
         * null view.
         */
        private final WeakReference<View> imageViewReference;

        public BitmapWorkerTask(View imageView) {
            imageViewReference = new WeakReference<View>(imageView);
        }

        /**
         * 同步下载图片或者从缓存中获取图片。 0 - type(type_url) 1 -
         * 图片tsc（type为type_url、type_path时）或者图片url(type为type_download时) 2 - key
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            type = params[0];
            data = params[1];
            key = params[2];

            // A failed decode calls delectData(key) so the subclass can drop its record. A success
            // is cached under key, not under the path.
            if (type == TYPE_LOAD_IMAGE_PATH) {// 本地图片路径
                bitmap = getBitmapFromDisk(data);
                if (bitmap == null || bitmap.isRecycled()) {
                    delectData(key);
                } else {
                    addBitmapToCache(key, bitmap);
                }
            } else if (type == TYPE_LOAD_IMAGE_URL) {// 图片url
                // The disk copy is tried first. Only when it fails does processBitmap run, and it
                // is given the same disk path. saveData runs after any valid bitmap, including one
                // read from disk.
                final String diskPath = getDiskPath(key);

                // If the bitmap was not found in the cache, try use disk
                bitmap = getBitmapFromDisk(diskPath);

                if (bitmap == null) {
                    // Process as normal
                    bitmap = processBitmap(data, diskPath);
                }

                // If the bitmap was processed and the image cache is available,
                // then add the processed
                // bitmap to the cache for future use. Note we don't check if
                // the task was cancelled
                // here, if it was, and the thread is still running, we may as
                // well add the processed
                // bitmap to our cache as it might be used again in the future
                if (bitmap != null && !bitmap.isRecycled()) {

                    addBitmapToCache(key, bitmap);
                    saveData(diskPath, key);
                }
            } else if (type == TYPE_JUST_DOWNLOAD) {// 单纯的下载，下载完成之后不做其他处理。
                // Download mode decodes nothing and returns null, so onPostExecute shows nothing.
                // An existing file skips the download and saveData.
                final String diskPath = getDiskPath(key);
                if (!StringUtil.isEmpty(diskPath)) {
                    File file = new File(diskPath);
                    if (!file.exists()) {
                        if (downloadData(data, diskPath)) {
                            // 存入磁盘中
                            saveData(diskPath, key);
                        }
                    } else {
                        LogUtil.d(TAG, "already exist:" + diskPath
                                + " not need to download and notify have a new photo.");
                    }
                }
            }
            return bitmap;
        }

        /**
         * 获取处理完后的图片数据。并设置给对应的view。
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task's bitmap is discarded, but it may already have been added to the
            // memory cache in doInBackground.
            if (bitmap == null) {
                return;
            }
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                // The bitmap is shown only if the view's current placeholder still points to this
                // task. A view that has since started another load keeps that newer load.
                View imageView = getAttachedImageView();
                if (bitmap != null && !bitmap.isRecycled() && imageView != null) {
                    setImageBitmap(bitmap, imageView);
                }

            }
        }

        /**
         * Returns the ImageView associated with this task as long as the
         * ImageView's task still points to this task as well. Returns null
         * otherwise.
         */
        private View getAttachedImageView() {
            if (imageViewReference != null) {
                final View imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                if (this == bitmapWorkerTask) {
                    return imageView;
                }
            }

            return null;
        }
    }

    /**
     * bitmapWorkerTask的封装。
     */
    public class AsyncDrawable extends BitmapDrawable {
        /**
         * A BitmapDrawable with no bitmap, used as the view's placeholder; the weak reference lets
         * a finished task be collected.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(BitmapWorkerTask bitmapWorkerTask) {
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
                    bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * 清空缓存中所有对象，实现方式只为释放内存，并不释放。
     */
    public void cleanMemoryCache() {

        if (mMemoryCache != null) {
            // Only the memory cache is cleared; files under the disk path are left.
            mMemoryCache.evictAll();
        }

    }

    /**
     * Decodes the file, downsampling it while width + height reaches MAX_IMAGE_LENGHT.
     */
    public static Bitmap decodeBitmapFromFile(String filePath) {
        // Uses the same downsampling as getBitmapFromDisk, but without mDiskCacheLock or the
        // ImageUtils step. Exceptions from the final decode yield null.
        int sampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int w = options.outWidth;
        int h = options.outHeight;
        if ((w + h) > MAX_IMAGE_LENGHT) {
            while ((w + h) >= MAX_IMAGE_LENGHT) {
                w = w / 2;
                h = h / 2;
                sampleSize = sampleSize * 2;
            }
            options.inSampleSize = sampleSize;
        }
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap tmp = null;
        try {
            tmp = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
        }
        return tmp;
    }

    /**
     * 下载磁盘图片
     */
    protected abstract boolean downloadData(String url, String path);

    /**
     * 处理图片，在doInBackground里保存
     */
    protected abstract Bitmap processBitmap(String data, String path);

    /**
     * 存储磁盘图片
     */
    protected abstract boolean saveData(String data, String key);

    /**
     * 删除磁盘图片
     */
    protected abstract boolean delectData(String key);

    /**
     * 加载完成调用次接口
     */
    protected abstract void onLoadFinish(Bitmap bitmap);

    /**
     * Creates a unique disk cache key based on the url
     *
     * @param key The key used to store the file
     * @return A key that is safe to use on disk.
     */
    public static String hashKeyForDisk(String key) {
        // Produces 32 lowercase hex digits from the MD5 of the key's default-charset bytes.
        // Without MD5, it falls back to the decimal hashCode, which can carry a leading "-". The
        // key must not be null.
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = byteToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
            e.printStackTrace();
        }
        return cacheKey;
    }

    private static String byteToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // The 0xFF mask turns a signed byte such as -1 into 255, which gives "ff". Single
            // digits are padded, so 10 becomes "0a" and every byte contributes exactly two
            // characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

}
