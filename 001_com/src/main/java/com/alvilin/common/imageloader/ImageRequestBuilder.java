package com.alvilin.common.imageloader;

import com.bumptech.glide.d_2;
import com.bumptech.glide.g.b_2;
import com.bumptech.glide.g.c_2;
import com.bumptech.glide.l;
import com.bumptech.glide.o;
import com.bumptech.glide.p;

/**
 * Overrides return this after calling super, so chains stay on this builder. ImageRequestManager
 * casts its results to ImageRequestBuilder and relies on that.
 */
public class ImageRequestBuilder<TranscodeType> extends l<TranscodeType> {
    ImageRequestBuilder(d_2 glide, o requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    @Override
    public l<TranscodeType> a(c_2 requestOptions) {
        super.a(requestOptions);
        return this;
    }

    @Override
    public l<TranscodeType> a(p transitionOptions) {
        super.a(transitionOptions);
        return this;
    }

    @Override
    public l<TranscodeType> a(b_2 requestListener) {
        super.a(requestListener);
        return this;
    }

    @Override
    public l<TranscodeType> clone_2() {
        // The cast holds only while super.clone_2 returns an instance of this class.
        return (ImageRequestBuilder<TranscodeType>) super.clone_2();
    }

    @Override
    public l<TranscodeType> a(Object model) {
        super.a(model);
        return this;
    }

    @Override
    public l<TranscodeType> a(String string) {
        super.a(string);
        return this;
    }

    /**
     * Typed variants that return ImageRequestBuilder, so callers can chain without casts.
     */
    public ImageRequestBuilder<TranscodeType> applyRequestListener(b_2<TranscodeType> requestListener) {
        super.a(requestListener);
        return this;
    }

    public ImageRequestBuilder<TranscodeType> applyRequestOptions(c_2 requestOptions) {
        super.a(requestOptions);
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException{
        // Routes clone through clone_2, so both copy paths behave alike.
        return (ImageRequestBuilder) super.clone_2();
    }

    public ImageRequestBuilder<TranscodeType> applyTransitionOptions(p<?, ? super TranscodeType> transitionOptions) {
        super.a(transitionOptions);
        return this;
    }
}
