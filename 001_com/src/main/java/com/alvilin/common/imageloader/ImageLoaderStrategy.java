/*
 * Contract a loading backend fulfils for ImageLoader, which forwards each of its public calls to
 * one of these methods. The Target overload ties the contract to Glide's request target type.
 */
package com.alvilin.common.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.alvilin.launcher.config.AnimateImageInfo;

public interface ImageLoaderStrategy {
    
    void resume(Context context);
    
    void pause(Context context);
    
    void cancelAll();
    
    void preload(Context context, ImageRequest request);

    void load(Context context, ImageView imageView);

    void load(Context context, ImageView imageView, ImageRequest request);

    void load(Context context, com.bumptech.glide.request.target.Target target, ImageRequest request);
    
    void loadResource(Context context, int resId);
    
    void loadGif(Context context, ImageView imageView, AnimateImageInfo info, ImageLoadCallback callback);

}
