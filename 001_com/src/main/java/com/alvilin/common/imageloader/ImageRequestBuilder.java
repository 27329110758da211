/*
 * Glide RequestBuilder subclass whose overrides keep the builder type across a chain of calls.
 * apply, transition, listener and both load overloads call the base method and return this
 * instance. applyRequestListener, applyRequestOptions and applyTransitionOptions do the same but
 * are typed as ImageRequestBuilder, so callers can chain them without casts.
 */
package com.alvilin.common.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Package-private, so builders are made within this package, as ImageRequestManager.as does.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public RequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        // The value super returns is not used; the chain continues on this same builder.
        super.apply(requestOptions);
        return this;
    }

    @Override
    public RequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        super.transition(transitionOptions);
        return this;
    }

    @Override
    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        super.listener(requestListener);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        // The cast holds only while super.clone returns an instance of this class.
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public RequestBuilder<TranscodeType> load(Object model) {
        super.load(model);
        return this;
    }

    @Override
    public RequestBuilder<TranscodeType> load(String string) {
        super.load(string);
        return this;
    }

    public ImageRequestBuilder<TranscodeType> applyRequestListener(RequestListener<TranscodeType> requestListener) {
        super.listener(requestListener);
        return this;
    }

    public ImageRequestBuilder<TranscodeType> applyRequestOptions(BaseRequestOptions<?> requestOptions) {
        super.apply(requestOptions);
        return this;
    }

    public ImageRequestBuilder<TranscodeType> applyTransitionOptions(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        super.transition(transitionOptions);
        return this;
    }
}
