/*
 * Loads images through Glide according to an ImageRequest and reports each result to the request's
 * callback. Every request is routed by its numeric loadMode. Code 0 uses Glide's own request
 * builder. Code 1 casts the request manager to CustomRequestManager and uses its loadModel,
 * withOptions and withListener chain. Any other code does nothing. buildRequestOptions turns the
 * request's integer fields into RequestOptions for load and preload, while loadGif chains three
 * requests on one ImageView (static image, first frame, animated image) using the fixed
 * loadOptions and preloadOptions fields. The remaining methods clear a view's request or pass
 * memory events to Glide or the runtime.
 */
package com.alvilin.common.imageloader;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.alvilin.base.util.LogUtil;
import com.alvilin.launcher.config.AnimateImageInfo;

/**
 * 使用Glide加载图片
 */
public final class GlideStrategy implements ImageLoaderStrategy {

    /**
     * Log tag for most log calls here; the Target overload of load writes the same text inline
     * instead of using this constant.
     */
    private static final String TAG = "GlideStrategy";

    /**
     * Fixed options for the static-image and first-frame stages of loadGif, which has no
     * ImageRequest and so ignores any per-request setting. DiskCacheStrategy.DATA keeps the
     * fetched source data on disk, and skipMemoryCache(false) lets repeat loads come from the
     * memory cache.
     */
    RequestOptions loadOptions = new RequestOptions()
            .centerCrop()
            .priority(Priority.HIGH)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA);

    /**
     * Same settings as loadOptions except for the leading centerCrop() call. Used only for the
     * animated-image stage of loadGif.
     */
    RequestOptions preloadOptions = new RequestOptions()
            .priority(Priority.HIGH)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA);

    public GlideStrategy() {
    }

    /**
     * Loads request.imageUrl into the view and reports the outcome through request.callback when one is
     * set.
     */
    @Override
    public void load(Context context, ImageView iv, final ImageRequest request) {
        // Besides the cast in branch 1, a throwable raised while building or starting the request
        // in branch 0 is also only logged and printed, and no callback is made for it.
        try {
            // Only codes 0 and 1 are handled. Any other loadMode returns without loading and
            // without calling back.
            switch (request.loadMode) {
                case 0: // Glide
                    // The options are rebuilt from the request on every call, so its placeholder,
                    // cache, priority, scale and size fields take effect, and the cross-fade runs
                    // when the drawable is put on iv.
                    Glide.with(context)
                        .load(request.imageUrl)
                        .apply(buildRequestOptions(request))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .listener(new RequestListener<Drawable>() {
                            // The callback sees the drawable first; returning false then lets
                            // Glide put it into iv as usual.
                            @Override
                            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                LogUtil.d(TAG, "load " + request.imageUrl + " success");
                                // callback is optional, so a request without one still loads and
                                // only logs the outcome.
                                if (request.callback != null) {
                                    request.callback.onLoadSuccess(drawable);
                                }
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // GlideException may be null here, so its message is read only
                                // behind a null check, and the callback then receives null as the
                                // reason.
                                LogUtil.d(TAG, "load " + request.imageUrl + " failed: " + (e != null ? e.getMessage() : null));
                                if (request.callback != null) {
                                    request.callback.onLoadFailed(e != null ? e.getMessage() : null);
                                }
                                // Returning false lets the target's own failure handling run after
                                // the callback.
                                return false;
                            }
                        })
                        .into(iv);
                    break;
                // This branch requires the object returned by Glide.with(context) to be a
                // CustomRequestManager. Otherwise the cast throws and the catch below ends the
                // load silently.
                case 1: // GlideApp
                    ((CustomRequestManager) Glide.with(context))
                        .loadModel(request.imageUrl)
                        .withOptions(buildRequestOptions(request))
                        .withTransition(DrawableTransitionOptions.withCrossFade())
                        .withListener(new RequestListener<Drawable>() {
                            // Same forwarding as branch 0; only the log text differs.
                            @Override
                            public boolean onResourceReady(Drawable model, Object requestModel, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                LogUtil.d(TAG, "GlideApp load " + request.imageUrl + " success");
                                if (request.callback != null) {
                                    request.callback.onLoadSuccess(model);
                                }
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                LogUtil.d(TAG, "GlideApp load " + request.imageUrl + " failed: " + (e != null ? e.getMessage() : null));
                                if (request.callback != null) {
                                    request.callback.onLoadFailed(e != null ? e.getMessage() : null);
                                }
                                return false;
                            }
                        }).into(iv);
                    break;
            }
        } catch (Throwable throwable) {
            LogUtil.d(TAG, "load exception");
            throwable.printStackTrace();
        }
    }

    /**
     * Same two branches as the ImageView overload, but the drawable goes to a caller-supplied
     * Target (a raw type here), so the caller decides how the result is shown.
     */
    @Override
    public void load(Context context, Target target, final ImageRequest request) {
        // As in the other overload, an unmatched loadMode falls through the switch with no load
        // and no callback, and any throwable is logged and dropped.
        try {
            switch (request.loadMode) {
            case 0: // Glide
                Glide.with(context)
                    .load(request.imageUrl)
                    .apply(buildRequestOptions(request))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {

                        // Returning false after the callback lets the caller's target receive the
                        // drawable as well.
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            LogUtil.d("GlideStrategy", "load " + request.imageUrl + " success");
                            if (request.callback != null) {
                                request.callback.onLoadSuccess(drawable);
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The message is null-guarded the same way as in the ImageView
                            // overload.
                            LogUtil.d("GlideStrategy", "load " + request.imageUrl + " failed: " + (e != null ? e.getMessage() : null));
                            if (request.callback != null) {
                                request.callback.onLoadFailed(e != null ? e.getMessage() : null);
                            }
                            return false;
                        }
                    })
                    .into(target);
                break;
            // Needs the same CustomRequestManager cast as the ImageView overload; if the cast
            // fails, the catch below absorbs it.
            case 1: // GlideApp
                ((CustomRequestManager) Glide.with(context))
                    .loadModel(request.imageUrl).withOptions(buildRequestOptions(request))
                    .withTransition(DrawableTransitionOptions.withCrossFade())
                    .withListener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            LogUtil.d("GlideStrategy", "GlideApp load " + request.imageUrl + " success");
                            if (request.callback != null) {
                                request.callback.onLoadSuccess(drawable);
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            LogUtil.d("GlideStrategy", "GlideApp load " + request.imageUrl + " failed: " + (e != null ? e.getMessage() : null));
                            if (request.callback != null) {
                                request.callback.onLoadFailed(e != null ? e.getMessage() : null);
                            }
                            return false;
                        }
                    })
                    .into(target);
                break;
            }
        } catch (Throwable throwable) {
            LogUtil.d(TAG, "load exception");
            throwable.printStackTrace();
        }
    }

    /**
     * Fetches the image into Glide's caches without any view or target. Unlike the load overloads
     * it has no try block, so a throwable, including a failed CustomRequestManager cast in branch
     * 1, reaches the caller. A loadMode other than 0 or 1 does nothing and makes no callback.
     */
    @Override
    public void preload(Context context, final ImageRequest request) {
        switch (request.loadMode) {
            case 0: // Glide
                // No transition is set because nothing is displayed; the cache settings from
                // buildRequestOptions decide where the preloaded result is kept.
                Glide.with(context)
                    .load(request.imageUrl)
                    .apply(buildRequestOptions(request))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            LogUtil.d(TAG, "preload " + request.imageUrl + " success");
                            if (request.callback != null) {
                                // The callback receives the decoded drawable even though no view
                                // shows it.
                                request.callback.onLoadSuccess(drawable);
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A null exception gives the callback a null reason, as in load.
                            LogUtil.d(TAG, "preload " + request.imageUrl + " failed: " + (e != null ? e.getMessage() : null));
                            if (request.callback != null) {
                                request.callback.onLoadFailed(e != null ? e.getMessage() : null);
                            }
                            return false;
                        }
                    })
                    .preload();
                break;
            case 1: // GlideApp
                // The extra log line marks which branch ran before the cast is attempted.
                LogUtil.d(TAG, "preload with GlideApp " + request.imageUrl);
                ((CustomRequestManager) Glide.with(context))
                    .loadModel(request.imageUrl)
                    .withOptions(buildRequestOptions(request))
                    .withListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Same forwarding as branch 0; returning false leaves Glide's normal
                            // completion of the preload unchanged.
                            LogUtil.d(TAG, "GlideApp preload " + request.imageUrl + " success");
                            if (request.callback != null) {
                                request.callback.onLoadSuccess(resource);
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            LogUtil.d(TAG, "GlideApp preload " + request.imageUrl + " failed: " + (e != null ? e.getMessage() : null));
                            if (request.callback != null) {
                                request.callback.onLoadFailed(e != null ? e.getMessage() : null);
                            }
                            return false;
                        }
                    })
                    .preload();
                break;
        }
    }

    /**
     * Builds a fresh RequestOptions on every call, so settings from one request are not carried
     * into another. Each integer code maps to one Glide setting, and an unlisted code falls back
     * to a default. For example, diskCacheStrategy 9, priority 1 and scaleMode 3 give DATA
     * caching, IMMEDIATE priority and a circle crop.
     */
    private static RequestOptions buildRequestOptions(ImageRequest request) {
        RequestOptions options = new RequestOptions();
        // 0 means no placeholder; any other value is passed as the drawable resource id shown
        // while the image loads.
        if (request.placeholderRes != 0) {
            options.placeholder(request.placeholderRes);
        }
        // Codes 1 to 4 map to DATA, RESOURCE, NONE and ALL; 0 and every other value get DATA, the
        // same as code 1.
        switch (request.diskCacheStrategy) {
            case 1:
                options.diskCacheStrategy(DiskCacheStrategy.DATA);
                break;
            case 2:
                options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                break;
            case 3:
                options.diskCacheStrategy(DiskCacheStrategy.NONE);
                break;
            case 4:
                options.diskCacheStrategy(DiskCacheStrategy.ALL);
                break;
            default: {
                options.diskCacheStrategy(DiskCacheStrategy.DATA);
                break;
            }
        }

        // Codes 1 to 4 run from IMMEDIATE down to LOW; any other value, 0 included, gives HIGH,
        // the same as code 2.
        switch (request.priority) {
            case 1: {
                options.priority(Priority.IMMEDIATE);
                break;
            }
            case 2: {
                options.priority(Priority.HIGH);
                break;
            }
            case 3: {
                options.priority(Priority.NORMAL);
                break;
            }
            case 4: {
                options.priority(Priority.LOW);
                break;
            }
            default: {
                options.priority(Priority.HIGH);
                break;
            }
        }

        // 0 and unknown values center-crop; 1 fits the image inside the target, 2 centers it
        // inside without enlarging it, and 3 crops it to a circle.
        switch (request.scaleMode) {
            case 0: {
                options.centerCrop();
                break;
            }
            case 1:
                options.fitCenter();
                break;
            case 2: {
                options.centerInside();
                break;
            }
            case 3: {
                options.circleCrop();
                break;
            }
            default: {
                options.centerCrop();
                break;
            }
        }

        // Only the width and height of the transformation are read, and they fix the request size.
        // For example, 200 and 100 make Glide decode for a 200 by 100 target rather than one taken
        // from the view.
        if (request.transformation != null) {
            options.override(request.transformation.getWidth(), request.transformation.getHeight());
        }
        // Set on every call, so the request's value always replaces Glide's default, whichever way
        // it goes.
        options.skipMemoryCache(request.skipMemoryCache);
        return options;
    }

    /**
     * Shows an animated image on iv in three stages: the static image, then after a delay the
     * first-frame image, then the animated drawable. Each stage is started only from the success
     * handler of the stage before it, so any failure ends the chain and calls onLoadFailed with an
     * empty string. callback may be null, and every use of it is guarded.
     */
    @Override
    public void loadGif(Context context, ImageView iv, AnimateImageInfo animateImageInfo, final ImageLoadCallback callback) {
        // This log reads all three URLs before the try, so a null animateImageInfo throws here to
        // the caller.
        LogUtil.d(TAG, " loadGif: " + "animateUrl=" + animateImageInfo.getAnimateImageUrl() + ", firstFrameUrl" + animateImageInfo.getFirstFrameImageUrl() + ", staticImageUrl" + animateImageInfo.getStaticImageUrl());
        // Both 500 ms alpha animators on iv are shared by every image swap in this call. Each swap
        // starts showAnim, sets the new drawable and starts hideAnim right away.
        ObjectAnimator showAnim = ObjectAnimator.ofFloat(iv, "alpha", 1f, 0.2f).setDuration(500);
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(iv, "alpha", 0.2f, 1f).setDuration(500);
        // The try only guards starting the static-image request. The posted Runnable and all Glide
        // callbacks run later, outside this frame, so a throwable there, such as a failed cast in
        // case 1's later stages, is not caught here.
        try {
            // Other loadMode values load nothing and never call back.
            switch (animateImageInfo.loadMode) {
                case 0: // Glide
                    // This stage is built from loadOptions alone: center crop, high priority and
                    // DATA disk caching.
                    Glide.with(context)
                        .load(animateImageInfo.getStaticImageUrl())
                        .apply(loadOptions)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // When the static image fails, onLoadFailed fires and no later stage
                                // is attempted.
                                LogUtil.d(TAG, animateImageInfo.getStaticImageUrl() + " static image onLoadFailed");
                                if (callback != null) {
                                    callback.onLoadFailed("");
                                }
                            }

                            @Override
                            public void onResourceReady(
                                Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                // The static drawable is kept because later stages fall back to
                                // it: a first-frame failure and the end of a one-shot animation
                                // both put it back on iv.
                                final Drawable staticImageDrawable = resource;
                                LogUtil.d(TAG, animateImageInfo.getStaticImageUrl() + " static image onResourceReady");

                                iv.setImageDrawable(staticImageDrawable);

                                // Autoplay items wait 1000 ms before the first-frame stage; others
                                // use delay 0, which still runs on a later pass of iv's message
                                // queue.
                                int delay = ((animateImageInfo.getAutoPlay()) ? 1000 : 0);
                                iv.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The first frame uses the same fixed loadOptions and an
                                        // unsized SimpleTarget, like the static stage.
                                        Glide.with(context)
                                            .load(animateImageInfo.getFirstFrameImageUrl())
                                            .apply(loadOptions)
                                            .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                                                @Override
                                                public void onLoadFailed(Drawable errorDrawable) {
                                                    LogUtil.d(TAG, animateImageInfo.getFirstFrameImageUrl() + " first frame image onLoadFailed");

                                                    // The static image is restored and the failure
                                                    // reported; the animated stage is never tried.
                                                    iv.setImageDrawable(staticImageDrawable);

                                                    if (callback != null) {
                                                        callback.onLoadFailed("");
                                                    }
                                                }

                                                @Override
                                                public void onResourceReady(
                                                    Drawable firstFrameDrawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                                    final Drawable firstFrameImageDrawable = firstFrameDrawable;
                                                    LogUtil.d(TAG, animateImageInfo.getFirstFrameImageUrl() + " first frame image onResourceReady");

                                                    // This gate passes when the item is not animate, is
                                                    // autoplay, or iv is selected. For example, with
                                                    // animate true, autoPlay false and iv not selected,
                                                    // the else branch only logs, iv keeps the static
                                                    // image and no callback runs.
                                                    if (!animateImageInfo.getAnimate() || animateImageInfo.getAutoPlay() || iv.isSelected()) {
                                                        // The fade brackets the swap to the first frame
                                                        // before the animated request starts.
                                                        showAnim.start();
                                                        iv.setImageDrawable(firstFrameImageDrawable);
                                                        hideAnim.start();

                                                        // This stage uses preloadOptions, and its
                                                        // ImageViewTarget takes the request size from iv's
                                                        // measured dimensions instead of the original size.
                                                        Glide.with(context)
                                                            .load(animateImageInfo.getAnimateImageUrl())
                                                            .apply(preloadOptions)
                                                            .into(new com.bumptech.glide.request.target.ImageViewTarget<Drawable>(iv) {
                                                                @Override
                                                                public void onLoadStarted(Drawable placeholder) {
                                                                    // Overridden so the first frame stays on iv during
                                                                    // the load; the default would show the placeholder,
                                                                    // which preloadOptions does not set.
                                                                    LogUtil.d(TAG, animateImageInfo.getAnimateImageUrl() + " onLoadStarted");
                                                                    iv.setImageDrawable(firstFrameImageDrawable);
                                                                }

                                                                @Override
                                                                public void onLoadFailed(Drawable errorDrawable) {
                                                                    // The failure is reported and iv is left on the
                                                                    // first frame, not returned to the static image.
                                                                    LogUtil.d(TAG, animateImageInfo.getAnimateImageUrl() + " onLoadFailed");

                                                                    if (callback != null) {
                                                                        callback.onLoadFailed("");
                                                                    }

                                                                    iv.setImageDrawable(firstFrameImageDrawable);
                                                                }

                                                                @Override
                                                                protected void setResource(Drawable resource) {
                                                                }

                                                                @Override
                                                                public void onResourceReady(
                                                                    final Drawable animateImageDrawable,
                                                                    com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                                                    LogUtil.d(TAG, animateImageInfo.getAnimateImageUrl() + " onResourceReady");
                                                                    // The gate is checked again because iv's selection
                                                                    // can change while the animated image loads. If the
                                                                    // gate no longer holds, the drawable is dropped, iv
                                                                    // keeps the first frame and no callback runs.
                                                                    if (!animateImageInfo.getAnimate() || animateImageInfo.getAutoPlay() || iv.isSelected()) {
                                                                        // Only a drawable of type GifDrawable is put on the view. Any
                                                                        // other drawable is not shown, yet onLoadSuccess below
                                                                        // still receives it.
                                                                        if (animateImageDrawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                                                                            final com.bumptech.glide.load.resource.gif.GifDrawable animateImageDrawable1 = (com.bumptech.glide.load.resource.gif.GifDrawable) animateImageDrawable;
                                                                            LogUtil.d(TAG, animateImageInfo.getAnimateImageUrl() + " plays animate");
                                                                            iv.setImageDrawable(animateImageDrawable1);
                                                                            // An animated, non-autoplay item that is not already
                                                                            // running gets setLoopCount(1), an end listener, then startFromFirstFrame().
                                                                            // The listener swaps the static image back with the
                                                                            // same fade. Autoplay items only get start() and no
                                                                            // listener.
                                                                            if (animateImageInfo.getAnimate() && !animateImageInfo.getAutoPlay() && !animateImageInfo.getAnimateRunning()) {
                                                                                animateImageDrawable1.setLoopCount(1);
                                                                                animateImageDrawable1.registerAnimationCallback(new android.support.graphics.drawable.Animatable2Compat.AnimationCallback() {
                                                                                    @Override
                                                                                    public void onAnimationEnd(Drawable drawable) {
                                                                                        showAnim.start();
                                                                                        iv.setImageDrawable(staticImageDrawable);
                                                                                        hideAnim.start();
                                                                                    }
                                                                                });

                                                                                animateImageDrawable1.startFromFirstFrame();
                                                                            } else if (animateImageInfo.getAutoPlay()) {
                                                                                // Animate items already marked running, and
                                                                                // non-animate items without autoplay, match neither
                                                                                // condition above, so their GifDrawable is shown but
                                                                                // never started.
                                                                                animateImageDrawable1.start();
                                                                            }
                                                                        }

                                                                        if (callback != null) {
                                                                            callback.onLoadSuccess(animateImageDrawable);
                                                                        }
                                                                    } else {
                                                                        LogUtil.d(TAG, "ImageView is not selected. Not auto play. Don't load " + animateImageInfo.getAnimateImageUrl());
                                                                    }
                                                                }
                                                            });
                                                    } else {
                                                        LogUtil.d(TAG, "ImageView is not selected. Don't load first frame image " + animateImageInfo.getFirstFrameImageUrl());
                                                    }
                                                }
                                            });
                                    }
                                }, delay);
                            }
                        });
                    break;
                // Same three-stage chain as case 0, with every Glide call made through the
                // CustomRequestManager cast.
                case 1: // GlideApp
                    ((CustomRequestManager) Glide.with(context))
                        .loadModel(animateImageInfo.getStaticImageUrl())
                        .withOptions(loadOptions)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // A static-image failure ends the chain here as well, with an
                                // empty reason.
                                LogUtil.d(TAG, animateImageInfo.getStaticImageUrl() + " static image onLoadFailed");
                                if (callback != null) {
                                    callback.onLoadFailed("");
                                }
                            }

                            @Override
                            public void onResourceReady(
                                Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                final Drawable staticImageDrawable = resource;
                                LogUtil.d(TAG, animateImageInfo.getStaticImageUrl() + " static image onResourceReady");
                                LogUtil.d(TAG, animateImageInfo.getStaticImageUrl() + " static image onResourceReady");

                                iv.setImageDrawable(staticImageDrawable);

                                // Same delay rule as case 0: 1000 ms for autoplay items, otherwise
                                // 0.
                                int delay = ((animateImageInfo.getAutoPlay()) ? 1000 : 0);
                                iv.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((CustomRequestManager) Glide.with(context))
                                            .loadModel(animateImageInfo.getFirstFrameImageUrl())
                                            .withOptions(loadOptions)
                                            .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                                                @Override
                                                public void onLoadFailed(Drawable errorDrawable) {
                                                    LogUtil.d(TAG, animateImageInfo.getFirstFrameImageUrl() + " first frame image onLoadFailed");

                                                    // The first-frame failure falls back to the static
                                                    // image, as in case 0.
                                                    iv.setImageDrawable(staticImageDrawable);

                                                    if (callback != null) {
                                                        callback.onLoadFailed("");
                                                    }
                                                }

                                                @Override
                                                public void onResourceReady(
                                                    Drawable firstFrameDrawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                                    final Drawable firstFrameImageDrawable = firstFrameDrawable;
                                                    LogUtil.d(TAG, animateImageInfo.getFirstFrameImageUrl() + " first frame image onResourceReady");

                                                    // Same gate as case 0: if it fails, only a log line
                                                    // is written and no callback runs.
                                                    if (!animateImageInfo.getAnimate() || animateImageInfo.getAutoPlay() || iv.isSelected()) {
                                                        showAnim.start();
                                                        iv.setImageDrawable(firstFrameImageDrawable);
                                                        hideAnim.start();

                                                        ((CustomRequestManager) Glide.with(context))
                                                            .loadModel(animateImageInfo.getAnimateImageUrl())
                                                            .withOptions(preloadOptions)
                                                            .into(new com.bumptech.glide.request.target.ImageViewTarget<Drawable>(iv) {
                                                                @Override
                                                                public void onLoadStarted(Drawable placeholder) {
                                                                    LogUtil.d(TAG, animateImageInfo.getAnimateImageUrl() + " onLoadStarted");
                                                                    // Keeps the first frame visible during the animated
                                                                    // load instead of an unset placeholder.
                                                                    iv.setImageDrawable(firstFrameImageDrawable);
                                                                }

                                                                @Override
                                                                public void onLoadFailed(Drawable errorDrawable) {
                                                                    LogUtil.d(TAG, animateImageInfo.getAnimateImageUrl() + " onLoadFailed");

                                                                    if (callback != null) {
                                                                        callback.onLoadFailed("");
                                                                    }

                                                                    iv.setImageDrawable(firstFrameImageDrawable);
                                                                }

                                                                @Override
                                                                protected void setResource(Drawable adrawable) {
                                                                }

                                                                @Override
                                                                public void onResourceReady(
                                                                    final Drawable animateImageDrawable,
                                                                    com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                                                    LogUtil.d(TAG, animateImageInfo.getAnimateImageUrl() + " onResourceReady");
                                                                    if (!animateImageInfo.getAnimate() || animateImageInfo.getAutoPlay() || iv.isSelected()) {
                                                                        // As in branch 0, a drawable of another type is not
                                                                        // displayed but still reaches onLoadSuccess.
                                                                        if (animateImageDrawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                                                                            final com.bumptech.glide.load.resource.gif.GifDrawable animateImageDrawable1 = (com.bumptech.glide.load.resource.gif.GifDrawable) animateImageDrawable;
                                                                            LogUtil.d(TAG, animateImageInfo.getAnimateImageUrl() + " plays animate");
                                                                            iv.setImageDrawable(animateImageDrawable1);
                                                                            // Same play-once rule as case 0: set the loop count
                                                                            // to 1, register an end listener that restores the
                                                                            // static image, then start from the first frame.
                                                                            if (animateImageInfo.getAnimate() && !animateImageInfo.getAutoPlay() && !animateImageInfo.getAnimateRunning()) {
                                                                                animateImageDrawable1.setLoopCount(1);
                                                                                animateImageDrawable1.registerAnimationCallback(new android.support.graphics.drawable.Animatable2Compat.AnimationCallback() {
                                                                                    @Override
                                                                                    public void onAnimationEnd(Drawable drawable) {
                                                                                        showAnim.start();
                                                                                        iv.setImageDrawable(staticImageDrawable);
                                                                                        hideAnim.start();
                                                                                    }
                                                                                });

                                                                                animateImageDrawable1.startFromFirstFrame();
                                                                            } else if (animateImageInfo.getAutoPlay()) {
                                                                                animateImageDrawable1.start();
                                                                            }
                                                                        }

                                                                        if (callback != null) {
                                                                            callback.onLoadSuccess(animateImageDrawable);
                                                                        }
                                                                    } else {
                                                                        LogUtil.d(TAG, "ImageView is not selected. Not auto play. Don't load " + animateImageInfo.getAnimateImageUrl());
                                                                    }
                                                                }
                                                            });
                                                    } else {
                                                        LogUtil.d(TAG, "ImageView is not selected. Don't load first frame image " + animateImageInfo.getFirstFrameImageUrl());
                                                    }
                                                }
                                            });
                                    }
                                }, delay);
                            }
                        });
                    break;
            }
        } catch (Throwable throwable) {
            LogUtil.d(TAG, "load exception");
            throwable.printStackTrace();
        }
    }

    /**
     * Starts no load: it clears whatever Glide request is tied to iv, which releases that
     * request's resource, and prints but swallows any throwable.
     */
    @Override
    public void load(Context context, ImageView iv) {
        LogUtil.d(TAG, "clear request");
        try {
            Glide.with(context).clear(iv);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Only asks the runtime for a garbage collection; no Glide method is called.
     */
    @Override
    public void cancelAll() {
        System.gc();
    }

    @Override
    public void pause(Context context) {
        LogUtil.d(TAG, "onLowMemory");
        Glide.with(context).resumeRequests();
    }

    /**
     * Passes the given memory-trim level to Glide's trimMemory, which shrinks Glide's in-memory
     * caches by an amount set by that level; nothing is loaded.
     */
    @Override
    public void loadResource(Context context, int level) {
        LogUtil.d(TAG, "onTrimMemory level = " + level);
        Glide.get(context).trimMemory(level);
    }

    @Override
    public void resume(Context context) {
        // Uses Glide.get(context), like loadResource, rather than Glide.with(context). A throwable
        // is printed and dropped.
        try {
            // clearMemory empties Glide's memory cache and bitmap pool, and Glide expects it to be
            // called on the main thread.
            Glide.get(context).clearMemory();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
