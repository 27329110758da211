/*
 * Holds the settings of one image load. It is assembled with the nested Builder, and
 * GlideImageStrategy reads the public fields directly. The integer fields are codes that
 * buildRequestOptions translates; any code left unset stays 0, which that method treats as its
 * default.
 */
package com.alvilin.common.imageloader;

import android.content.ContentResolver;
import android.content.Context;

import com.alvilin.common.application.AlvilinApplication;

public class ImageRequest {
        public int loadMode;
        public String imageUrl;
        public int diskCacheStrategy;
        public int priority;
        public boolean skipMemoryCache;
        public int placeholderRes;
        public int scaleMode;
        public ResizeTransformation transformation;
        public ImageLoadCallback callback;


        /**
         * Copies each builder field once, so later changes to the builder do not affect this
         * request.
         */
        public ImageRequest(Builder builder) {
            this.imageUrl = builder.imageUrl;
            this.placeholderRes = builder.placeholderRes;
            this.transformation = builder.transformation;
            this.skipMemoryCache = builder.skipMemoryCache;
            this.diskCacheStrategy = builder.diskCacheStrategy;
            this.callback = builder.callback;
            this.priority = builder.priority;
            this.loadMode = builder.loadMode;
            this.scaleMode = builder.scaleMode;
        }

        /**
         * Every setter returns the builder for chaining, and setters may be called in any order.
         * build can be called more than once to create separate requests with the same settings.
         */
        public static class Builder {
            private int loadMode;
            private String imageUrl;
            private int placeholderRes;
            private int scaleMode;
            private ResizeTransformation transformation;
            private int diskCacheStrategy;
            private boolean skipMemoryCache;
            private ImageLoadCallback callback;
            private int priority;

            public Builder setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public Builder setLoadMode(int loadMode) {
                this.loadMode = loadMode;
                return this;
            }

            public Builder setPlaceholder(int placeholderRes) {
                this.placeholderRes = placeholderRes;
                return this;
            }

            public Builder setScaleMode(int scaleMode) {
                this.scaleMode = scaleMode;
                return this;
            }

            public Builder setImageResource(int resId) {
                Context context = AlvilinApplication.getInstance();
                this.imageUrl = ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                        +context.getResources().getResourcePackageName(resId)+'/'
                        +context.getResources().getResourceTypeName(resId)+'/'
                        +context.getResources().getResourceEntryName(resId);
                return this;
            }

            public Builder setTransformation(ResizeTransformation transformation) {
                this.transformation = transformation;
                return this;
            }

            public Builder setDiskCacheStrategy(int diskCacheStrategy) {
                this.diskCacheStrategy = diskCacheStrategy;
                return this;
            }

            public Builder setSkipMemoryCache(boolean skipMemoryCache) {
                this.skipMemoryCache = skipMemoryCache;
                return this;
            }

            public Builder setPriority(int priority) {
                this.priority = priority;
                return this;
            }

            public Builder setCallback(ImageLoadCallback callback) {
                this.callback = callback;
                return this;
            }

            public ImageRequest build() {
                return new ImageRequest(this);
            }
        }
    }
