/*
 * Glide RequestManager subclass that makes every request builder an ImageRequestBuilder and every
 * stored option set an ImageRequestOptions. load and loadDrawable both go through asDrawable,
 * which adds a DrawableTransitionOptions transition.
 */
package com.alvilin.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * as(Class) is overridden, so every builder made here is an ImageRequestBuilder; the casts in
 * asBitmap(), asDrawable() and load(Object) depend on that.
 */
public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public RequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public RequestBuilder<Drawable> asDrawable() {
        // as(Drawable.class) gives an ImageRequestBuilder whose transition override returns
        // itself, so the cast holds.
        return (ImageRequestBuilder<Drawable>) as(Drawable.class).transition(new DrawableTransitionOptions());
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Options of another type are copied onto a fresh ImageRequestOptions with apply, so the
        // stored options always carry that class's casting overrides; ImageRequestOptions passed
        // in are kept as given.
        if (requestOptions instanceof ImageRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new ImageRequestOptions().apply(requestOptions));
        }
    }

    @Override
    public RequestBuilder<Drawable> load(Object model) {
        // Goes through asDrawable(), so the model loads as a Drawable with the options it applies.
        return (ImageRequestBuilder<Drawable>) asDrawable().load(model);
    }

    /**
     * Same as load(Object) but typed as ImageRequestBuilder, so the caller can use the apply*
     * methods without a cast.
     */
    public ImageRequestBuilder<Drawable> loadDrawable(Object model) {
        return (ImageRequestBuilder<Drawable>) asDrawable().load(model);
    }
}
