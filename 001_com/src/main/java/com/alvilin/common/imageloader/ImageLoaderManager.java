/*
 * Single entry point for image loading: each public method builds or takes an ImageRequest and
 * hands it to the image strategy, cast to GlideImageStrategy. The instance comes from a holder
 * class, so it is made on the first getInstance call and shared after that. preloadImage and
 * displayGif check their input and log and return when the URL is empty; the other methods pass
 * requests on unchecked.
 */
package com.alvilin.common.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.launcher.splash.AnimateImageInfo;

public class ImageLoaderManager {

    private ImageStrategy delegate;

    /**
     * The JVM runs the holder's initializer once, on first access, which makes the lazy creation
     * thread-safe without locks.
     */
    private static class SingletonHolder {
        static final ImageLoaderManager INSTANCE = new ImageLoaderManager(null);
    }

    public static ImageLoaderManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    ImageLoaderManager(ImageLoaderConfig config) {

    }

    private ImageStrategy getDelegate() {
        // With no delegate set, a new GlideImageStrategy is built on each call; every cast below
        // holds only while the result is a GlideImageStrategy.
        return delegate == null ? new GlideImageStrategy() : delegate;
    }

    public void preloadImage(Context context, String imageUrl) {
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setImageUrl(imageUrl);
        builder.setSkipMemoryCache(true);
        ImageRequest request = builder.build();
        // The check runs on the built request's URL, so a null or empty imageUrl logs and returns
        // and nothing is preloaded.
        if (StringUtil.isEmpty(request.imageUrl)) {
            LogUtil.d("ImageLoader", "preload image -------> params can not be empty");
            return;
        }
        ((GlideImageStrategy) getDelegate()).preloadImage(context, request);
    }

    public void displayResourceImage(Context context, ImageView iv, int resId) {
        ImageRequest.Builder builder = new ImageRequest.Builder();
        StringBuilder imageUrl = new StringBuilder();
        imageUrl.append("android.resource://").append(
                context.getResources().getResourcePackageName(resId)).append('/').append(
                context.getResources().getResourceTypeName(resId)).append('/').append(
                context.getResources().getResourceEntryName(resId));
        builder.setImageUrl(imageUrl.toString());
        ImageRequest imageRequest = builder.build();
        ((GlideImageStrategy) getDelegate()).loadImage(context, iv, imageRequest);
    }

    public void displayImage(Context context, ImageView iv, ImageRequest imageRequest) {
        ((GlideImageStrategy) getDelegate()).loadImage(context, iv, imageRequest);
    }

    public void loadIntoTarget(Context context, Target<Drawable> imageTarget, ImageRequest imageRequest) {
        ((GlideImageStrategy) getDelegate()).loadIntoTarget(context, imageTarget, imageRequest);
    }

    public void resumeRequests(Context context) {
        ((GlideImageStrategy) getDelegate()).onLowMemory(context);
    }

    public void displayImageUrl(Context context, ImageView iv, String url) {
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setImageUrl(url);
        // Unlike preloadImage, no URL check runs here; the url reaches the strategy as given.
        ImageRequest imageRequest = new ImageRequest(builder);
        ((GlideImageStrategy) getDelegate()).loadImage(context, iv, imageRequest);
    }

    // 通过url加载gif
    public void displayGif(Context context, ImageView iv, AnimateImageInfo animateImageInfo,
                           ImageLoadCallback imageLoadCallback) {
        // A null info or an empty animated URL logs and returns without calling imageLoadCallback.
        if (null == animateImageInfo || StringUtil.isEmpty(animateImageInfo.getAnimateImageUrl())) {
            LogUtil.d("ImageLoader", "loadGif -------> no animate image");
            return ;
        }

        ((GlideImageStrategy) getDelegate()).loadGif(context, iv, animateImageInfo, imageLoadCallback);
    }

    // 资源图片
    public void displayResource(Context context, ImageView imageView, int resourceId) {
        ((GlideImageStrategy) getDelegate()).clearRequest(context, imageView,  resourceId);
    }


    /**
     * The low-memory step of the older loader's pause: the images held in memory are freed, and
     * no load is paused or cancelled, so a list refilled right after still loads. Callers use it
     * when a screen pauses or a list is emptied.
     */
    public void pauseRequests(Context context) {
        ((GlideImageStrategy) getDelegate()).clearMemory(context);
    }

    /**
     * Frees the images held in memory when a screen goes away; safe after the activity is
     * destroyed, as the cache belongs to the application.
     */
    public void release(Activity activity) {
        ((GlideImageStrategy) getDelegate()).clearMemory(activity);
    }

    public void clearMemory(Context context) {
        ((GlideImageStrategy) getDelegate()).clearMemory(context);
    }

    public void clearMemory() {
        ((GlideImageStrategy) getDelegate()).forceGc();
    }

    public void preloadResource(Context context, int resourceId) {
        ((GlideImageStrategy) getDelegate()).onTrimMemory(context, resourceId);
    }
}
