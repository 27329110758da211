/*
 * Glide request manager that makes every request builder it creates a TypedRequestBuilder and
 * keeps its stored options as CustomRequestOptions. The as() override is the one place builders
 * are built, which lets loadModel cast the builder from super.load. The setRequestOptions override
 * converts any other options before they reach the base class.
 */
package com.alvilin.common.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class CustomRequestManager extends RequestManager {
    public CustomRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * The cast relies on as() below returning a TypedRequestBuilder for every builder this manager
     * creates.
     */
    public final TypedRequestBuilder<Drawable> loadModel(Object model) {
        return (TypedRequestBuilder<Drawable>) super.load(model);
    }

    /**
     * Routed through loadModel so both entry points return the same typed builder.
     */
    @Override
    public final RequestBuilder<Drawable> load(Object model) {
        return loadModel(model);
    }

    @Override
    public final <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new TypedRequestBuilder<>(glide, this, resourceClass, context);
    }

    // Options are always stored as CustomRequestOptions
    @Override
    protected final void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof CustomRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new CustomRequestOptions().applyOptions(requestOptions));
        }
    }
}
