/*
 * Entry target of the chain. It shows the static image, then posts a FirstFrameLoader to the
 * ImageView, which loads the first frame and after that the animation. Every later stage reads the
 * view, animators, strategy options and callback back from these fields through its loader and
 * target references.
 */
package com.alvilin.common.imageloader;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.alvilin.base.util.LogUtil;
import com.alvilin.launcher.splash.AnimateImageInfo;

/**
 * {@link GlideImageStrategy} 加载静态图片，随后加载第一帧图片和动画
 */
class StaticImageTarget extends SimpleTarget<Drawable> {
    private static final String TAG = "GlideStrategy";

    final GlideImageStrategy strategy;
    final AnimateImageInfo item;
    final ImageView imageView;
    final Context context;
    final ObjectAnimator showAnimator;
    final ObjectAnimator hideAnimator;
    final ImageLoadCallback callback;

    StaticImageTarget(GlideImageStrategy strategy, AnimateImageInfo item,
                      ImageView imageView, Context context, ObjectAnimator showAnimator,
                      ObjectAnimator hideAnimator, ImageLoadCallback callback) {
        // Integer.MIN_VALUE for width and height is Glide's SIZE_ORIGINAL, so the static image is
        // requested at its own size.
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
        this.strategy = strategy;
        this.item = item;
        this.imageView = imageView;
        this.context = context;
        this.showAnimator = showAnimator;
        this.hideAnimator = hideAnimator;
        this.callback = callback;
    }

    /**
     * Empty, so nothing is shown or reported when the static load begins.
     */
    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {

    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        Drawable placeholder = resource;

        LogUtil.d(TAG, item.getStaticImageUrl()
                + " static image onResourceReady");

        imageView.setImageDrawable(placeholder);

        // 自动播放时延迟1000ms再加载第一帧图片
        int delayMillis = item.isAutoPlay() ? 1000 : 0;

        // Example: an auto-play item waits 1000 ms before the first-frame request. Other items
        // post with 0 ms, which still runs later on the view's message queue.
        imageView.postDelayed(new FirstFrameLoader(this, placeholder),
                delayMillis);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        LogUtil.d(TAG, item.getStaticImageUrl()
                + " static image onLoadFailed");

        /** 图片播放失败回调 */
        if (callback != null) {
            // The message is empty because no exception arrives here, and the later stages are
            // never started after this failure.
            callback.onLoadFailed("");
        }
    }
}
