package com.alvilin.common.imageloader;

import android.graphics.drawable.Drawable;

/**
 * An ImageRequest built through the launcher's short builder names. ImageLoader takes it wherever
 * it takes an ImageRequest.
 */
public class ImageLoadOptions extends ImageRequest {

    public ImageLoadOptions(Builder builder) {
        super(builder);
    }

    /**
     * The request callback that passes the outcome on to listener (null for none).
     */
    static ImageLoadCallback toCallback(final ImageLoadListener listener) {
        return listener == null ? null : new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(Drawable drawable) {
                listener.onLoadComplete(drawable);
            }

            @Override
            public void onLoadFailed(String errorMsg) {
                listener.onLoadFailed();
            }
        };
    }

    public static class Builder extends ImageRequest.Builder {

        public Builder url(String url) {
            setImageUrl(url);
            return this;
        }

        public Builder setUrl(String url) {
            setImageUrl(url);
            return this;
        }

        /**
         * Keeps the fetched data in Glide's disk cache (code 1, DiskCacheStrategy.DATA).
         */
        public Builder enableDiskCache() {
            setDiskCacheStrategy(1);
            return this;
        }

        /**
         * A screen background fills its view: centre-crop (scale code 0), kept on disk.
         */
        public Builder asBackground() {
            setScaleMode(0);
            setDiskCacheStrategy(1);
            return this;
        }

        /**
         * The listener hears the outcome through the request's callback.
         */
        public Builder listener(ImageLoadListener listener) {
            setCallback(toCallback(listener));
            return this;
        }

        public Builder setListener(ImageLoadListener listener) {
            return listener(listener);
        }

        /**
         * The plain options: centre-crop (scale code 0), kept on disk (code 1), memory cache used.
         */
        public Builder defaults() {
            setScaleMode(0);
            setDiskCacheStrategy(1);
            setSkipMemoryCache(false);
            return this;
        }

        /**
         * A preload only warms the disk cache: it skips the memory cache, as ImageLoader.preloadToDisk.
         */
        public Builder enablePreload() {
            setSkipMemoryCache(true);
            return this;
        }

        /**
         * The loader always decodes to a Drawable, so this sets nothing.
         */
        public Builder asDrawable() {
            return this;
        }

        @Override
        public ImageLoadOptions build() {
            return new ImageLoadOptions(this);
        }
    }
}
