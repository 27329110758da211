package com.alvilin.common.imageloader;

import com.bumptech.glide.d.b.m;
import com.bumptech.glide.d.b_2;
import com.bumptech.glide.d.d.a.l;
import com.bumptech.glide.d.h;
import com.bumptech.glide.d.j;
import com.bumptech.glide.d.n;
import com.bumptech.glide.g.c_2;
import com.bumptech.glide.i_2;

/**
 * Every override calls super and casts the result back to ImageRequestOptions, so chains stay on
 * this type. A new override must do the same, and a super method returning another class would
 * throw ClassCastException.
 */
public final class ImageRequestOptions extends c_2 {
    @Override
    public c_2 E() {
        // Returns this whatever super returns.
        super.E();
        return this;
    }

    @Override
    public c_2 clone() {
        return (ImageRequestOptions) super.clone();
    }

    @Override
    public c_2 a(float sizeMultiplier) {
        return (ImageRequestOptions) super.a(sizeMultiplier);
    }

    @Override
    public c_2 a() {
        return (ImageRequestOptions) super.a();
    }

    @Override
    public c_2 b() {
        return (ImageRequestOptions) super.b();
    }

    @Override
    public c_2 b(int value) {
        return (ImageRequestOptions) super.b(value);
    }

    @Override
    public c_2 d() {
        return (ImageRequestOptions) super.d();
    }

    @Override
    public c_2 e() {
        return (ImageRequestOptions) super.e();
    }

    @Override
    public c_2 G() {
        return (ImageRequestOptions) super.G();
    }

    @Override
    public c_2 H() {
        return (ImageRequestOptions) super.H();
    }

    @Override
    public c_2 c() {
        return (ImageRequestOptions) super.c();
    }

    @Override
    public c_2 F() {
        return (ImageRequestOptions) super.F();
    }

    @Override
    public c_2 a(m diskCacheStrategy) {
        return (ImageRequestOptions) super.a(diskCacheStrategy);
    }

    @Override
    public c_2 a(i_2 priority) {
        return (ImageRequestOptions) super.a(priority);
    }

    @Override
    public c_2 a(int placeholderResId) {
        return (ImageRequestOptions) super.a(placeholderResId);
    }

    @Override
    public c_2 a(boolean skipCache) {
        return (ImageRequestOptions) super.a(skipCache);
    }

    @Override
    public c_2 a(int overrideWidth, int overrideHeight) {
        return (ImageRequestOptions) super.a(overrideWidth, overrideHeight);
    }

    @Override
    public c_2 a(b_2 decodeFormat) {
        // The format is stored through a(option, value), so the result passes through the casting
        // override below.
        j option = com.bumptech.glide.d.d.a.n.a_5;
        com.bumptech.glide.d.g.a(decodeFormat, "Argument must not be null");
        return (ImageRequestOptions) a(option, decodeFormat);
    }

    @Override
    public c_2 a(l downsampleStrategy) {
        // Same pattern as the decode format: stored as an option value and returned as
        // ImageRequestOptions.
        j option = com.bumptech.glide.d.d.a.n.b;
        com.bumptech.glide.d.g.a(downsampleStrategy, "Argument must not be null");
        return (ImageRequestOptions) a(option, downsampleStrategy);
    }

    @Override
    public c_2 a(j option, Object value) {
        return (ImageRequestOptions) super.a(option, value);
    }

    @Override
    public c_2 a(h key) {
        return (ImageRequestOptions) super.a(key);
    }

    @Override
    public c_2 b(n transformation) {
        return (ImageRequestOptions) super.b(transformation);
    }

    @Override
    public c_2 a(Class resourceClass) {
        return (ImageRequestOptions) super.a(resourceClass);
    }

    @Override
    public c_2 a(Class resourceClass, n transformation) {
        return (ImageRequestOptions) super.a(resourceClass, transformation);
    }

    @Override
    public c_2 a(n transformation) {
        return (ImageRequestOptions) super.a(transformation);
    }

    /**
     * Returns the subclass type directly; ImageRequestManager uses this to copy foreign options
     * into a new ImageRequestOptions.
     */
    @Override
    public ImageRequestOptions a(c_2 options) {
        return (ImageRequestOptions) super.a(options);
    }
}
