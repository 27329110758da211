/*
 * Resolves image keys to files on local disk and decodes them into bitmaps sized to the fetcher's
 * target width and height. Each key is mapped through FileNameRuleImageUrl to one file name, which
 * is looked up first in an internal cache directory and then in an external backup directory. At
 * construction, a memory cache is registered whose miss listener decodes synchronously from disk,
 * so memory misses are filled from these files. Callers can decode a bitmap in place, optionally
 * reading and filling the memory cache. They can also start a DecodeBitmapTask and get the file
 * path back at once.
 */
package com.alvilin.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.image.impl.CacheObject;
import com.alvilin.common.image.impl.FileNameRule;
import com.alvilin.common.image.impl.FileNameRuleImageUrl;
import com.alvilin.common.image.impl.ImageCache;
import com.alvilin.common.image.impl.PreloadDataCache;

import java.io.File;

/**
 * load data from file.
 */
public class FileFetcher extends ImageFetcher {

    /**
     * Primary directory that getFile searches first.
     */
    private File mCacheDir;
    /**
     * Fallback directory, searched only when the file is absent from mCacheDir.
     */
    private File mBackupCacheDir;
    private static final String TAG = "FileFetcher";
    /**
     * Maps a key to a file name; the same name is used in both directories.
     */
    private FileNameRule mFileNameRule;

    public FileFetcher(Context context, int imageWidth, int imageHeight, String dir) {
        super(context, imageWidth, imageHeight);
        initEnv(context, dir);
    }

    public FileFetcher(Context context, int imageWidth, String dir) {
        super(context, imageWidth);
        initEnv(context, dir);
    }

    /**
     * The name rule and both directories are assigned before the memory cache listener is
     * installed, because that listener calls getFile through the disk decode.
     */
    private void initEnv(Context context, String dir) {
        mFileNameRule = new FileNameRuleImageUrl();
        mCacheDir = FileUtil.getInternalCacheInFileDir(dir);
        mBackupCacheDir = FileUtil.getExternalCacheDir(context, dir);
        setImageCache(getCacheParams(context, dir), 0);
        ImageCache myMemoryCache = getMemoryCache();
        if (myMemoryCache == null) {
            LogUtil.w(TAG, "no memory cache for " + this);
        } else {
            // On a memory miss, the listener decodes from disk with asynLoadInMem false, so this
            // call neither reads nor writes the memory cache itself. It returns null when decoding
            // fails, so the miss stays a miss.
            myMemoryCache.setOnGetDataListener(new PreloadDataCache
                    .OnGetDataListener<String, Bitmap>() {
                @Override
                public CacheObject<Bitmap> onGetData(String t) {
                    Bitmap bitmap = getBitmapFromDiskCacheImmediately(t, false);
                    CacheObject<Bitmap> cacheObject = null;
                    if (isBitmapValid(bitmap)) {
                        cacheObject = new CacheObject<Bitmap>(bitmap);
                    } else {
                        LogUtil.w(TAG, "getting bitmap by: " + t + " failed");
                    }
                    return cacheObject;

                }

            });
        }
    }

    private ImageCacheParams getCacheParams(Context context, String dir) {
        ImageCacheParams imageCacheParams = new ImageCacheParams(dir);
        //set disk cache parameters
        imageCacheParams.diskCacheEnabled = true;
        //set memory cache parameters
        imageCacheParams.memoryCacheEnabled = true;
        imageCacheParams.memItemSize = 100;
        // The byte budget is scaled by whatever FileUtil.getMemoryClass returns; for example, 64
        // gives 64 × 1024 × 1024 = 67,108,864 bytes.
        imageCacheParams.memCacheSize = 1024 * 1024 * FileUtil.getMemoryClass(context);
        return imageCacheParams;
    }

    /**
     * Returns null for an empty key or when neither directory holds the file. When asynLoadInMem
     * is set and a memory cache exists, a valid memory hit is returned before any file decoding.
     */
    @Override
    public Bitmap getBitmapFromDiskCacheImmediately(String uniqueKey,
                                                    boolean asynLoadInMem) {
        if (StringUtil.isNotEmpty(uniqueKey)) {
            File filePath = getFile(uniqueKey);
            if (filePath != null && filePath.exists()) {
                String absolutePath = filePath.getAbsolutePath();
                ImageCache cache = getMemoryCache();
                Bitmap decodeSampledBitmapFromFile = null;
                if (asynLoadInMem && cache != null) {
                    decodeSampledBitmapFromFile = getBitmapFromMemCacheImmediately(uniqueKey);
                    if (isBitmapValid(decodeSampledBitmapFromFile)) {
                        return decodeSampledBitmapFromFile;
                    }
                }
                decodeSampledBitmapFromFile = decodeSampledBitmapFromFile(absolutePath,
                        mImageWidth, mImageHeight);
                // Only a successful decode is stored, and only when the caller asked for memory
                // caching.
                if (decodeSampledBitmapFromFile != null && asynLoadInMem && cache != null) {
                    cache.put(uniqueKey, decodeSampledBitmapFromFile);
                }
                return decodeSampledBitmapFromFile;
            }
        }
        return null;
    }


    /**
     * Returns the absolute path as soon as the file is found and decoding has been handed to a
     * DecodeBitmapTask. A null return means no task was started, and the caller has to show
     * something else.
     */
    @Override
    public String getBitmapFromDiskCacheImmediately(String uniqueKey, String urlkey, View imageView, int resId) {
        if (StringUtil.isNotEmpty(uniqueKey)) {
            File filePath = getFile(uniqueKey);
            if (filePath != null && filePath.exists()) {
                String absolutePath = filePath.getAbsolutePath();
                DecodeBitmapTask mDecodeBitmapTask = new DecodeBitmapTask();
                BitmapViewParams params = new BitmapViewParams(
                        uniqueKey, absolutePath, urlkey, imageView, resId);
                mDecodeBitmapTask.execute(params, 0);
                return absolutePath;
            }
        }
        return null;
    }

    /**
     * first get from cache dir, then from the backup cache dir.
     */
    private File getFile(String uniqueKey) {
        if (StringUtil.isNotEmpty(uniqueKey)) {
            String fileRularName = mFileNameRule.getFileName(uniqueKey);
            File file = new File(mCacheDir, fileRularName);
            if (file.exists()) {
                return file;
            }
            file = new File(mBackupCacheDir, fileRularName);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }
}
