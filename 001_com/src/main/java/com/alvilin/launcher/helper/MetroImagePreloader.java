/*
 * Preloads a batch of image URIs through the shared MetroImageLoader and tells a
 * CompletionListener once every URI has finished loading. The constructor keeps each non-empty URI
 * once, start asks the loader for each, and the synchronized callbacks remove finished URIs from
 * the shared pending set. The first failure clears the set and sets loadFailed, and after that no
 * later callback reaches the listener.
 */
package com.alvilin.launcher.helper;

import android.graphics.Bitmap;
import android.view.View;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class MetroImagePreloader implements ImageLoadingListener {

    /**
     * Shared between start and the loader callbacks; a URI leaves the set when it completes or is
     * cancelled, and the whole set is cleared on the first failure.
     */
    private final Set<String> pendingUris = new HashSet<String>();
    private MetroImageLoader imageLoader;
    private final CompletionListener listener;
    /**
     * Only ever set to true, so one failed URI means the listener is never called for this
     * preloader.
     */
    private volatile boolean loadFailed;
    private long startTime;
    
    public MetroImagePreloader(Collection<String> uris, CompletionListener listener) {
        imageLoader = MetroImageLoader.getInstance();
        if (CollectionUtil.isNotEmpty(uris)) {
            for (String uri : uris) {
                if (StringUtil.isNotEmpty(uri)) {
                    pendingUris.add(uri);
                }
            }
        }
        this.listener = listener;
    }
    
    /**
     * With no pending URIs nothing is requested, so no callback arrives and the listener is not
     * called.
     */
    public final void start() {
        LogUtil.d("MetroImagePreloader", "start preload, size = " + pendingUris.size());
        
        startTime = System.currentTimeMillis();
        if (!pendingUris.isEmpty()) {
            // The loop runs over a copy because the callbacks remove entries from pendingUris,
            // possibly while this loop is still running. Empty entries were left out above.
            Set<String> uris = new HashSet<String>(pendingUris);
            for (String uri : uris) {                
                if (StringUtil.isNotEmpty(uri)) {
                    imageLoader.loadImage(uri, this);
                }
            }
        }
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        
    }

    @Override
    public final synchronized void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        LogUtil.d("MetroImagePreloader", "load failed " + imageUri);
        // Only the first failure clears the set; later failures are just logged.
        if (!loadFailed) {
            loadFailed = true;
            pendingUris.clear();
        }
    }

    @Override
    public final synchronized void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (!loadFailed) {
            pendingUris.remove(imageUri);
            LogUtil.d("MetroImagePreloader", "load complete " + pendingUris.size());
            // The listener runs when the last pending URI is removed; a null listener only skips
            // the call, and the timing log measures from start.
            if (pendingUris.isEmpty() && listener != null) {
                listener.onLoadComplete();
                LogUtil.d("MetroImagePreloader", "load all complete, time = " + (System.currentTimeMillis() - startTime));
            }
        }
    }

    @Override
    public final synchronized void onLoadingCancelled(String imageUri, View view) {
        LogUtil.d("MetroImagePreloader", "load cancelled " + imageUri);
        // A cancelled load counts as finished with a null bitmap, so it can complete the batch.
        onLoadingComplete(imageUri, view, null);
    }

    public static interface CompletionListener {

        void onLoadComplete();

    }
    
}
