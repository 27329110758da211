/*
 * Puts an on/off switch and a simpler two-method callback in front of GlideImageLoader. While
 * enabled, loads go to the loader and callbacks are adapted to LoadCallback. While disabled, views
 * get a fixed drawable, no request starts, and the loader's RequestManager is paused. The other
 * methods pass memory and cache events on to the loader.
 */
package com.alvilin.launcher.newui.image;

import android.widget.ImageView;

import com.alvilin.launcher.R;

/**
 * Image load manager; when disabled, image views get a fixed placeholder instead of a loaded image.
 */
public class ImageLoadManager {
    private GlideImageLoader loader;
    private boolean enabled = true;

    public ImageLoadManager(GlideImageLoader loader) {
        this.loader = loader;
    }

    public void load(ImageView view, String url, LoadCallback callback) {
        if (!isEnabled()) {
            view.setImageResource(R.drawable.bg_image_default);
            return;
        }
        // With a null loader an enabled load does nothing at all.
        if (loader != null) {
            // A null callback means the Glide request gets no listener.
            if (callback == null) {
                loader.load(view, url, null);
            } else {
                loader.load(view, url, new LoadCallbackAdapter(this, callback));
            }
        }
    }

    /**
     * The first argument is a drawable resource that is shown while disabled; glideType selects
     * the options in GlideImageLoader.loadWithType. The callback is wrapped even when null, and
     * LoadCallbackWrapper then ignores both events.
     */
    public void loadWithTypeAndPlaceholder(int type, int glideType, ImageView view, String url, LoadCallback callback) {
        if (!enabled) {
            view.setImageResource(type);
            return;
        }
        if (loader != null) {
            loader.loadWithType(glideType, view, url, new LoadCallbackWrapper(this, callback));
        }
    }

    public void clear(ImageView view) {
        // Needs a non-null loader, unlike the load methods.
        loader.clear(view);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Pausing the loader's RequestManager also holds the preload requests that ModuleAdapter
        // starts through the same field; loader and its requestManager must be non-null here.
        if (this.enabled) {
            loader.requestManager.resumeRequests();
        } else {
            loader.requestManager.pauseRequests();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onTrimMemory(int level) {
        loader.onTrimMemory(level);
    }

    public void onLowMemory() {
        loader.onLowMemory();
    }

    public void clearDiskCache() {
        loader.clearDiskCache();
    }

    public void clearAllCache() {
        // Clears only the disk cache, through the same call as clearDiskCache; memory caches are
        // left as they are.
        loader.clearDiskCache();
    }

    public GlideImageLoader getLoader() {
        return loader;
    }

    /**
     * Receives neither the drawable nor the error message; the adapters drop both.
     */
    public interface LoadCallback {
        void onFail();
        void onSuccess();
    }
}
