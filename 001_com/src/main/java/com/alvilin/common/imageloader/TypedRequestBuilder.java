package com.alvilin.common.imageloader;

import com.bumptech.glide.d_2;

/**
 * The parent's overloads route to the typed with* methods, so both entry points give the same
 * builder. Each cast throws ClassCastException if the parent returns another class.
 */
public final class TypedRequestBuilder<TranscodeType> extends com.bumptech.glide.k<TranscodeType> {

    @Override
    public final com.bumptech.glide.k a(com.bumptech.glide.g.c requestListener) {
        return withListener(requestListener);
    }

    @Override
    public final com.bumptech.glide.k a(com.bumptech.glide.g.d requestOptions) {
        return withOptions(requestOptions);
    }

    @Override
    public final com.bumptech.glide.k a(com.bumptech.glide.m transitionOptions) {
        return withTransition(transitionOptions);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return (TypedRequestBuilder) super.a();
    }

    /**
     * The constructor is package-private, so only classes in this package, such as
     * CustomRequestManager, create these builders.
     */
    TypedRequestBuilder(d_2 glide, com.bumptech.glide.l requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    public final TypedRequestBuilder<TranscodeType> withOptions(com.bumptech.glide.g.d requestOptions) {
        return (TypedRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    public final TypedRequestBuilder<TranscodeType> withTransition(com.bumptech.glide.m<?, ? super TranscodeType> transitionOptions) {
        return (TypedRequestBuilder<TranscodeType>) super.a(transitionOptions);
    }

    public final TypedRequestBuilder<TranscodeType> withListener(com.bumptech.glide.g.c<TranscodeType> requestListener) {
        return (TypedRequestBuilder<TranscodeType>) super.a(requestListener);
    }
}
