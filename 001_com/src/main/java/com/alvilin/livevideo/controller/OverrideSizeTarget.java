package com.alvilin.livevideo.controller;

// 原始尺寸的目标，忽略加载结果
class OverrideSizeTarget extends com.bumptech.glide.g.a.g {

    OverrideSizeTarget(PlayingAdvertiseController controller) {
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public void a(Object resource, com.bumptech.glide.g.b.d_2 transition) {
        // 不处理回调
    }

}
