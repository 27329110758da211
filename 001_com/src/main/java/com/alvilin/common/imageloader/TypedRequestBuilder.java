/*
 * Glide request builder whose listener, apply, transition and clone keep the TypedRequestBuilder
 * type. Each public override forwards to a matching with method, and that method calls the
 * superclass version and casts the result. Only code in this package can construct it, as
 * CustomRequestManager.as does.
 */
package com.alvilin.common.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public final class TypedRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Forwarding to withListener keeps a single implementation for the overridden and typed entry
     * points.
     */
    @Override
    public final RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return withListener(requestListener);
    }

    @Override
    public final RequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        return withOptions(requestOptions);
    }

    @Override
    public final RequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return withTransition(transitionOptions);
    }

    /**
     * The cast assumes the superclass clone keeps the runtime class of this builder.
     */
    @Override
    public final TypedRequestBuilder<TranscodeType> clone() {
        return (TypedRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Package-private so builders are created only inside this package.
     */
    TypedRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Calls super.apply, not apply, because apply forwards here and would recurse forever.
     */
    public final TypedRequestBuilder<TranscodeType> withOptions(BaseRequestOptions<?> requestOptions) {
        return (TypedRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * Calls super.transition for the same reason, since transition forwards to this method.
     */
    public final TypedRequestBuilder<TranscodeType> withTransition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (TypedRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * Calls super.listener, since listener forwards here; the cast keeps chained calls typed.
     */
    public final TypedRequestBuilder<TranscodeType> withListener(RequestListener<TranscodeType> requestListener) {
        return (TypedRequestBuilder<TranscodeType>) super.listener(requestListener);
    }
}
