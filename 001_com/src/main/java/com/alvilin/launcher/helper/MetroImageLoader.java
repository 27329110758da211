package com.alvilin.launcher.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.a.a.a.a.a;
import com.a.a.b.c;
import com.a.a.b.d;
import com.a.a.b.e;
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

/**
 * Singleton loader that records which ImageViews show each uri, so that a cached bitmap is
 * recycled only once no recorded view still uses it.
 */
public class MetroImageLoader extends d {
    
    /**
     * volatile is required by the double-checked locking in getInstance, so that no thread sees a
     * partly built instance.
     */
    private static volatile MetroImageLoader instance;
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

    public synchronized final void initLoader(Context context) {
        
        c defaultOptions = new c.a()
        .a()
        .b()
        .d();
        
        a diskCache = createDiskCache(context, new com.a.a.a.a.b.c());

        e config = new e.a(context)
            .a()
            .a(diskCache)
            .a(defaultOptions)
            .a(80)
            .b()
            .c();
        
        super.init(config);
    }
    
    @Override
    public void displayImage(String uri, ImageView view) {
        
        // The view is recorded before the request is handed on, so releaseImage can see the uri is
        // in use. Every displayImage overload repeats this, and one without it would let
        // releaseImage recycle a bitmap still shown.
        Set<ImageView> views = viewsByUri.get(uri);
        if (views == null) {
            views = Collections.synchronizedSet(new HashSet<ImageView>());
        }
        views.add(view);
        viewsByUri.put(uri, views);
        
        Log.d("MetroImageLoader", "loadimage, size = " + getMemoryCache().a().size());
        
        super.displayImage(uri, view);
    }
    
    @Override
    public void displayImage(String uri, ImageView view, com.a.a.b.f.a listener) {

        Set<ImageView> views = viewsByUri.get(uri);
        if (views == null) {
            views = Collections.synchronizedSet(new HashSet<ImageView>());
        }
        views.add(view);
        viewsByUri.put(uri, views);
        Log.d("MetroImageLoader", "loadimage, size = " + getMemoryCache().a().size());
        super.displayImage(uri, view, listener);
    }
    
    @Override
    public void displayImage(String uri, ImageView view, c options) {
        
        Set<ImageView> views = viewsByUri.get(uri);
        if (views == null) {
            views = Collections.synchronizedSet(new HashSet<ImageView>());
        }
        views.add(view);
        viewsByUri.put(uri, views);
        Log.d("MetroImageLoader", "loadimage, size = " + getMemoryCache().a().size());
        super.displayImage(uri, view, options);
    }

    public final void releaseImage(String uri, ImageView view) {

        // While other views remain in the set, the bitmap is kept. When the set becomes empty, or
        // no set was recorded, the matching bitmap is recycled. The empty set stays in the map.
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
        
        com.a.a.a.b.a cache = getMemoryCache();
        if (cache != null) {
            // The lookup goes through findMatchingUri, so an entry of cache.a() containing uri is
            // enough and no exact match is needed.
            Bitmap bitmap = cache.b(findMatchingUri(cache.a(), uri));
            if ( bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                Log.d("MetroImageLoader", "removeImage, size = " + getMemoryCache().a().size() + "uri = " + uri);
            }
        }
    }

    public final void releaseUnusedImages() {
        
        com.a.a.a.b.a cache = getMemoryCache();
        if (cache != null) {
            // The copy lets removeAll below change only this local set.
            Collection<String> uris = new HashSet<String>(cache.a());
            Collection<String> matchedUris = new HashSet<String>();
            
            Set<Map.Entry<String,Set<ImageView>>> entries = viewsByUri.entrySet();
            for (Map.Entry<String,Set<ImageView>> entry : entries) {
                // Only uris with at least one recorded view are kept. Every other entry is
                // released with no view.
                if (CollectionUtil.isNotEmpty(entry.getValue())) {
                    matchedUris.add(findMatchingUri(uris, entry.getKey()));
                }
            }
            uris.removeAll(matchedUris);

            for (String uri : uris) {
                releaseImage(uri, null);
            }
        }
    }
    
    public synchronized final BitmapDrawable getDefinitionBackground(Resources r) {
        
        // A recycled bitmap is treated like a missing one and decoded again. Any Throwable,
        // including OutOfMemoryError, leaves null to return.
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

    private static a createDiskCache(Context context, com.a.a.a.a.b.a fileNameGenerator) {
        // Each directory falls back in turn. The cache dir is "metro-images" under the reserve
        // dir, or else the reserve dir itself. The individual dir is the external files dir only
        // while storage is "mounted", then the internal files dir, then com.a.a.c.e.a(context,
        // true).
        File reserveCacheDir = com.a.a.c.e.a(context, false);

        File cacheDir = new File(reserveCacheDir, "metro-images");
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
                individualCacheDir = com.a.a.c.e.a(context, true);
            }
        }

        a diskCache;
        try {
            // If this constructor throws IOException, the other cache type is built on
            // com.a.a.c.e.a(context, true) instead. 20 * 1024 * 1024 is 20971520.
            diskCache = new com.a.a.a.a.a.a.b(individualCacheDir, cacheDir, fileNameGenerator, 20 * 1024 * 1024, 100);
        } catch (IOException ex) {
            com.a.a.c.c.a(ex);
            reserveCacheDir = com.a.a.c.e.a(context, true);
            diskCache = new com.a.a.a.a.a.b(reserveCacheDir, cacheDir, fileNameGenerator);
        }

        return diskCache;
    }
    
    /**
     * Returns the first entry, in iteration order, that contains other as a substring, or other
     * itself when none does.
     */
    private static String findMatchingUri(Collection<String> uris, String other) {
        for (String uri : uris) {
            if (uri != null && uri.contains(other)) {
                return uri;
            }
        }
        return other;
    }

}
