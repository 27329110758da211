package com.alvilin.common.imageloader;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.d_2;
import com.bumptech.glide.g.c_2;
import com.bumptech.glide.l;
import com.bumptech.glide.manager.i;
import com.bumptech.glide.manager.n;
import com.bumptech.glide.o;

/**
 * a(Class) is overridden, so every builder made here is an ImageRequestBuilder; the casts in c(),
 * d() and a(Object) depend on that.
 */
public class ImageRequestManager extends o {

    public ImageRequestManager(d_2 glide, i lifecycle, n treeNode) {
        super(glide, lifecycle,treeNode);
    }

    @Override
    public l c() {
        return (ImageRequestBuilder) super.c();
    }

    @Override
    public l d() {
        return (ImageRequestBuilder) a(Drawable.class).a(new com.bumptech.glide.d.d.c.b_2());
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(b, this, resourceClass);
    }

    @Override
    protected void a(@NonNull c_2 requestOptions) {
        // Options of any other class are copied into a new ImageRequestOptions, so the stored
        // options are always the subclass.
        if (requestOptions instanceof ImageRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new ImageRequestOptions().a(requestOptions));
        }
    }

    @Override
    public l a(Object model) {
        // Goes through d(), so the model loads as a Drawable with the options d() applies.
        return (ImageRequestBuilder) d().a(model);
    }

    public ImageRequestBuilder<Drawable> loadDrawable(Object model) {
        return (ImageRequestBuilder) d().a(model);
    }
}
