package com.alvilin.common.imageloader;

import android.content.Context;
import android.util.Log;

/**
 * 实现AppGlideModule接口才会触发编译时代码（GlideApp）
 */
public final class MyGlideAppModule extends com.bumptech.glide.e.a_2 implements com.bumptech.glide.e.c_2 {
    @Override
    public void a(Context context, com.bumptech.glide.e_2 builder) {
        com.bumptech.glide.d.b.b.j.a_2 powerCalculatorBuilder = new com.bumptech.glide.d.b.b.j.a_2(context);
        // 设置bitmap pool 和 memory cache size会根据默认配置增加一倍
        powerCalculatorBuilder.a(2.0f);

        com.bumptech.glide.d.b.b.j powerCalculatorBuilder1 = powerCalculatorBuilder.a();
        // 设置全局的FORMAT
        builder.a(com.bumptech.glide.d.b_2.PREFER_RGB_565);
        // These sizes are only logged; they come from the calculator built above.
        Log.d("MyGlideAppModule", "default memory cache size： " + powerCalculatorBuilder1.c());
        Log.d("MyGlideAppModule", "default bitmap pool size： " + powerCalculatorBuilder1.b());
    }

    /**
     * Does nothing, so the registry keeps its defaults.
     */
    @Override
    public void a(Context context, com.bumptech.glide.d_2 glide, com.bumptech.glide.j registry) {

    }

    @Override
    public boolean a() {
        return false;
    }

}
