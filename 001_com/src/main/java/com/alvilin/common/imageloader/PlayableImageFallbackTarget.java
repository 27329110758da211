/*
 * Receives the animated image for the fallback chain and decides how it plays. A GifDrawable is
 * either played once, with AnimationLoopCallback putting back the static image at the end, or
 * started for auto-play items. While the animation loads and after it fails, the view shows the
 * first frame given as placeholder. Success and failure both reach the callback through
 * firstFrameTarget.loader.target.
 */
package com.alvilin.common.imageloader;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import com.alvilin.base.util.LogUtil;

/**
 * {@link GlideImageStrategy}First Frame Load Success
 * Start Load Animate
 */
class PlayableImageFallbackTarget extends ImageViewTarget<Drawable> {
    private static final String TAG = "GlideStrategy";

    final FirstFrameFallbackTarget firstFrameTarget;
    /**
     * The first-frame drawable from FirstFrameFallbackTarget, not a placeholder configured in
     * Glide options.
     */
    final Drawable placeholder;

    PlayableImageFallbackTarget(FirstFrameFallbackTarget firstFrameTarget,
                                ImageView view, Drawable placeholder) {
        super(view);
        this.firstFrameTarget = firstFrameTarget;
        this.placeholder = placeholder;
    }

    @Override
    public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
        Drawable placeholder = resource;

        LogUtil.d(TAG, firstFrameTarget.loader.target.item.getAnimateImageUrl()
                + " onResourceReady");

        // if image is animate and it is not auto play,
        // and the imageView isn't selected. Doesn't show animate.
        if (firstFrameTarget.loader.target.item.isAnimate()
                && !firstFrameTarget.loader.target.item.isAutoPlay()
                && !firstFrameTarget.loader.target.imageView.isSelected()) {
            LogUtil.d(TAG, "ImageView is not selected. Not auto play."
                    + " Don't load "
                    + firstFrameTarget.loader.target.item.getAnimateImageUrl());
            // Neither success nor failure is reported to the callback in this case.
            return;
        }

        // A drawable that is not a GIF is never set on the view, because setResource is empty, so
        // the view keeps the first frame.
        if (placeholder instanceof GifDrawable) {
            final GifDrawable gifDrawable = (GifDrawable) placeholder;

            LogUtil.d(TAG, firstFrameTarget.loader.target
                    .item.getAnimateImageUrl() + " plays animate");

            firstFrameTarget.loader.target.imageView.setImageDrawable(placeholder);

            // Example: an animated item that is not auto-play, not running and selected plays one
            // loop from frame one. An item already marked running matches neither branch, so
            // nothing here starts it.
            if (firstFrameTarget.loader.target.item.isAnimate()
                    && !firstFrameTarget.loader.target.item.isAutoPlay()
                    && !firstFrameTarget.loader.target.item.isAnimateRunning()) {
                gifDrawable.setLoopCount(1);

                gifDrawable.registerAnimationCallback(new AnimationLoopCallback(this));

                gifDrawable.startFromFirstFrame();
            } else if (firstFrameTarget.loader.target.item.isAutoPlay()) {
                // 剩余的情况都是一直自动播放的。
                gifDrawable.start();
            }

        }

        // Success is reported for any drawable that passes the selection check, GIF or not.
        if (firstFrameTarget.loader.target.callback != null) {
            firstFrameTarget.loader.target.callback
                    .onLoadSuccess(placeholder);
        }
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        LogUtil.d(TAG, firstFrameTarget.loader
                .target.item.getAnimateImageUrl() + " onLoadStarted");

        /** 默认的占位图 */
        firstFrameTarget.loader.target.imageView
                .setImageDrawable(this.placeholder);
    }

    /**
     * Left empty, so ImageViewTarget never writes the resource; the view changes only through this
     * class's explicit setImageDrawable calls.
     */
    @Override
    protected void setResource(@Nullable Drawable resource) {
        Drawable placeholder = resource;

    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        LogUtil.d(TAG, firstFrameTarget.loader
                .target.item.getAnimateImageUrl() + " onLoadFailed");

        /** 图片播放失败回调 */
        if (firstFrameTarget.loader.target.callback != null) {
            // Reports an empty message, then the view falls back to the first frame.
            firstFrameTarget.loader.target.callback
                    .onLoadFailed("");
        }

        /** 默认的占位图 */
        firstFrameTarget.loader.target.imageView
                .setImageDrawable(this.placeholder);
    }
}
