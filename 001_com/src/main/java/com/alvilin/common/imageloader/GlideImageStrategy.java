/*
 * Loads, preloads and clears images through Glide, and passes memory pressure on to Glide's
 * caches. Every load method switches on the request's loadMode: 0 builds the request with
 * Glide.with, 1 builds the same request through the com.bumptech.glide.d.g imageRequestManager
 * chain, and any other value starts nothing. Per-request settings come from buildRequestOptions,
 * which turns an ImageRequest's integer codes into a RequestOptions; loadGif uses the shared
 * transformOptions field instead. loadImage, loadIntoTarget and loadGif catch any Throwable and
 * only log it.
 */
package com.alvilin.common.imageloader;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.alvilin.base.util.LogUtil;
import com.alvilin.launcher.splash.AnimateImageInfo;

public class GlideImageStrategy implements ImageStrategy {
    private static final String TAG = "GlideStrategy";

    /**
     * Fixed options for loadGif's static image: center-crop, high priority, memory cache on, and
     * disk caching of the fetched data (DATA). Every loadGif call shares this one instance.
     */
    RequestOptions transformOptions = new RequestOptions()
            .centerCrop().priority(Priority.HIGH)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA);

    /**
     * Same settings as transformOptions, without the center-crop.
     */
    RequestOptions defaultOptions = new RequestOptions()
            .priority(Priority.HIGH)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA);

    /**
     * Warms Glide's caches for imageRequest.imageUrl without a view, handing the listener both
     * this strategy and the request. Unlike the load methods, this method has no try block, so
     * exceptions reach the caller.
     */
    public void preloadImage(Context context, ImageRequest imageRequest) {
        switch (imageRequest.loadMode) {
            case 0: {
                Glide
                        .with(context)
                        .load(imageRequest.imageUrl)
                        .apply(buildRequestOptions(imageRequest))
                        .listener(new PreloadListener(this, imageRequest))
                        .preload();
                break;
            }
            case 1: {
                LogUtil.d(TAG, "preload with GlideApp " + imageRequest.imageUrl);
                com.bumptech.glide.d.g
                        .imageRequestManager(context)
                        .loadDrawable(imageRequest.imageUrl)
                        .applyRequestOptions(buildRequestOptions(imageRequest))
                        .applyRequestListener(new GlideAppPreloadListener(this, imageRequest))
                        .preload();
                break;
            }
        }
    }

    /**
     * Only resumes paused requests for this context; releasing cache memory is done by
     * onTrimMemory and clearMemory.
     */
    public void onLowMemory(Context context) {
        LogUtil.d(TAG, "onLowMemory");
        Glide.with(context)
                .resumeRequests();
    }

    /**
     * Starts an asynchronous load into imageView with a cross-fade. Placeholder, cache, priority,
     * scale and size all come from the request's codes via buildRequestOptions.
     */
    public void loadImage(Context context, ImageView imageView, ImageRequest imageRequest) {
        try {
            switch (imageRequest.loadMode) {
                case 0: {
                    Glide
                            .with(context)
                            .load(imageRequest.imageUrl)
                            .apply(buildRequestOptions(imageRequest))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .listener(new LoadListener(this, imageRequest))
                            .into(imageView);
                    break;
                }
                case 1: {
                    com.bumptech.glide.d.g
                            .imageRequestManager(context)
                            .loadDrawable(imageRequest.imageUrl)
                            .applyRequestOptions(buildRequestOptions(imageRequest))
                            .applyTransitionOptions(DrawableTransitionOptions.withCrossFade())
                            .applyRequestListener(new GlideAppLoadListener(this, imageRequest))
                            .into(imageView);
                    break;
                }
            }

        } catch (Throwable e) {
            LogUtil.d(TAG, "load exception");
            e.printStackTrace();
        }
    }

    /**
     * Works like loadImage, but hands the Drawable to a caller-supplied Target instead of an
     * ImageView.
     */
    public void loadIntoTarget(Context context, Target<Drawable> target, ImageRequest imageRequest) {
        try {
            switch (imageRequest.loadMode) {
                case 0: {
                    Glide
                            .with(context)
                            .load(imageRequest.imageUrl)
                            .apply(buildRequestOptions(imageRequest))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .listener(new LoadRequestListener(this, imageRequest))
                            .into(target);
                    break;
                }
                case 1: {
                    com.bumptech.glide.d.g
                            .imageRequestManager(context)
                            .loadDrawable(imageRequest.imageUrl)
                            .applyRequestOptions(buildRequestOptions(imageRequest))
                            .applyTransitionOptions(DrawableTransitionOptions.withCrossFade())
                            .applyRequestListener(new GlideAppLoadRequestListener(this, imageRequest))
                            .into(target);
                    break;
                }
            }

        } catch (Throwable e) {
            LogUtil.d(TAG, "load exception");
            e.printStackTrace();
        }
    }

    /**
     * Fetches only the static image URL, center-cropped, into a custom target that also receives
     * both fade animators and the callback. The animated and first-frame URLs are only logged
     * here, and neither animator is started in this method.
     */
    public void loadGif(final Context context,
                        final ImageView iconView,
                        AnimateImageInfo animateInfo,
                        final ImageLoadCallback callback) {
        LogUtil.d(TAG, " loadGif: animateUrl=" + animateInfo.getAnimateImageUrl()
                + ", firstFrameUrl" + animateInfo.getFirstFrameImageUrl()
                + ", staticImageUrl" + animateInfo.getStaticImageUrl());
        // waitAnim fades the icon's alpha from 1.0 to 0.2 over 500 ms, and playAnim runs the same
        // range in reverse.
        final ObjectAnimator waitAnim = ObjectAnimator.ofFloat(iconView, "alpha", 1.0f, 0.2f).setDuration(500);
        final ObjectAnimator playAnim = ObjectAnimator.ofFloat(iconView, "alpha", 0.2f, 1.0f).setDuration(500);
        try {
            switch (animateInfo.loadMode) {
                case 0: {
                    Glide
                            .with(context)
                            .load(animateInfo.getStaticImageUrl())
                            .apply(transformOptions)
                            .into(new StaticImageTarget(this, animateInfo, iconView, context, waitAnim, playAnim, callback));
                    break;
                }
                case 1: {
                    com.bumptech.glide.d.g.imageRequestManager(context)
                            .loadDrawable(animateInfo.getStaticImageUrl())
                            .applyRequestOptions(transformOptions)
                            .into(new StaticImageFallbackTarget(this, animateInfo, iconView, context, waitAnim, playAnim, callback));
                    break;
                }
            }
        } catch (Throwable e) {
            LogUtil.d(TAG, "load exception");
            e.printStackTrace();
        }
    }
    /**
     * Builds a fresh RequestOptions from the request's codes, using a default for each unknown
     * code. A request built with no setters (all fields 0) gets no placeholder, DATA disk caching,
     * HIGH priority, center-crop and the memory cache.
     */
    private RequestOptions buildRequestOptions(ImageRequest imageRequest) {
        RequestOptions requestOptions = new RequestOptions();
        // 0 means no placeholder, because 0 is never a valid Android resource id.
        if (imageRequest.placeholderRes != 0) {
            requestOptions.placeholder(imageRequest.placeholderRes);
        }

        // Codes 1 to 4 select DATA, RESOURCE, NONE and ALL; 0 or any other value behaves like 1.
        switch (imageRequest.diskCacheStrategy) {
            case 1:
                requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                break;
            case 2:
                requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                break;
            case 3:
                requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                break;
            case 4:
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                break;
            default:
                requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                break;
        }

        // Lower codes are more urgent: 1 is IMMEDIATE and 4 is LOW. The default of 0 resolves to
        // HIGH, the same as code 2.
        switch (imageRequest.priority) {
            case 4:
                requestOptions.priority(Priority.LOW);
                break;
            case 3:
                requestOptions.priority(Priority.NORMAL);
                break;
            case 2:
                requestOptions.priority(Priority.HIGH);
                break;
            case 1:
                requestOptions.priority(Priority.IMMEDIATE);
                break;
            default:
                requestOptions.priority(Priority.HIGH);
                break;
        }

        // Codes 0 to 3 select center-crop, fit-center, center-inside and circle-crop; any other
        // value falls back to center-crop.
        switch (imageRequest.scaleMode) {
            case 0:
                requestOptions.centerCrop();
                break;
            case 1:
                requestOptions.fitCenter();
                break;
            case 2:
                requestOptions.centerInside();
                break;
            case 3:
                requestOptions.circleCrop();
                break;
            default:
                requestOptions.centerCrop();
                break;
        }

        // Sets only the output size. For example, a 200 by 100 transformation asks Glide for a 200
        // by 100 result instead of the size the view reports.
        if (imageRequest.transformation != null) {
            requestOptions.override(imageRequest.transformation.getWidth(), imageRequest.transformation.getHeight());
        }
        requestOptions.skipMemoryCache(imageRequest.skipMemoryCache);
        return requestOptions;
    }

    /**
     * Cancels the request bound to iconView, but only while the context is an Activity that is
     * neither finishing nor destroyed. Glide.with rejects a destroyed activity, which is why this
     * check comes first. Load modes 0 and 1 both clear through Glide.with; any other value clears
     * nothing.
     */
    public void clearRequest(Context context, ImageView iconView, int loadMode) {
        LogUtil.d(TAG,"clear request");
        boolean invalidContext = false;
        Activity activity = (Activity) context;
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check isFinishing
        // alone.
        if(activity == null || activity.isFinishing() ||(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())){
            invalidContext = true;
        }
        if(invalidContext){
            return;
        }
        switch (loadMode) {
            case 0: {
                try {
                    Glide.with(context).clear(iconView);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1: {
                try {
                    Glide.with(context).clear(iconView);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;    
            }
        }
    }

    /**
     * Only a hint: the VM may ignore it.
     */
    public void forceGc() {
        System.gc();
    }

    /**
     * Passes the ComponentCallbacks2 level straight to Glide, which trims its caches according to
     * how severe the level is.
     */
    public void onTrimMemory(Context context, int level) {
        LogUtil.d(TAG, "onTrimMemory level = " + level);
        Glide.get(context)
                .trimMemory(level);
    }

    /**
     * Empties Glide's memory cache and bitmap pool. Glide throws if this runs off the main thread;
     * that error is printed and ignored.
     */
    public void clearMemory(Context context) {
        try {
            Glide.get(context).clearMemory();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
