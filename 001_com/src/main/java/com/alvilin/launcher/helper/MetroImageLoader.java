/*
 * Singleton Universal Image Loader that remembers which ImageViews display each URI, so a bitmap
 * is removed from the memory cache and recycled only when no registered view still uses it.
 * initLoader must configure the base loader first, with memory and disk caching and a disk cache
 * whose directories fall back in turn. Every displayImage overload registers its view in
 * viewsByUri before delegating. releaseImage and releaseUnusedImages then drop bitmaps from the
 * memory cache, using findCacheKey to reach keys that carry a size suffix. A lazily decoded
 * background drawable is kept separately and rebuilt when its bitmap has been recycled.
 */
package com.alvilin.launcher.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.livevideo.R;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MetroImageLoader extends ImageLoader {
    
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile MetroImageLoader instance;
    /**
     * Keyed by the URI as passed to displayImage; each value is a synchronized set, and
     * releaseImage may leave a set empty while its key stays in the map.
     */
    private Map<String, Set<ImageView>> viewsByUri = new ConcurrentHashMap<String, Set<ImageView>>();
    
    private BitmapDrawable definitionBackground = null;

    public static MetroImageLoader getInstance() {
        if (instance == null) {
            synchronized (MetroImageLoader.class) {
                if (instance == null) {
                    instance = new MetroImageLoader();
                }
            }
        }
        return instance;
    }

    protected MetroImageLoader() {}

    /**
     * Must run before any display or load call, since the base loader needs a configuration;
     * synchronized so two callers cannot initialize it at the same time.
     */
    public synchronized final void initLoader(Context context) {
        
        // These options apply to every request that supplies none of its own, so those images are
        // kept both in memory and on disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .cacheOnDisc()
        .build();
        
        DiskCache diskCache = createDiskCache(context, new Md5FileNameGenerator());

        // Only one size of each URI is kept in memory, with the memory cache sized at 80 percent
        // of the app's available memory, so at most one key per URI is matched by findCacheKey.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .denyCacheImageMultipleSizesInMemory()
            .diskCache(diskCache)
            .defaultDisplayImageOptions(defaultOptions)
            .memoryCacheSizePercentage(80)
            .writeDebugLogs()
            .build();
        
        super.init(config);
    }
    
    @Override
    public void displayImage(String uri, ImageView view) {
        
        // A new set is created on the first display of a URI and put back into the map, so later
        // calls for the same URI add to that set.
        Set<ImageView> views = viewsByUri.get(uri);
        if (views == null) {
            views = Collections.synchronizedSet(new HashSet<ImageView>());
        }
        views.add(view);
        viewsByUri.put(uri, views);
        
        Log.d("MetroImageLoader", "loadimage, size = " + getMemoryCache().keys().size());
        
        super.displayImage(uri, view);
    }
    
    @Override
    public void displayImage(String uri, ImageView view, ImageLoadingListener listener) {

        Set<ImageView> views = viewsByUri.get(uri);
        if (views == null) {
            views = Collections.synchronizedSet(new HashSet<ImageView>());
        }
        views.add(view);
        viewsByUri.put(uri, views);
        Log.d("MetroImageLoader", "loadimage, size = " + getMemoryCache().keys().size());
        super.displayImage(uri, view, listener);
    }
    
    @Override
    public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        
        Set<ImageView> views = viewsByUri.get(uri);
        if (views == null) {
            views = Collections.synchronizedSet(new HashSet<ImageView>());
        }
        views.add(view);
        viewsByUri.put(uri, views);
        Log.d("MetroImageLoader", "loadimage, size = " + getMemoryCache().keys().size());
        super.displayImage(uri, view, options);
    }

    /**
     * Removes the view from the URI's set and keeps the bitmap while other views remain. Example:
     * two views show one URI, releasing the first returns early and releasing the second removes
     * and recycles the bitmap. A URI with no set, or an empty one, goes straight to cache removal.
     */
    public final void releaseImage(String uri, ImageView view) {

        Set<ImageView> views = viewsByUri.get(uri);
        if (CollectionUtil.isNotEmpty(views)) {

            views.remove(view);
            if (views.isEmpty()) {
                // when views are empty, remove it from cache
            } else {
                // not release this images
                return;
            }
        }
        
        MemoryCache cache = getMemoryCache();
        if (cache != null) {
            // The lookup goes through findCacheKey, so an entry of cache.keys() that is uri itself or
            // uri followed by a size suffix is enough and no exact match is needed.
            Bitmap bitmap = cache.remove(findCacheKey(cache.keys(), uri));
            // A bitmap already recycled elsewhere is not recycled again.
            if ( bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                Log.d("MetroImageLoader", "removeImage, size = " + getMemoryCache().keys().size() + "uri = " + uri);
            }
        }
    }

    /**
     * Releases each memory cache entry whose key does not match a URI that still has at least one
     * registered view.
     */
    public final void releaseUnusedImages() {
        
        MemoryCache cache = getMemoryCache();
        if (cache != null) {
            // The keys are copied so that removeAll and the later removals do not change the
            // collection being read.
            Collection<String> uris = new HashSet<String>(cache.keys());
            Collection<String> matchedUris = new HashSet<String>();
            
            Set<Map.Entry<String,Set<ImageView>>> entries = viewsByUri.entrySet();
            for (Map.Entry<String,Set<ImageView>> entry : entries) {
                if (CollectionUtil.isNotEmpty(entry.getValue())) {
                    matchedUris.add(findCacheKey(uris, entry.getKey()));
                }
            }
            uris.removeAll(matchedUris);

            for (String uri : uris) {
                // With a null view nothing is removed from any set, so a key that itself has a
                // non-empty set in viewsByUri returns early and keeps its bitmap.
                releaseImage(uri, null);
            }
        }
    }
    
    /**
     * Decodes the definition_back resource on first use and again whenever the held bitmap is
     * missing or recycled; synchronized so concurrent callers share one decode.
     */
    public synchronized final BitmapDrawable getDefinitionBackground(Resources r) {
        
        if (definitionBackground == null || definitionBackground.getBitmap() == null || definitionBackground.getBitmap().isRecycled()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(r, R.drawable.definition_back);
                definitionBackground = new BitmapDrawable(r, bitmap);
            } catch (Throwable e) {
                definitionBackground = null;
                e.printStackTrace();
            }
        }
        return definitionBackground;
    }

    private static DiskCache createDiskCache(Context context, FileNameGenerator fileNameGenerator) {
        // Each directory falls back in turn. The cache dir is "metro-images" under the reserve
        // dir, or else the reserve dir itself. The individual dir is the external files dir only
        // while storage is "mounted", then the internal files dir, then
        // StorageUtils.getCacheDirectory(context, true).
        File reserveCacheDir = StorageUtils.getCacheDirectory(context, false);

        File cacheDir = new File(reserveCacheDir, "metro-images");
        // mkdir creates only the last directory level, so this falls back to the reserve directory
        // if that directory is missing as well.
        if (!cacheDir.exists() && !cacheDir.mkdir()) {
            cacheDir = reserveCacheDir;
        }

        File individualCacheDir;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            individualCacheDir = context.getExternalFilesDir("metro-images");
        } else {
            individualCacheDir = null;
        }

        if ((individualCacheDir == null) || (!individualCacheDir.exists() && !individualCacheDir.mkdirs())) {
            individualCacheDir = new File(context.getFilesDir(), "metro-images");

            if (!individualCacheDir.exists() && !individualCacheDir.mkdirs()) {
                individualCacheDir = StorageUtils.getCacheDirectory(context, true);
            }
        }

        DiskCache diskCache;
        try {
            // If this constructor throws IOException, the other cache type is built on
            // StorageUtils.getCacheDirectory(context, true) instead. 20 * 1024 * 1024 is 20971520.
            diskCache = new LruDiskCache(individualCacheDir, cacheDir, fileNameGenerator, 20 * 1024 * 1024, 100);
        } catch (IOException ex) {
            L.e(ex);
            reserveCacheDir = StorageUtils.getCacheDirectory(context, true);
            diskCache = new UnlimitedDiskCache(reserveCacheDir, cacheDir, fileNameGenerator);
        }

        return diskCache;
    }
    
    /**
     * Returns the first key that is uri itself or uri followed by a "_WIDTHxHEIGHT" size suffix,
     * or uri itself when none is.
     */
    private static String findCacheKey(Collection<String> keys, String uri) {
        // Example: for uri "a.png", the keys "a.png" and "a.png_300x200" match, but "a.png2" does
        // not, because "2" fails the pattern.
        for (String key : keys) {
            if (key != null && key.startsWith(uri)
                    && key.substring(uri.length()).matches("(_\\d+x\\d+)?")) {
                return key;
            }
        }
        return uri;
    }

}
