/*
 * Final RequestOptions subclass whose overrides call the base method and cast the result to
 * ImageRequestOptions, so a chain started on this type stays on it. The casts hold as long as the
 * base methods return this object or a clone of it, since a clone keeps the runtime class. format
 * and downsample store their option through set, which carries the same cast. ImageRequestManager
 * keeps its options in this type.
 */
package com.alvilin.common.imageloader;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Preconditions;

public final class ImageRequestOptions extends RequestOptions {
    @Override
    public RequestOptions lock() {
        // Returns this object; once locked, Glide makes later changes throw unless autoClone was
        // called, in which case they act on a copy.
        super.lock();
        return this;
    }

    @Override
    public ImageRequestOptions clone() {
        // super.clone copies this object and keeps its runtime class, so the cast to this final
        // type holds.
        return (ImageRequestOptions) super.clone();
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions dontTransform() {
        return (ImageRequestOptions) super.dontTransform();
    }

    @Override
    public RequestOptions centerCrop() {
        return (ImageRequestOptions) super.centerCrop();
    }

    @Override
    public RequestOptions placeholder(int value) {
        return (ImageRequestOptions) super.placeholder(value);
    }

    @Override
    public RequestOptions circleCrop() {
        return (ImageRequestOptions) super.circleCrop();
    }

    @Override
    public RequestOptions fitCenter() {
        return (ImageRequestOptions) super.fitCenter();
    }

    @Override
    public RequestOptions dontAnimate() {
        return (ImageRequestOptions) super.dontAnimate();
    }

    @Override
    public RequestOptions autoClone() {
        // After autoClone, a change to locked options goes to a clone, which the casts here still
        // accept since it is of this class.
        return (ImageRequestOptions) super.autoClone();
    }

    @Override
    public RequestOptions centerInside() {
        return (ImageRequestOptions) super.centerInside();
    }

    @Override
    public RequestOptions disallowHardwareConfig() {
        return (ImageRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    @Override
    public RequestOptions error(int placeholderResId) {
        return (ImageRequestOptions) super.error(placeholderResId);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean skipCache) {
        return (ImageRequestOptions) super.skipMemoryCache(skipCache);
    }

    @Override
    public RequestOptions override(int overrideWidth, int overrideHeight) {
        return (ImageRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public RequestOptions format(DecodeFormat decodeFormat) {
        // The format is stored through set(option, value), so the result passes through the
        // casting override below.
        Option<DecodeFormat> option = Downsampler.DECODE_FORMAT;
        Preconditions.checkNotNull(decodeFormat, "Argument must not be null");
        return (ImageRequestOptions) set(option, decodeFormat);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        // A null strategy makes checkNotNull throw NullPointerException with the given message
        // before anything is stored.
        Option<DownsampleStrategy> option = DownsampleStrategy.OPTION;
        Preconditions.checkNotNull(downsampleStrategy, "Argument must not be null");
        return (ImageRequestOptions) set(option, downsampleStrategy);
    }

    @Override
    public <Y> RequestOptions set(Option<Y> option, Y value) {
        // Every option stored through set, format and downsample included, returns through this
        // cast.
        return (ImageRequestOptions) super.set(option, value);
    }

    @Override
    public RequestOptions signature(Key key) {
        return (ImageRequestOptions) super.signature(key);
    }

    @Override
    public RequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    public RequestOptions decode(Class<?> resourceClass) {
        return (ImageRequestOptions) super.decode(resourceClass);
    }

    @Override
    public <Y> RequestOptions transform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (ImageRequestOptions) super.transform(resourceClass, transformation);
    }

    @Override
    public RequestOptions transform(Transformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.transform(transformation);
    }

    @Override
    public ImageRequestOptions apply(BaseRequestOptions<?> options) {
        return (ImageRequestOptions) super.apply(options);
    }
}
