/*
 * Glide target that asks for a drawable at its original size and ignores the loaded result.
 */
package com.alvilin.livevideo.controller;

// 原始尺寸的目标，忽略加载结果
class OverrideSizeTarget extends com.bumptech.glide.request.target.SimpleTarget<android.graphics.drawable.Drawable> {

    OverrideSizeTarget(PlayingAdvertiseController controller) {
        // Integer.MIN_VALUE for width and height is Glide's SIZE_ORIGINAL value, so no resizing is
        // requested.
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public void onResourceReady(android.graphics.drawable.Drawable resource, com.bumptech.glide.request.transition.Transition<? super android.graphics.drawable.Drawable> transition) {
        // 不处理回调
    }

}
