/*
 * Wraps a Glide RequestManager and one preset of request options so callers can load URL images
 * into ImageViews, with an optional completion callback. The constructors get the RequestManager
 * and pick the preset: either a RequestOptions the caller supplies, or one built from a type code
 * (2 circle crop, 3 rounded corners, anything else the plain default). Each load goes through
 * loadWithType, which may swap in a per-type preset that is built on first use. It then calls
 * doLoad, which starts the request and attaches a GlideLoadListener only when a callback is given.
 * The remaining methods clear a view's request, shrink or empty Glide's memory cache, wipe its
 * disk cache, and hand the options and an ImageSizeHolder (made when first asked for) to other
 * classes.
 */
package com.alvilin.launcher.newui.image;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.imageloader.ImageLoadCallback;
import com.alvilin.launcher.R;
import com.alvilin.livevideo.newprogramlist.ImageSizeHolder;

public class GlideImageLoader {
    private static final String TAG = "ImageLoadConfig";

    private Context context;
    private RequestOptions options;
    private RequestOptions defaultOptions;
    private RequestOptions roundOptions;
    /**
     * Public because ImageLoadManager.setEnabled pauses and resumes it directly and ModuleAdapter
     * reuses it for preload requests; it stays null if Glide.with threw in a constructor.
     */
    public RequestManager requestManager;
    /**
     * Null until the first getCache call creates it.
     */
    protected ImageSizeHolder cache;

    public GlideImageLoader(Context context, int type) {
        // A radius of -1 makes type 3 fall back to the plain default options in
        // buildRadiusOptions.
        this(context, type, -1);
    }

    public GlideImageLoader(Context context, int type, int radius) {
        this.context = context;
        setupLoader(type, radius);
    }

    public GlideImageLoader(Context context, RequestOptions requestOptions) {
        this.context = context;
        // Any Throwable from Glide.with (for instance for a destroyed Activity) is only logged,
        // which leaves requestManager and options null.
        try {
            requestManager = Glide.with(context);
            options = requestOptions;
        } catch (Throwable e) {
            LogUtil.d(TAG, "load exception");
            e.printStackTrace();
        }
    }

    private void setupLoader(int type, int radius) {
        try {
            requestManager = Glide.with(context);
            // Type 2 gives a circle crop, type 3 rounded corners, and every other value, including
            // -1, the default preset.
            switch (type) {
                case 2:
                    options = buildCircleOptions();
                    break;
                case 3:
                    options = buildRadiusOptions(radius);
                    break;
                default:
                    options = buildDefaultOptions();
                    break;
            }
        } catch (Throwable e) {
            LogUtil.d(TAG, "load exception");
            e.printStackTrace();
        }
    }

    /**
     * High priority, no crossfade, a default placeholder drawable while loading, and DATA disk
     * caching, which stores the fetched source data rather than the transformed result.
     */
    private RequestOptions buildDefaultOptions() {
        return new RequestOptions().dontAnimate().priority(Priority.HIGH)
                .placeholder(R.drawable.bg_image_default).diskCacheStrategy(DiskCacheStrategy.DATA);
    }

    /**
     * Same as the default preset, but cropped to a circle and shown with the user-icon
     * placeholder.
     */
    private RequestOptions buildCircleOptions() {
        return new RequestOptions().dontAnimate().transform(new CircleCrop())
                .priority(Priority.HIGH)
                .placeholder(R.drawable.default_user_icon).diskCacheStrategy(DiskCacheStrategy.DATA);
    }

    private RequestOptions buildRadiusOptions(int radius) {
        // Only a positive radius yields rounded corners; 0 or a negative value, such as the -1
        // from the two-argument constructor, returns the default preset instead.
        if (radius > 0) {
            return new RequestOptions().dontAnimate()
                    .transform(new RoundedCorners(radius)).priority(Priority.HIGH)
                    .placeholder(R.drawable.bg_image_default).diskCacheStrategy(DiskCacheStrategy.DATA);
        } else {
            return buildDefaultOptions();
        }
    }

    /**
     * Passes type -1, so the instance's own options are used unchanged.
     */
    public void load(ImageView view, String url, com.alvilin.common.imageloader.ImageLoadCallback callback) {
        loadWithType(-1, view, url, callback);
    }

    private void loadWithOptions(ImageView view, String url, RequestOptions options,
                                 com.alvilin.common.imageloader.ImageLoadCallback callback) {
        doLoad(view, url, requestManager, options, callback);
    }

    /**
     * Picks the options for one load without changing the instance preset. Type 2 builds circle
     * options once and keeps them in roundOptions; type 3 keeps buildRadiusOptions(-1), that is
     * default options, in defaultOptions; anything else uses options. Example: a loader built with
     * type 3 and radius 8 rounds corners on load(...), while loadWithType(3, ...) on the same
     * loader loads without rounding.
     */
    public void loadWithType(int type, ImageView view, String url, com.alvilin.common.imageloader.ImageLoadCallback callback) {
        RequestOptions tempOptions = options;
        switch (type) {
            case 2:
                if (roundOptions == null) {
                    roundOptions = buildCircleOptions();
                }
                tempOptions = roundOptions;
                break;
            case 3:
                if (defaultOptions == null) {
                    defaultOptions = buildRadiusOptions(-1);
                }
                tempOptions = defaultOptions;
                break;
            default:
                break;
        }
        // This is a reference comparison; both branches end in doLoad with the same requestManager
        // and the chosen options.
        if (tempOptions != options) {
            loadWithOptions(view, url, tempOptions, callback);
        } else {
            doLoad(view, url, requestManager, tempOptions, callback);
        }
    }

    private void doLoad(ImageView view, String url, RequestManager requestManager, RequestOptions options,
                        com.alvilin.common.imageloader.ImageLoadCallback callback) {
        try {
            // Without a callback no listener is attached; with one, GlideLoadListener reports
            // success or failure to it.
            if (callback == null) {
                requestManager.asDrawable().load(url).apply(options).into(view);
            } else {
                requestManager.asDrawable().load(url).apply(options).listener(new GlideLoadListener(this, url, callback)).into(view);
            }
        } catch (Throwable e) {
            // A Throwable while building or starting the request is logged and the load is
            // dropped. If requestManager stayed null after a failed constructor, the resulting
            // NullPointerException ends up here too.
            Log.i(TAG, "load exception");
            e.printStackTrace();
        }
    }

    public void clear(ImageView view) {
        try {
            // Guards against a RequestManager that was never obtained.
            if (requestManager != null) {
                requestManager.clear(view);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void onTrimMemory(int level) {
        Log.i(TAG, "onTrimMemory level = " + level);
        // Lets Glide shrink its memory caches according to the system trim level; Glide expects
        // this call on the main thread.
        Glide.get(context).trimMemory(level);
    }

    public void onLowMemory() {
        Log.i(TAG, "onLowMemory");
        // Empties Glide's memory caches; like trimMemory, Glide expects the main thread here.
        Glide.get(context).clearMemory();
    }

    public void clearDiskCache() {
        try {
            // Glide requires a background thread for this and throws on the main thread; that
            // error, like any other, is only printed.
            Glide.get(context).clearDiskCache();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public RequestOptions getOptions() {
        return options;
    }

    public ImageSizeHolder getCache() {
        // Made on the first call and then reused, so every caller of getCache on this loader gets
        // the same holder.
        if (cache == null) {
            cache = new ImageSizeHolder<>();
        }
        return cache;
    }
}
