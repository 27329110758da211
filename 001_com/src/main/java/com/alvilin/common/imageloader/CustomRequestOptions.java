package com.alvilin.common.imageloader;

public final class CustomRequestOptions extends com.bumptech.glide.g.d {
    @Override
    public final com.bumptech.glide.g.d a(com.bumptech.glide.g.d o) {
        return applyOptions(o);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // The cast throws ClassCastException if the parent's copy is not a CustomRequestOptions.
        return (CustomRequestOptions) super.a();
    }

    public final CustomRequestOptions applyOptions(com.bumptech.glide.g.d o) {
        return (CustomRequestOptions) super.a(o);
    }
}
