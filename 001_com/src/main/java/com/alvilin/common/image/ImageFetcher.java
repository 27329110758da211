/*
 * Provides shared image loaders that fill views with bitmaps from a memory cache, a disk cache of
 * downloaded files, asset defaults or app resources, and that also keep one decoded background
 * bitmap. Each static getter lazily builds one process-wide instance with its own decode size and
 * cache settings. loadImage first tags the view with the wanted url and then tries these sources
 * in order: the memory cache, a known disk file decoded by DecodeBitmapTask, an asset or resource
 * fallback, and a request through the disk cache. The cache callbacks and the task apply a bitmap
 * only while the view's TAG_URL_KEY tag still equals the url they were given, so a reused view
 * never shows a stale image. setImageCache must run before loading, because both cache fields
 * start null.
 */
package com.alvilin.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.image.impl.CacheObject;
import com.alvilin.common.image.impl.FileNameRuleImageUrl;
import com.alvilin.common.image.impl.ImageCache;
import com.alvilin.common.image.impl.ImageSDCardCache;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.SafeBitmapDrawable;
import com.alvilin.launcher.app.LauncherNavigator;
import com.alvilin.livevideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An instance made with a constructor alone has both caches null, so loadImage can only show asset
 * or resource fallbacks until setImageCache has configured the caches.
 */
public class ImageFetcher extends ImageResizer implements CacheManager {
    private static final String TAG = "ImageFetcher";

    /**
     * Keys for View.setTag. TAG_URL_KEY holds the url a view currently wants and is the value
     * every asynchronous path compares against. TAG_DEF_KEY holds the asset default path,
     * TAG_RES_KEY the fallback resource id, and TAG_FETCHER_KEY the fetcher that last loaded into
     * the view.
     */
    public static final int TAG_URL_KEY = 0x80000000;
    public static final int TAG_DEF_KEY = 0x90000000;
    public static final int TAG_RES_KEY = 0xA0000000;
    public static final int TAG_FETCHER_KEY = 0xB0000000;

    /**
     * Directory names passed as ImageCacheParams.uniqueName, which setImageCache uses to choose
     * the internal or external cache folder.
     */
    private static final String CACHE_DIR_SUBJECT = "subject";
    private static final String CACHE_DIR_SUBJECT_BG = "subject_bg";
    private static final String CACHE_DIR_IMAGE = "image";
    private static final String CACHE_DIR_METRO = "metro";

    /**
     * setFileLastModify uses this as a floor: when the clock reads below it, the clock is not used
     * for a file's modification time.
     */
    private static final long CURRENT_VERSION_TIME = 1406892987301L;
    
    /**
     * One instance per getter, created at most once under the ImageFetcher.class lock.
     */
    private static ImageFetcher sCategoryImageLoader;
    private static ImageFetcher sProgramInfoImageLoader;
    private static ImageFetcher sSubjectCategoryImageLoader;
    private static ImageFetcher sSubjectImageLoader;
    private static ImageFetcher sSubjectBackgroundImageLoader;
    private static ImageFetcher sUserInfoImageLoader;
    private static ImageFetcher sMetroImageLoader;

    /**
     * Decode sizes passed to the ImageResizer constructor: 1920 for the metro and subject
     * background loaders, 600 for subjects and 300 for the others.
     */
    private static final int MAX_SIZE_METRO = 960 * 2;
    private static final int MAX_SIZE_SUBJECT = 300 * 2;    
    private static final int MAX_SIZE_IMAGE = 150 * 2;

    /**
     * Memory class in megabytes, as returned by FileUtil.getMemoryClass; above this value
     * getImageCacheParams raises the memory item count from 50 to 80.
     */
    private static final int MIN_DALVIK_VM_HEAP_LIMIT = 64;
    /**
     * 1048576 bytes, which turns the megabyte counts into byte sizes for the cache limits.
     */
    protected static final int CACHE_SIZE_1M = 1024 * 1024;

    /**
     * Default item counts and byte sizes copied into each new ImageCacheParams.
     * MIN_DISK_CACHE_SIZE is separate: it is the usable-space floor that decides in setImageCache
     * whether internal storage is large enough.
     */
    private static final int DEFAULT_SDCARD_ITEM_SIZE = 100;
    private static final int DEFAULT_MEM_ITEM_SIZE = 50;
    private static final int MEDIUM_MEM_ITEM_SIZE = 20;
    private static final int MAX_MEM_ITEM_SIZE = 80;
    private static final int DEFAULT_MEM_CACHE_SIZE = 5 * CACHE_SIZE_1M;
    private static final int MIN_DISK_CACHE_SIZE = 10 * CACHE_SIZE_1M;
    private static final int DEFAULT_DISK_CACHE_SIZE = 10 * CACHE_SIZE_1M;
    
    /**
     * Null when the memory cache is disabled and a disk cache exists, or before setImageCache
     * runs, so every use is guarded by a null check.
     */
    private ImageCache mImageMemCache;
    /**
     * Null when the disk cache is disabled or no directory could be found; loadImage then asks the
     * memory cache to fetch instead.
     */
    private ImageSDCardCache mImageSDCardCache;
    /**
     * Url of the bitmap now held in mBackground; loadBackground decodes again only when asked for
     * a different url.
     */
    private String mBackgroundUrl = LauncherNavigator.backgroundUrl;
    /**
     * Owned by this fetcher: loadBackground recycles the previous bitmap once a new non-null one
     * replaces it.
     */
    private Bitmap mBackground = null;
    private ImageCache.OnImageCallbackListener mImageCallBack;
    private ImageSDCardCache.OnImageSDCallbackListener mImageSDCardCallBack;
    /**
     * Placeholder drawables for the two program loading resources, decoded once on first use and
     * then shared by every view that shows them.
     */
    private Drawable mProgramLoadingBg = null; 
    private Drawable mArtistProgramLoadingBg = null;
    /**
     * Set by cleanPreloadImage(boolean) and reset by each loadImage call; while true,
     * DecodeBitmapTask drops and recycles its result instead of showing it. It is volatile so a
     * write on one thread is seen by the task's callbacks.
     */
    private volatile boolean mIsClean = false;
    public boolean mDonotCleanCache = false;

    static {
        // Runs once when the class loads, so MyAsyncTask.create() has run before any
        // DecodeBitmapTask in this class executes.
        MyAsyncTask.create();
    }
    
    /**
     * Url that loadBackground(View) loads; public and volatile so other code can switch the
     * background for later calls.
     */
    public static volatile String sBackgroundUrl = LauncherNavigator.backgroundUrl;

    /**
     * Double-checked creation under the class lock. The application context is taken from the
     * caller's context, so the long-lived singleton holds the application context and not the
     * caller's. This loader is a FileFetcher built with the metro size and directory, not a plain
     * ImageFetcher.
     */
    public static final ImageFetcher getMetroFetcher(Context context) {
        if (sMetroImageLoader == null) {
            synchronized (ImageFetcher.class) {
                Context appContext = context.getApplicationContext();
                if (sMetroImageLoader == null) {
                    sMetroImageLoader = new FileFetcher(appContext, 
                                MAX_SIZE_METRO, CACHE_DIR_METRO);
                }
            }
        }
        return sMetroImageLoader;
    }

    /**
     * Memory-only loader: the general params turn the disk cache off, and the queue size of 3 sets
     * both the forward and backward memory cache numbers.
     */
    public static ImageFetcher getUserInfoImageFetcher(Context context) {
        if (sUserInfoImageLoader == null) {
            synchronized (ImageFetcher.class) {
                Context appContext = context.getApplicationContext();
                if (sUserInfoImageLoader == null) {
                    sUserInfoImageLoader = new ImageFetcher(appContext, MAX_SIZE_IMAGE);
                    ImageCacheParams imageCacheParams = getImageCacheParams(appContext);
                    sUserInfoImageLoader.setImageCache(imageCacheParams, 3);
                }
            }
        }
        return sUserInfoImageLoader;
    }

    /**
     * Same memory-only setup as the user info loader, but with a queue size of 6.
     */
    public static final ImageFetcher getImageFetcher(Context context) {
        if (sCategoryImageLoader == null) {
            synchronized (ImageFetcher.class) {
                Context appContext = context.getApplicationContext();
                if (sCategoryImageLoader == null) {
                    sCategoryImageLoader = new ImageFetcher(appContext, MAX_SIZE_IMAGE);
                    ImageCacheParams imageCacheParams = getImageCacheParams(appContext);
                    sCategoryImageLoader.setImageCache(imageCacheParams, 6);
                }
            }
        }
        return sCategoryImageLoader;
    }

    /**
     * Memory-only loader sized to a quarter of the memory class, with a queue size of 0.
     */
    public static final ImageFetcher getProgramInfoImageFetcher(Context context) {
        if (sProgramInfoImageLoader == null) {
            synchronized (ImageFetcher.class) {
                Context appContext = context.getApplicationContext();
                if (sProgramInfoImageLoader == null) {
                    sProgramInfoImageLoader = new ImageFetcher(appContext, MAX_SIZE_IMAGE);
                    ImageCacheParams imageCacheParams = getProgramInfoImageCacheParams(appContext);
                    sProgramInfoImageLoader.setImageCache(imageCacheParams, 0);
                }
            }
        }
        return sProgramInfoImageLoader;
    }

    /**
     * Memory-only loader sized to an eighth of the memory class, with a queue size of 0.
     */
    public static final ImageFetcher getSubjectCategoryImageFetcher(
            Context context) {
        if (sSubjectCategoryImageLoader == null) {
            synchronized (ImageFetcher.class) {
                Context appContext = context.getApplicationContext();
                if (sSubjectCategoryImageLoader == null) {
                    sSubjectCategoryImageLoader = new ImageFetcher(appContext, MAX_SIZE_IMAGE);
                    ImageCacheParams imageCacheParams = getSubjectCategoryImageCacheParams(appContext);
                    sSubjectCategoryImageLoader.setImageCache(imageCacheParams, 0);
                }
            }
        }
        return sSubjectCategoryImageLoader;
    }

    /**
     * The only getter whose params keep both caches: the disk cache is on by default, the memory
     * cache holds 20 items, and the queue size is 3.
     */
    public static final ImageFetcher getSubjectImageFetcher(Context context) {
        if (sSubjectImageLoader == null) {
            synchronized (ImageFetcher.class) {
                Context appContext = context.getApplicationContext();
                if (sSubjectImageLoader == null) {
                    sSubjectImageLoader = new ImageFetcher(appContext, MAX_SIZE_SUBJECT);
                    ImageCacheParams imageCacheParams = getSubjectImageCacheParams(appContext);
                    sSubjectImageLoader.setImageCache(imageCacheParams, 3);
                }
            }
        }
        return sSubjectImageLoader;
    }

    /**
     * The params turn the memory cache off, so this loader keeps downloaded files on disk only. If
     * no disk directory is found, setImageCache still builds a memory cache, because of its
     * fallback rule.
     */
    public static final ImageFetcher getSubjectBackgroundImageFetcher(
            Context context) {
        if (sSubjectBackgroundImageLoader == null) {
            synchronized (ImageFetcher.class) {
                Context appContext = context.getApplicationContext();
                if (sSubjectBackgroundImageLoader == null) {
                    sSubjectBackgroundImageLoader = new ImageFetcher(appContext, MAX_SIZE_METRO);
                    ImageCacheParams imageCacheParams = getSubjectBackgroundImageCacheParams(appContext);
                    sSubjectBackgroundImageLoader.setImageCache(imageCacheParams, 0);
                }
            }
        }
        return sSubjectBackgroundImageLoader;
    }

    /**
     * Example: a memory class of 128 exceeds 64, so memItemSize becomes 80 and memCacheSize is
     * (128/2)*1M = 64 MB. A memory class of exactly 64 keeps 50 items with 32 MB. The disk cache
     * is off in both cases.
     */
    private static final ImageCacheParams getImageCacheParams(Context context) {
        ImageCacheParams imageCacheParams = new ImageCacheParams(CACHE_DIR_IMAGE);
        if (FileUtil.getMemoryClass(context) > MIN_DALVIK_VM_HEAP_LIMIT) {
            imageCacheParams.memItemSize = MAX_MEM_ITEM_SIZE;
        }
        imageCacheParams.memCacheSize = (FileUtil.getMemoryClass(context) / 2) * CACHE_SIZE_1M;
        imageCacheParams.diskCacheEnabled = false;
        return imageCacheParams;
    }

    /**
     * Integer division comes before the multiply: a memory class of 100 gives 25 MB, and a class
     * below 4 gives 0 bytes.
     */
    private static final ImageCacheParams getProgramInfoImageCacheParams(Context context) {
        ImageCacheParams imageCacheParams = new ImageCacheParams(CACHE_DIR_IMAGE);
        imageCacheParams.memCacheSize = (FileUtil.getMemoryClass(context) / 4) * CACHE_SIZE_1M;
        imageCacheParams.diskCacheEnabled = false;
        return imageCacheParams;
    }

    /**
     * Example: a memory class of 96 gives 96/8 = 12 MB; the disk cache is off and the item count
     * keeps its default of 50.
     */
    private static final ImageCacheParams getSubjectCategoryImageCacheParams(Context context) {
        ImageCacheParams imageCacheParams = new ImageCacheParams(CACHE_DIR_IMAGE);
        imageCacheParams.memCacheSize = (FileUtil.getMemoryClass(context) / 8) * CACHE_SIZE_1M;
        imageCacheParams.diskCacheEnabled = false;
        return imageCacheParams;
    }

    /**
     * Example: a memory class of 100 gives 100/6 = 16 MB. The disk cache keeps its default and
     * stays enabled, unlike the params above.
     */
    private static final ImageCacheParams getSubjectImageCacheParams(Context context) {
        ImageCacheParams imageCacheParams = new ImageCacheParams(CACHE_DIR_SUBJECT);
        imageCacheParams.memItemSize = MEDIUM_MEM_ITEM_SIZE;
        imageCacheParams.memCacheSize = (FileUtil.getMemoryClass(context) / 6) * CACHE_SIZE_1M;
        return imageCacheParams;
    }

    /**
     * Only the memory cache is turned off; the disk cache keeps its defaults, and the result still
     * depends on setImageCache finding a directory.
     */
    private static final ImageCacheParams getSubjectBackgroundImageCacheParams(Context context) {
        ImageCacheParams imageCacheParams = new ImageCacheParams(CACHE_DIR_SUBJECT_BG);
        imageCacheParams.memoryCacheEnabled = false;
        return imageCacheParams;
    }

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }

    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }

    /**
     * Builds the disk cache first and the memory cache second, because whether the memory cache is
     * built depends on whether the disk cache exists. queueSize is passed unchanged as both the
     * forward and backward cache number of the memory cache.
     */
    protected void setImageCache(ImageCacheParams cacheParams, int queueSize) {
        File cacheDir = null;
        if (cacheParams.diskCacheEnabled) {
            // Internal storage is tried first, and the directory is created if missing so that the
            // usable-space check below measures a real path.
            cacheDir = FileUtil.getInternalCacheInFileDir(cacheParams.uniqueName);
            if (cacheDir != null && !cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // fall back to external storage when internal space is too small
            if (cacheDir == null || FileUtil.getUsableSpace(cacheDir) < MIN_DISK_CACHE_SIZE) {
                // Example: internal storage with 8 MB usable is below the 10 MB floor, so an
                // sdcard-capable config switches to the external cache directory; without sdcard
                // permission in the params, the disk cache is not built.
                if (cacheParams.canUseSdcard) {
                    cacheDir = FileUtil.getExternalCacheDir(mContext, cacheParams.uniqueName);
                } else {
                    cacheDir = null;
                }
            }
            Log.v(TAG, "cache dir: " + cacheDir);
        }
        // Even with the disk cache enabled, it is built only when a directory was found.
        if (cacheParams.diskCacheEnabled && cacheDir != null) {
            mImageSDCardCache = new ImageSDCardCache(cacheParams.diskItemSize, cacheParams.diskCacheSize);
            // Runs when the disk cache reports a stored file. The path is recorded under the
            // file-name key and then decoded through the asynchronous path. The view is passed
            // only while it still wants requestName; otherwise null is passed, and the decode
            // fills just the memory cache.
            mImageSDCardCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {

                private static final long serialVersionUID = 1L;

                @Override
                public void onImageLoaded(String requestName, String absoultPath, View view, boolean isLoadOK) {
                    saveSDCardImagePath(requestName, absoultPath);

                    String path = null;
                    if (requestName != null && view != null && 
                            requestName.equals(view.getTag(ImageFetcher.TAG_URL_KEY))) {
                        path = getBitmapFromDiskCacheImmediately(requestName, null, view, -1);
                    } else {
                        path = getBitmapFromDiskCacheImmediately(requestName, null, null, -1);
                    }
                    // A null result means no entry for the file-name key could be found even after
                    // recording it, so the key is removed.
                    if (path == null) {
                        mImageSDCardCache.remove(mImageSDCardCache.getFileNameRule().getFileName(requestName));
                    }
                }
            };
            // Seeds the cache with files already in the folder before the listener and file-name
            // rule are set. Each seeded entry is keyed by its bare file name, the same kind of key
            // that later lookups build with getFileNameRule().getFileName(url).
            initSdcardImageCache(cacheDir);
            mImageSDCardCache.setOnImageSDCallbackListener(mImageSDCardCallBack);
            mImageSDCardCache.setCacheFolder(cacheDir.toString());
            mImageSDCardCache.setFileNameRule(new FileNameRuleImageUrl());
            mImageSDCardCache.setHttpReadTimeOut(10 * 1000);
            mImageSDCardCache.setOpenWaitingQueue(true);
            mImageSDCardCache.setValidTime(-1L);
        } else {
            mImageSDCardCache = null;
        }

        // The memory cache is left out only when it is disabled and a disk cache exists, so every
        // configured fetcher ends up with at least one cache.
        if (!cacheParams.memoryCacheEnabled && mImageSDCardCache != null) {
            mImageMemCache = null;
        } else {
            mImageMemCache = new ImageCache(cacheParams.memItemSize, cacheParams.memCacheSize);
            // Delivers fetched bitmaps to the view only when the view still tags the same url; a
            // view reused for another url is left untouched.
            mImageCallBack = new ImageCache.OnImageCallbackListener() {

                private static final long serialVersionUID = 1L;

                @Override
                public void onImageLoaded(String url, Bitmap bitmap, View imageView, boolean isLoadOK) {
                    if (imageView != null && bitmap != null && 
                            url != null && url.equals(imageView.getTag(ImageFetcher.TAG_URL_KEY))) {
                        SafeBitmapDrawable extDrawable = new SafeBitmapDrawable(mContext.getResources(), bitmap);
                        setDrawable(imageView, extDrawable);
                    }
                }
            };
            mImageMemCache.setOnImageCallbackListener(mImageCallBack);
            mImageMemCache.setHttpReadTimeOut(10 * 1000);
            mImageMemCache.setForwardCacheNumber(queueSize);
            mImageMemCache.setBackwardCacheNumber(queueSize);
            mImageMemCache.setOpenWaitingQueue(true);
            mImageMemCache.setValidTime(-1L);
        }
    }

    /**
     * Mutable defaults that the static param builders override field by field before passing the
     * object to setImageCache.
     */
    public static class ImageCacheParams {
        public boolean memoryCacheEnabled = true;
        public boolean diskCacheEnabled = true;
        public boolean canUseSdcard = true;
        public int memItemSize = DEFAULT_MEM_ITEM_SIZE;
        public long memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public int diskItemSize = DEFAULT_SDCARD_ITEM_SIZE;
        public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        public String uniqueName;

        public ImageCacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }
    
    /**
     * Returns null for loaders built without a memory cache.
     */
    public ImageCache getMemoryCache() {
        return mImageMemCache;
    }

    /**
     * Clears only the memory cache; files and entries in the disk cache stay.
     */
    public void cleanPreloadImage() {
        if (mImageMemCache != null) {
            mImageMemCache.clear();
        }
    }

    /**
     * mIsClean is set only when a memory cache exists. While it is true, each DecodeBitmapTask
     * that finishes clears the memory cache again and recycles its bitmap, until the next
     * loadImage resets the flag.
     */
    public void cleanPreloadImage(boolean isClean) {
        if (mImageMemCache != null) {
            mImageMemCache.clear();
            mIsClean = isClean;
        }
    }

    /**
     * Passes the whole list to the memory cache's get together with the current url; it does
     * nothing for loaders without a memory cache.
     */
    public void preloadImage(String currentUrl, List<String> preloadUrlList) {
        if (mImageMemCache != null) {
            mImageMemCache.get(currentUrl, preloadUrlList);
        }
    }

    /**
     * Example: for [a, b, c] where a is in memory and b has a known disk file, a is skipped, b
     * gets a background decode queued, and only c is passed to the disk cache's get, with c as the
     * current url.
     */
    public void preloadSubjectImage(String currentUrl, List<String> preloadUrlList) {
        if (preloadUrlList != null && mImageSDCardCache != null) {
            List<String> phyicalFileNeedPreload = new ArrayList<String>();
            String path = null;
            String url = null;
            for (int i = 0, count = preloadUrlList.size(); i < count; i++) {
                url = preloadUrlList.get(i);
                if (!mImageMemCache.containsKey(url)) {
                    path = getBitmapFromDiskCacheImmediately(url, null, null, -1);
                    if (path == null) {
                        phyicalFileNeedPreload.add(url);
                    }
                }
            }
            if (phyicalFileNeedPreload.size() > 0) {
                mImageSDCardCache.get(phyicalFileNeedPreload.get(0), phyicalFileNeedPreload);
            }
        }
    }
    
    /**
     * Loads the url held in the shared sBackgroundUrl.
     */
    public boolean loadBackground(View background) {
        return loadBackground(sBackgroundUrl, background);
    }

    /**
     * Synchronized so that concurrent calls cannot both replace and recycle mBackground. A new
     * bitmap is decoded only for a changed url: an empty url means the launcher_bg resource, and
     * any other url is read from the disk cache with the memory cache skipped. mBackgroundUrl
     * changes only on success, so a failed url is tried again on the next call.
     */
    public synchronized boolean loadBackground(String url, View background) {
        Log.v(TAG, "########## loadBackground from url=" + url + " old url=" + mBackgroundUrl);
        boolean result = false;
        // Kept so the replaced bitmap is recycled only after the view has been given the new one.
        Bitmap oldBackground = mBackground;
        if (!StringUtil.isEquals(mBackgroundUrl, url)) {

            Bitmap backgroud = null;
            try {
                if (StringUtil.isEmpty(url)) {
                    backgroud = decodeSampledBitmapFromResource(mContext.getResources(), R.drawable.launcher_bg,
                            mImageWidth, mImageHeight);
                } else {
                    backgroud = getBitmapFromDiskCacheImmediately(url, false);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // The decode failure is swallowed, leaving backgroud null, which leads to the
                // fetch request below.
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (backgroud != null) {
                mBackgroundUrl = url;
                mBackground = backgroud;
            } else {
                // Asks the disk cache to fetch the url for this view, and logs the failure.
                if (mImageSDCardCache != null) {
                    mImageSDCardCache.get(url, background);
                }
                Log.w(TAG, "load background file failed: " + url);
            }
        }

        // The result is true whenever a view is given, even when the new url failed and the
        // previous or resource bitmap is shown instead.
        if (background != null) {
            // A missing or recycled background is replaced by the launcher_bg resource, so the
            // view is never given a recycled bitmap.
            if (mBackground == null || (mBackground != null && mBackground.isRecycled())) {
                mBackground = decodeSampledBitmapFromResource(mContext.getResources(), R.drawable.launcher_bg,
                        mImageWidth, mImageHeight);
            }
            if (mBackground != null) {
                SafeBitmapDrawable extDrawable = new SafeBitmapDrawable(mContext.getResources(), mBackground);
                background.setBackgroundDrawable(extDrawable);
            }
            result = true;
        }

        // The old bitmap is recycled only when a different non-null bitmap replaced it; if the new
        // one is null, the old one is kept.
        if (oldBackground != null && oldBackground != mBackground) {
            if (mBackground != null) {
                oldBackground.recycle();
            }
        }
        return result;
    }

    /**
     * A resData of -1 means there is no resource placeholder or fallback.
     */
    public void loadImage(String url, View imageView) {
        loadImage(url, null, imageView, -1, true, true, true);
    }

    /**
     * Passes useDefaultLoader as false, so no resource placeholder is shown before loading.
     */
    public void loadImage(String url, String defPath, View imageView, boolean searchCache) {
        loadImage(url, defPath, imageView, -1, true, searchCache, false);
    }

    public void loadImage(String url, View imageView, int resData) {
        loadImage(url, null, imageView, resData, true, true, true);
    }

    /**
     * Sources are tried in order: a color string, the memory cache, a placeholder and interim
     * asset, a known disk file decoded off the calling path, an asset or resource fallback, and
     * finally a fetch through the disk cache, or through the memory cache when there is no disk
     * cache. Out-of-memory errors anywhere in this chain are caught and followed by a System.gc
     * call.
     */
    public void loadImage(String url, String defPath, View imageView, int resData, boolean showRresData,
            boolean isSearchCache, boolean useDefaultLoader) {
        try {
            if (imageView == null) {
                Log.w(TAG, "****** view is NULL ******");
                return;
            }
            if (url == null && defPath == null) {
                // Storing a null url makes the pending callbacks for the view's old url fail their
                // tag check, so they no longer overwrite it.
                imageView.setTag(ImageFetcher.TAG_URL_KEY, url);
                Log.w(TAG, "******* load invalid image, url is null ****** ");
                return;
            }
            // A new load ends any clean state set by cleanPreloadImage(true), so results decoded
            // from now on are shown again.
            mIsClean = false;
            // The tags are set before any asynchronous step starts, because every callback
            // compares against TAG_URL_KEY.
            imageView.setTag(ImageFetcher.TAG_URL_KEY, url);
            imageView.setTag(ImageFetcher.TAG_FETCHER_KEY, this);

            // When LauncherNavigator.isColorString accepts the url, a drawable built by
            // createColorBackground is shown and no cache is used.
            if (LauncherNavigator.isColorString(url)) {
                Drawable image = LauncherNavigator.createColorBackground(mContext, url, isSearchCache);
                setDrawable(imageView, image);
            } else {
                boolean loadImageImmediately = loadImageImmediately(url, imageView);
                if (!loadImageImmediately) {
                    // The placeholder is shown only when useDefaultLoader is set. The two program
                    // loading resources reuse drawables that are decoded once for the fetcher; any
                    // other id is loaded afresh on each call.
                    if(resData != -1 && useDefaultLoader) {
                        imageView.setTag(ImageFetcher.TAG_RES_KEY, resData);
                        if (resData == R.drawable.program_grid_item_loading_bg) {
                            //home page program time line loading bg
                            if (mProgramLoadingBg == null) {
                                mProgramLoadingBg = mContext.getResources().getDrawable(resData);
                            }
                            setDrawable(imageView, mProgramLoadingBg);
                        } else if (resData == R.drawable.artist_program_loading_bg) {
                            //artist page program time line loading bg
                            if (mArtistProgramLoadingBg == null) {
                                mArtistProgramLoadingBg = mContext.getResources().getDrawable(resData);
                            }
                            setDrawable(imageView, mArtistProgramLoadingBg);
                        } else {
                            setDrawable(imageView, mContext.getResources().getDrawable(resData));
                        }
                    }
                    // The asset at defPath is decoded and shown at once as an interim image while
                    // the url is looked up; it is skipped when isSearchCache is false.
                    if (!StringUtil.isEmpty(defPath) && isSearchCache) {
                        imageView.setTag(ImageFetcher.TAG_DEF_KEY, defPath);
                        setDrawable(imageView, new SafeBitmapDrawable(mContext.getResources(), 
                                decodeSampledBitmapFromAsset(defPath)));
                    }
                    // An empty url (as opposed to a null one) with no defPath ends the load on the
                    // resource fallback, if one was given.
                    if (StringUtil.isEmpty(url) && StringUtil.isEmpty(defPath)) {
                        if(resData != -1) {
                            imageView.setTag(ImageFetcher.TAG_RES_KEY, resData);
                            setDrawable(imageView, mContext.getResources().getDrawable(resData));
                        }
                        return;
                    } else {
                        // A non-null result means the image was shown from memory or a disk-file
                        // decode was queued. Only on null do the fallbacks and the fetch below
                        // run.
                        if (getBitmapFromDiskCacheImmediately(url, defPath, imageView, resData) == null) {
                            if (!StringUtil.isEmpty(defPath)) {
                                // A default that is already in the memory cache under its own
                                // defPath key ends the load here, so no fetch is requested.
                                if (loadImageImmediately(defPath, imageView)) {
                                    return;
                                } else {
                                    Bitmap bitmap = decodeSampledBitmapFromAsset(defPath);
                                    if (bitmap != null) {
                                        if (mImageMemCache != null) {
                                            // Caching the decoded asset under defPath lets later
                                            // calls with the same default hit memory through
                                            // loadImageImmediately.
                                            mImageMemCache.put(defPath, bitmap);
                                        }
                                        setDrawable(imageView, new SafeBitmapDrawable(mContext.getResources(), bitmap));
                                        Log.v(TAG, "decode bitmap from asset");
                                    } else if(resData != -1) {
                                        imageView.setTag(ImageFetcher.TAG_RES_KEY, resData);
                                        setDrawable(imageView, mContext.getResources().getDrawable(resData));
                                        Log.v(TAG, "load bitmap from sdcard or asset failed, use resource of application");
                                    }
                                }
                            }
                            // The disk cache is preferred for the fetch; its onImageLoaded
                            // callback later decodes the stored file into the view.
                            if (mImageSDCardCache != null) {
                                Log.v(TAG, "mImageSDCardCache get bitmap from server, path: " + url);
                                mImageSDCardCache.get(url, imageView);
                            } else if (mImageMemCache != null) {
                                mImageMemCache.get(url, imageView);
                            }
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    /**
     * Tries the url key first, then the key that the disk cache's file-name rule builds from the
     * url. A recycled or zero-sized bitmap is treated as a miss, removed under the url key, and
     * reported as null.
     */
    protected Bitmap getBitmapFromMemCacheImmediately(String url) {
        Bitmap bitmap = null;
        if (mImageMemCache != null) {
            CacheObject<Bitmap> cacheObject = mImageMemCache.getImmediately(url);
            if (cacheObject == null && mImageSDCardCache != null) {
                cacheObject = mImageMemCache.getImmediately(mImageSDCardCache
                        .getFileNameRule().getFileName(url));
            }
            if (cacheObject != null) {
                bitmap = cacheObject.getData();
                if (!isBitmapValid(bitmap)) {
                    mImageMemCache.remove(url);
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * Synchronous version used by loadBackground: it checks memory, then decodes a known disk file
     * on the calling thread. A file that fails to decode has its entry removed, so the bad file is
     * not decoded again. With enableMemCache false, the memory cache is neither read nor filled.
     */
    public Bitmap getBitmapFromDiskCacheImmediately(String url, boolean enableMemCache) {
        Bitmap bitmap = null;
        if (enableMemCache && mImageMemCache != null) {
            bitmap = getBitmapFromMemCacheImmediately(url);
            if (isBitmapValid(bitmap)) {
                return bitmap;
            }
        }

        if (mImageSDCardCache != null) {
            String key = mImageSDCardCache.getFileNameRule().getFileName(url);
            CacheObject<String> cacheObject = mImageSDCardCache.getImmediately(key);
            if (cacheObject != null) {
                String absoultPath = cacheObject.getData();
                // The decode is bounded by this fetcher's width and height, as passed to the
                // ImageResizer constructor.
                bitmap = decodeSampledBitmapFromFile(absoultPath, mImageWidth, mImageHeight);
                if (bitmap != null) {
                    if (enableMemCache) {
                        if (mImageMemCache != null) {
                            mImageMemCache.put(url, bitmap);
                        }
                    }
                    setFileLastModify(absoultPath);
                } else {
                    mImageSDCardCache.remove(key);
                }
            }
        }
        return bitmap;
    }

    /**
     * Asynchronous version: it returns the url itself when the memory cache already supplied the
     * view, the file path when a DecodeBitmapTask was queued, and null when no disk entry exists
     * for the url.
     */
    public String getBitmapFromDiskCacheImmediately(String url, String defPath, View imageView, int resData) {
        String absoultPath = null;
        if (!loadImageImmediately(url, imageView)) {
            if (mImageSDCardCache != null) {
                String key = mImageSDCardCache.getFileNameRule().getFileName(url);
                CacheObject<String> cacheObject = mImageSDCardCache.getImmediately(key);
                if (cacheObject != null) {
                    absoultPath = cacheObject.getData();
                    BitmapViewParams params = new BitmapViewParams(url, absoultPath, defPath, imageView, resData);
                    new DecodeBitmapTask().execute(params, 0);
                } else {
                    Log.v(TAG, "get disk cache image: " + key + " failed, url: " + url);
                }
            }
        } else {
            // already shown from memory cache, report the url as found
            absoultPath = url;
        }
        return absoultPath;
    }

    /**
     * Asks the disk cache for the url with no view attached; it does nothing for loaders without a
     * disk cache.
     */
    public void preloadImage(String url) {
        if (mImageSDCardCache != null) {
            mImageSDCardCache.get(url);
        }
    }

    /**
     * Valid means present, not recycled, and with positive width and height; any other bitmap
     * counts as a cache miss.
     */
    protected boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled()
                && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    /**
     * Returns true only after a valid memory-cache bitmap has been set on the view; on a miss the
     * view is left unchanged.
     */
    private boolean loadImageImmediately(String url, View imageView) {
        boolean imageIsLoaded = false;
        Bitmap bitmap = getBitmapFromMemCacheImmediately(url);
        if (isBitmapValid(bitmap)) {
            SafeBitmapDrawable extDrawable = new SafeBitmapDrawable(mContext.getResources(), bitmap);
            setDrawable(imageView, extDrawable);
            imageIsLoaded = true;
        }
        return imageIsLoaded;
    }

    /**
     * Each task instance handles one params object: doInBackground stores it in mParams, and
     * onPostExecute reads it back there.
     */
    class DecodeBitmapTask extends MyAsyncTask<BitmapViewParams, Bitmap> {
        BitmapViewParams mParams = null;

        @Override
        protected Bitmap doInBackground(BitmapViewParams params) {
            Bitmap bitmap = null;
            if (params == null) {
                return null;
            }
            mParams = params;
            // A task with a view that now wants another url gives up before decoding. A task with
            // a null view is a preload and carries on to fill the memory cache.
            if (!isViewNeedRefresh()) {
                if (mParams.view != null) {
                    Log.v(TAG, "current url of view is changed and not preload request, do nothing");
                    return null;
                }
            }

            try {
                // The memory cache is checked again, because another task for the same url may
                // have stored the bitmap since this task was queued.
                if (mImageMemCache != null) {
                    CacheObject<Bitmap> cacheObject = mImageMemCache.getImmediately(mParams.url);
                    if (cacheObject != null) {
                        bitmap = cacheObject.getData();
                    }
                }
                if (bitmap == null) {
                    bitmap = decodeSampledBitmapFromFile(mParams.path, mImageWidth, mImageHeight);
                    if (bitmap != null) {
                        if (mImageMemCache != null) {
                            // If another task stored the url while this one was decoding, the
                            // cached copy is kept and this decode is recycled, so the cache holds
                            // a single bitmap per url.
                            if (!mImageMemCache.containsKey(mParams.url)) {
                                mImageMemCache.put(mParams.url, bitmap);
                            } else {
                                Bitmap cachedBitmap = null;
                                CacheObject<Bitmap> cacheObject = mImageMemCache.getImmediately(mParams.url);
                                if (cacheObject != null) {
                                    cachedBitmap = cacheObject.getData();
                                    // prefer the bitmap already held by the memory cache
                                    if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                                        bitmap.recycle();
                                        bitmap = cachedBitmap;
                                    }
                                } else {
                                    mImageMemCache.put(mParams.url, bitmap);
                                }
                                Log.v(TAG, "mImageMemCache already contain url: " + mParams.url);
                            }
                        }
                        // The file's modification time is refreshed on every use, both on a fresh
                        // decode and on a memory hit.
                        setFileLastModify(mParams.path);
                    }
                } else {
                    setFileLastModify(mParams.path);
                }
                
                // When the disk file could not be decoded, the asset default is tried and stored
                // in memory under its defPath key.
                if(bitmap == null) {
                    // load bitmap failed, load from assets folder
                    Log.v(TAG, "decode bitmap from file: " + mParams.path + " failed");
                    if (!StringUtil.isEmpty(mParams.defPath)) {
                        Log.v(TAG, "decode bitmap from def path: " + mParams.defPath);
                        bitmap = decodeSampledBitmapFromAsset(mParams.defPath);
                        if (bitmap != null) {
                            mImageMemCache.put(mParams.defPath, bitmap);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                // While the fetcher is in the clean state, the result is discarded: the memory
                // cache is cleared and the bitmap is recycled, not shown.
                if (mIsClean) {
                    cleanPreloadImage();
                    result.recycle();
                } else {
                    // The bitmap is shown only if the view still wants this url by the time the
                    // task finishes.
                    if (isViewNeedRefresh()) {
                        try {
                            SafeBitmapDrawable extDrawable = new SafeBitmapDrawable(mContext.getResources(), result);
                            setDrawable(mParams.view, extDrawable);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // On failure the resource fallback is shown if the view still wants the url, and
                // the url is then requested through the disk cache again.
                try {
                    if(mParams.resData != -1 && isViewNeedRefresh()) {
                        mParams.view.setTag(ImageFetcher.TAG_RES_KEY, mParams.resData);
                        setDrawable(mParams.view, mContext.getResources().getDrawable(mParams.resData));
                        Log.v(TAG, "load bitmap failed, use resource of application");
                    }
                } catch(Throwable e) {
                    e.printStackTrace();
                }
                if (mImageSDCardCache != null) {
                    Log.v(TAG, "DecodeBitmapTask get bitmap from server, path: " + mParams.url);
                    mImageSDCardCache.get(mParams.url, mParams.view);
                }
            }
        }

        /**
         * True only when there is a view and its TAG_URL_KEY tag equals this task's url; it is
         * false for preload tasks, which have no view.
         */
        private boolean isViewNeedRefresh() {
            return mParams != null && mParams.url != null && 
              mParams.view != null && mParams.url.equals(mParams.view.getTag(ImageFetcher.TAG_URL_KEY));
        }
    }

    /**
     * Everything one decode needs, carried from getBitmapFromDiskCacheImmediately into
     * DecodeBitmapTask.
     */
    class BitmapViewParams {
        public String url;
        public String path;
        public String defPath;
        public View view;
        public int resData;

        BitmapViewParams(String url, String path, String defPath, View view, int resData) {
            this.url = url;
            this.path = path;
            this.defPath = defPath;
            this.view = view;
            this.resData = resData;
        }
    }

    /**
     * Records the file under the key built by the file-name rule and removes, through
     * removeButNotDeleteFile, the entry held under the raw url. Later lookups therefore find the
     * file only through the file-name key.
     */
    private final void saveSDCardImagePath(String url, String absoultPath) {
        if (url != null && absoultPath != null) {
            String key = mImageSDCardCache.getFileNameRule().getFileName(url);
            mImageSDCardCache.put(key, absoultPath);
            mImageSDCardCache.removeButNotDeleteFile(url);
        }
    }

    /**
     * ImageViews get the drawable as their image and any other view gets it as its background. An
     * ImageView already showing the same bitmap is not set again.
     */
    private final void setDrawable(View view, Drawable drawable) {
        if (drawable == null || view == null) {
            return;
        }
        if (view instanceof ImageView) {
            if (!isSameDrawable(((ImageView) view).getDrawable(), drawable)) {
            	((ImageView) view).setImageDrawable(drawable);
            }
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
    
    /**
     * Counts as the same only when both are SafeBitmapDrawable instances wrapping the identical Bitmap object.
     */
    private final boolean isSameDrawable(Drawable oldDrawable, Drawable newDrawable) {
        return oldDrawable != null && newDrawable != null
                && oldDrawable instanceof SafeBitmapDrawable
                && newDrawable instanceof SafeBitmapDrawable
                && ((SafeBitmapDrawable) oldDrawable).getBitmap() == ((SafeBitmapDrawable) newDrawable)
                        .getBitmap();
    }

    /**
     * Example: a child at /a/b/name is stored under the key "name" with its full path as the
     * value. listFiles returns null when the folder cannot be listed, and then nothing is seeded.
     */
    private final void initSdcardImageCache(File rootDir) {
        File children[] = rootDir.listFiles();
        if (children != null) {
            String filePath = null;
            String fileName = null;
            String[] temp = null;
            for (File child : children) {
                filePath = child.getAbsolutePath();
                temp = filePath.split("/");
                fileName = temp[temp.length - 1];
                mImageSDCardCache.put(fileName, filePath);
            }
        }
    }
    
    /**
     * Stamps the file with the current time. When the clock reads below CURRENT_VERSION_TIME, the
     * file's own time plus 1000 ms is used instead, so a file stamped T becomes T+1000 and still
     * moves forward.
     */
    private void setFileLastModify(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            long currentTime = SystemUtil.currentTimeMillis();
            if (currentTime < CURRENT_VERSION_TIME) {
                currentTime = file.lastModified() + 1000;
                Log.w(TAG, "current time less than CURRENT_VERSION_TIME, get lastModifie time from file: " + currentTime);
            }
            file.setLastModified(currentTime);
        }
    }
    
}
