/*
 * Routes every load and display call into the four-argument displayImage. That method works out a
 * target size, builds an ImageRequest and tags the view with the url. It then either answers at
 * once from the memory cache or hands the request to ImageCacheHelper to load in the background.
 * Subclasses supply the loader id and both caches. The constructor calls those cache factories
 * before the subclass constructor body runs, so the factories must not rely on subclass fields.
 */
package com.alvilin.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alvilin.base.setting.ApplicationInfo;
import com.jakewharton.disklrucache.DiskLruCache;

public abstract class BaseImageLoader implements ImageLoader {

    /**
     * Field initializers run before the constructor body, so the cache factories called from the
     * constructor can already use this context.
     */
    protected final Context context = ApplicationInfo.sContext;
    protected final LoadListener defaultListener = new EmptyLoadListener();
    protected final ImageSize defaultSize = new ImageSize(1280, 720);
    protected final ImageCacheHelper cacheHelper;

    protected BaseImageLoader() {
        this.cacheHelper = new ImageCacheHelper(context, createMemoryCache(), createDiskCache());
    }

    // get implementations
    protected abstract int getLoaderId();
    protected abstract BitmapLruCache createMemoryCache();
    protected abstract DiskLruCache createDiskCache();

    // implements { loadImage, displayImage, cancelDisplay, clearCache, trimMemory }
    // ------------------------------------------------------------------------------------------
    @Override
    public final void displayImage(final String url, final ImageView imageView) {
        displayImage(url, imageView, null, null);
    }

    @Override
    public final void displayImage(final String url,
                                   final ImageView imageView,
                                   final ImageSize imageSize) {
        displayImage(url, imageView, null, imageSize);
    }

    @Override
    public final void loadImage(final String url, final LoadListener listener) {
        displayImage(url, null, listener, null);
    }

    @Override
    public final void displayImage(final String url,
                                   final ImageView imageView,
                                   final LoadListener listener) {
        displayImage(url, imageView, listener, null);
    }

    @Override
    public final void displayImage(final String url,
                                   final ImageView imageView,
                                   final LoadListener listener,
                                   final ImageSize imageSize) {
        // An explicit size wins, then the view's measured or laid-out size, then 1280x720 when
        // there is no view or width times height is not positive; e.g. a view reporting 0 by 400
        // gives product 0 and falls back to defaultSize.
        ImageSize size = imageSize;
        if (size == null) {
            if (imageView != null) {
                size = new ImageSize(BitmapDecoder.getViewWidth(imageView), BitmapDecoder.getViewHeight(imageView));
            }
            if (size == null || size.getWidth() * size.getHeight() <= 0) {
                size = defaultSize;
            }
        }
        final LoadListener realListener = listener == null ? defaultListener : listener;
        ImageRequest.Builder builder = new ImageRequest.Builder()
                .setUrl(url)
                .setView(imageView)
                .setSize(size)
                .clearResId()
                .setListener(realListener);
        // clearResId leaves resId at 0, so with clearOnFail set the view is always blanked below
        // before loading.
        builder.clearOnFail = true;
        ImageRequest request = new ImageRequest(builder);

        // check and prepare if view is not null
        if (request.view != null) {
            // bind url with image view
            request.view.setTag(Integer.MIN_VALUE, request.url);
            // bind loader id
            request.view.setTag(-1879048192, getLoaderId());
            // cancel loading task if url is changed
            cacheHelper.cancelTask(request);

            if (request.resId > 0) {
                request.view.setImageResource(request.resId);
            } else if (request.clearOnFail) {
                // Do not assign default drawable
                request.view.setImageDrawable(null);
            }
        }

        // A null or empty url fails synchronously on the calling thread and touches no cache.
        if (request.url == null || request.url.isEmpty()) {
            request.listener.onLoadFailed(request.url);
        } else {
            // Checks only the memory cache. A hit is shown and reported synchronously, and binding
            // the url keeps the entry through trimMemory and cancelDisplay. A miss is queued, and
            // its result arrives later via the main thread.
            Bitmap bitmap = cacheHelper.getBitmap(request.url);
            if (bitmap != null && !bitmap.isRecycled()) {
                if (request.view != null) {
                    request.view.setImageBitmap(bitmap);
                    cacheHelper.bindUrl(request.view, request.url);
                }
                request.listener.onLoadComplete2(request.url, bitmap);
            } else {
                cacheHelper.submitTask(request);
            }
        }
    }

    @Override
    public final void loadImage(String url) {
        loadImage(url, defaultListener);
    }

    @Override
    public final void loadImage2(String url, LoadListener listener) {
        displayImage(url, null, listener, null);
    }

    @Override
    public final void cancelDisplay(String url, ImageView imageView) {
        // The view is unbound, and the memory entry is dropped only if no other view is still
        // bound to the same url.
        if (url != null) {
            cacheHelper.releaseBitmap(url, imageView);
        }
    }

    @Override
    public final void clearCache() {
        cacheHelper.clearAll();
    }

    @Override
    public final void trimMemory() {
        // Drops every memory entry whose url no view is bound to, then requests a GC.
        cacheHelper.trimUnused();
    }
    // ------------------------------------------------------------------------------------------

}
