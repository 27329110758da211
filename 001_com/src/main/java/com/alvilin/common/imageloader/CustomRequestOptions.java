/*
 * Glide request options whose apply and clone return this subclass, so chained calls keep the
 * CustomRequestOptions type.
 */
package com.alvilin.common.imageloader;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class CustomRequestOptions extends RequestOptions {
    @Override
    public final RequestOptions apply(BaseRequestOptions<?> o) {
        return applyOptions(o);
    }

    @Override
    public final CustomRequestOptions clone() {
        return (CustomRequestOptions) super.clone();
    }

    /**
     * Calls super.apply directly; calling apply here would loop back into this method.
     */
    public final CustomRequestOptions applyOptions(BaseRequestOptions<?> o) {
        return (CustomRequestOptions) super.apply(o);
    }
}
