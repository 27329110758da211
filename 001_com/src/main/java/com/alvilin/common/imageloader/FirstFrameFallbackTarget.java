/*
 * Receives the first-frame image in the fallback chain and shows it between the two animators. It
 * then requests the animated URL with defaultOptions into a PlayableImageFallbackTarget. If the
 * first frame fails, it puts back the static image kept by FirstFrameFallbackLoader and reports an
 * empty message to the callback.
 */
package com.alvilin.common.imageloader;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.alvilin.base.util.LogUtil;

/**
 * {@link GlideImageStrategy} 加载第一帧图片
 */
class FirstFrameFallbackTarget extends SimpleTarget<Drawable> {
    private static final String TAG = "GlideStrategy";

    final FirstFrameFallbackLoader loader;

    FirstFrameFallbackTarget(FirstFrameFallbackLoader loader) {
        // Integer.MIN_VALUE for width and height is Glide's SIZE_ORIGINAL, so this target asks for
        // the frame at its own size.
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
        this.loader = loader;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        // This first frame also becomes the image PlayableImageFallbackTarget shows while the
        // animation loads and after it fails.
        Drawable placeholder = resource;

        LogUtil.d(TAG, loader.target.item.getFirstFrameImageUrl()
                + " first frame image onResourceReady");

        // if image is animate and it is not auto play,
        // and the imageView isn't selected. Doesn't show animate.
        if (loader.target.item.isAnimate()
                && !loader.target.item.isAutoPlay()
                && !loader.target.imageView.isSelected()) {
            LogUtil.d(TAG, "ImageView is not selected. Don't load first frame image "
                    + loader.target.item.getFirstFrameImageUrl());
            // The static image stays on the view, the animated URL is never requested and the
            // callback is not called for this load.
            return;
        }

        /** 先显示显示动画 */
        loader.target.showAnimator.start();

        /** 显示第一帧图片 */
        loader.target.imageView.setImageDrawable(placeholder);

        /** 再显示隐藏动画 */
        loader.target.hideAnimator.start();

        // 接着播放Glide自带的动画图
        com.bumptech.glide.d.g.imageRequestManager(loader.target.context)
                .loadDrawable(loader.target.item.getAnimateImageUrl())
                .applyRequestOptions(loader.target.strategy
                        .defaultOptions)
                .into(new PlayableImageFallbackTarget(this, loader.target.imageView,
                        placeholder));
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        LogUtil.d(TAG, loader.target.item.getFirstFrameImageUrl()
                + " first frame image onLoadFailed");

        /** 默认的占位图 */
        loader.target.imageView
                .setImageDrawable(this.loader.frame);

        /** 图片播放失败回调 */
        if (loader.target.callback != null) {
            // The message is empty because this override gets only an error drawable and no
            // exception.
            loader.target.callback
                    .onLoadFailed("");
        }
    }
}
