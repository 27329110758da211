/*
 * Exposes one process-wide facade over an ImageLoaderStrategy: every public method either checks
 * its input and builds an ImageRequest, or forwards straight to the strategy from getDelegate.
 * URL-only calls without a view end up in preload(context, request), which drops null requests and
 * empty URLs. The launcher's ImageInfo and listener types are adapted here into AnimateImageInfo
 * and ImageLoadCallback before they reach the strategy.
 */
package com.alvilin.common.imageloader;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.launcher.config.AnimateImageInfo;
import com.alvilin.launcher.model.ImageInfo;
import com.alvilin.livevideo.R;

import java.util.List;

public final class ImageLoader {
    
    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static final class SingletonHolder {
        static final ImageLoader INSTANCE = new ImageLoader();
    }
    
    public static ImageLoader getInstance(){
        return SingletonHolder.INSTANCE;
    }
    
    private ImageLoaderStrategy delegate;

    private ImageLoader() {
    }

    /**
     * While delegate is null, this returns a new GlideStrategy on each call without storing it.
     */
    private ImageLoaderStrategy getDelegate() {
        if (delegate == null) {
            return new GlideStrategy();
        } else {
            return delegate;
        }
    }
    
    public final void preload(Context context, ImageRequest request){
        // This is the single guard for all view-less URL requests: a null request or empty URL is
        // logged and dropped, so any callback it carries never fires.
        if (request == null || StringUtil.isEmpty(request.imageUrl)) {
            LogUtil.d("ImageLoader","preload image -------> params can not be empty");
            return;
        }
        getDelegate().preload(context, request);
    }
    
    public final void preload(Context context, String url) {
        ImageRequest request = new ImageRequest.Builder()
                .setImageUrl(url).build();
        preload(context, request);
    }

    /**
     * An empty URL returns before any request is built, so the callback is never called. Otherwise
     * the request carries the callback and goes through preload with no view.
     */
    public final void load(Context context, String url, ImageLoadCallback callback) {
        if (StringUtil.isEmpty(url)){
            return;
        }
        preload(context, new ImageRequest.Builder().setImageUrl(url).setCallback(callback).build());
    }

    /**
     * skipMemoryCache asks the strategy to keep the fetched image out of the memory cache.
     */
    public final void preloadToDisk(Context context, final String url) {
        ImageRequest request = new ImageRequest.Builder()
                .setImageUrl(url)
                .setSkipMemoryCache(true)
                .build();
        preload(context, request);
    }

    public final void preloadAll(Context context, List<String> list){
        // A null or empty list is a no-op. Each entry is then preloaded on its own, and empty
        // entries fall to the preload guard.
        if (list==null||list.size()<=0){
            return;
        }

        for (int i=0;i<list.size();i++){
            String url=list.get(i);
            preloadToDisk(context,url);
        }
    }
    
    public final void display(Context context, ImageView imageView){
        load(context, imageView);
    }

    public final void load(Context context, ImageView imageView) {
        getDelegate().load(context, imageView);
    }
    
    public final void load(Context context, ImageView imageView, ImageRequest request) {
        getDelegate().load(context, imageView, request);
    }
    
    /**
     * Lets a caller receive the result in a Glide Target instead of an ImageView.
     */
    public final void load(Context context, com.bumptech.glide.request.target.Target target,ImageRequest request){
        getDelegate().load(context, target,request);
    }
    
    /**
     * Unlike load(context, url, callback), no empty-URL check is made here; the request goes to
     * the strategy as built.
     */
    public final void load(Context context, ImageView imageView, String url){
        ImageRequest request = new ImageRequest.Builder()
                .setImageUrl(url).build();
        load(context,imageView,request);
    }
    
    /**
     * load default image
     */
    public final void loadDefault(Context context, ImageView imageView){
        // Uses the same android.resource URL form as Builder.setImageResource, but resolves it with
        // the given context.
        ImageRequest defaultRequest = new ImageRequest.Builder()
                .setImageUrl(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getResources().getResourcePackageName(R.drawable.definition_back)
                + '/' + context.getResources().getResourceTypeName(R.drawable.definition_back) + '/' + context.getResources().getResourceEntryName(R.drawable.definition_back))
                .build();
        load(context, imageView, defaultRequest);
    }
    
    /**
     * load animate image
     */
    public final void loadGif(Context context, ImageView imageView, AnimateImageInfo info, ImageLoadCallback callback){
        // Only the animated URL is checked; the static and first-frame URLs may be empty.
        if (info == null || StringUtil.isEmpty(info.getAnimateImageUrl())) {
            LogUtil.d("ImageLoader","loadGif -------> no animate image");
            return;
        }
        getDelegate().loadGif(context, imageView, info, callback);
    }
    
    public final void resume(Context context){
        getDelegate().resume(context);
    }
    
    public final void pause(Context context){
        getDelegate().pause(context);
    }
    
    public final void cancelAll(){
        getDelegate().cancelAll();
    }
    
    public final void loadResource(Context context,int resId){
        getDelegate().loadResource(context, resId);
    }

    /**
     * Plays a launcher tile's image through loadGif: static background, then first frame, then
     * the animated image; the listener hears the outcome.
     */
    public final void load(Context context, ImageView imageView, ImageInfo info, ImageLoadListener listener) {
        // info must not be null, because its loadMode is read before any check. loadGif's guard
        // then drops the call if getAnimateUrl is empty.
        AnimateImageInfo animateInfo = new AnimateImageInfo(new ImageRequest.Builder().setLoadMode(info.loadMode));
        animateInfo.setStaticImageUrl(info.getBgUrl());
        animateInfo.setFirstFrameImageUrl(info.getFirstImageUrl());
        animateInfo.setAnimateImageUrl(info.getAnimateUrl());
        animateInfo.setAnimate(info.isAnimatable());
        animateInfo.setAutoPlay(info.isAnimated());
        animateInfo.setHasFocus(info.isFocused());
        // toCallback adapts the listener to the ImageLoadCallback that loadGif expects.
        loadGif(context, imageView, animateInfo, ImageLoadOptions.toCallback(listener));
    }

    public final void displayImage(Context context, ImageView imageView, ImageRequest request) {
        load(context, imageView, request);
    }

    /**
     * Without a view or target the request only fills the caches, as preload does.
     */
    public final void load(Context context, ImageRequest request) {
        preload(context, request);
    }

    public final void loadImage(Context context, String url) {
        preload(context, url);
    }

    /**
     * Fetches url without a view and tells the listener the outcome. An empty URL returns with no
     * call back, as in load(context, url, callback).
     */
    public final void loadImage(Context context, String url, final ImageLoadListener listener) {
        // A null listener becomes a null callback. Otherwise success passes the drawable on, and
        // failure drops the error message.
        load(context, url, listener == null ? null : new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(Drawable drawable) {
                listener.onLoadComplete(drawable);
            }

            @Override
            public void onLoadFailed(String errorMsg) {
                listener.onLoadFailed();
            }
        });
    }

    /**
     * Cancels the view's request and frees its resource (the strategy's load(context, view)).
     */
    public final void clear(Context context, ImageView imageView) {
        load(context, imageView);
    }

    /**
     * The strategy's resume clears Glide's memory cache.
     */
    public final void clearMemoryCache(Context context) {
        resume(context);
    }

    /**
     * This only cancels all requests through the strategy; nothing is freed here directly.
     */
    public final void gc() {
        cancelAll();
    }
}
