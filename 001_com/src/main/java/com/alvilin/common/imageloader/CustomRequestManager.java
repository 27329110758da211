package com.alvilin.common.imageloader;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.d_2;

public final class CustomRequestManager extends com.bumptech.glide.l {
    public CustomRequestManager(d_2 glide, com.bumptech.glide.manager.h lifecycle, com.bumptech.glide.manager.l treeNode) {
        super(glide, lifecycle, treeNode);
    }

    public final TypedRequestBuilder<Drawable> loadModel(Object model) {
        // The cast holds only while the parent hands back a TypedRequestBuilder. a(Class) below
        // always builds one.
        return (TypedRequestBuilder<Drawable>) super.a(model);
    }

    @Override
    public final com.bumptech.glide.k a(Object model) {
        return loadModel(model);
    }

    @Override
    public final com.bumptech.glide.k a(Class resourceClass) {
        // Builders made here are always TypedRequestBuilder, so casts to that type in this package
        // hold for them.
        return new TypedRequestBuilder<>(a, this, resourceClass);
    }

    // Options are always stored as CustomRequestOptions
    @Override
    protected final void a(com.bumptech.glide.g.d requestOptions) {
        if (requestOptions instanceof CustomRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new CustomRequestOptions().applyOptions(requestOptions));
        }
    }
}
