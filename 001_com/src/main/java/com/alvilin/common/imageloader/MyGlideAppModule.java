/*
 * Configures Glide for the app: every request defaults to PREFER_RGB_565 decoding. A
 * MemorySizeCalculator set to two screens of memory cache is also built, and its cache and bitmap
 * pool sizes are logged.
 */
package com.alvilin.common.imageloader;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

/**
 * 实现AppGlideModule接口才会触发编译时代码（GlideApp）
 */
public final class MyGlideAppModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator.Builder powerCalculatorBuilder = new MemorySizeCalculator.Builder(context);
        // 设置bitmap pool 和 memory cache size会根据默认配置增加一倍
        powerCalculatorBuilder.setMemoryCacheScreens(2.0f);

        MemorySizeCalculator powerCalculatorBuilder1 = powerCalculatorBuilder.build();
        // 设置全局的FORMAT
        builder.setDefaultRequestOptions(RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565));
        Log.d("MyGlideAppModule", "default memory cache size： " + powerCalculatorBuilder1.getMemoryCacheSize());
        Log.d("MyGlideAppModule", "default bitmap pool size： " + powerCalculatorBuilder1.getBitmapPoolSize());
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }

    @Override
    public boolean isManifestParsingEnabled() {
        // false stops Glide from reading GlideModule entries from the manifest, so only this
        // module configures it.
        return false;
    }

}
