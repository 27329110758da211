package com.alvilin.livevideo.controller;

// 原始尺寸的目标，忽略加载结果
class OverrideSizeTarget extends com.bumptech.glide.request.target.SimpleTarget<Object> {

    OverrideSizeTarget(PlayingAdvertiseController controller) {
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition<? super Object> transition) {
        // 不处理回调
    }

}
