/*
 * An immutable request copied from a Builder and read directly through package-private fields by
 * the loader and its helper.
 */
package com.alvilin.image;

import android.widget.ImageView;

import com.alvilin.image.ImageLoader.LoadListener;

public final class ImageRequest {
    final String url;
    final ImageView view;
    final ImageSize size;
    final int resId;
    final LoadListener listener;
    final boolean clearOnFail;

    /**
     * Copies the builder without checks, so url, view, size and listener may be null;
     * BaseImageLoader always supplies a size and a listener.
     */
    ImageRequest(Builder builder) {
        url = builder.url;
        view = builder.view;
        size = builder.size;
        resId = builder.resId;
        listener = builder.listener;
        clearOnFail = builder.clearOnFail;
    }

    public static final class Builder {

        /**
         * Has no setter and is set by direct assignment within the package.
         */
        boolean clearOnFail;
        private String url;
        private ImageView view;
        private ImageSize size;
        private int resId;
        private LoadListener listener;

        public final Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public final Builder setView(ImageView view) {
            this.view = view;
            return this;
        }

        public final Builder setSize(ImageSize size) {
            this.size = size;
            return this;
        }

        /**
         * The only resId setter, and it stores 0, so BaseImageLoader never shows a placeholder
         * resource.
         */
        public final Builder clearResId() {
            this.resId = 0;
            return this;
        }

        public final Builder setListener(LoadListener listener) {
            this.listener = listener;
            return this;
        }
    }

}
