package com.alvilin.common.image;

import android.content.Context;
import android.widget.ImageView;

import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;

import java.util.List;

/**
 * The image loader of the world cup and weishi screens: loads a URL into a view through the app's
 * ImageLoaderManager, showing a placeholder until it arrives; release drops the memory cache.
 */
public final class ImageLoader {
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader getInstance(Context context) {
        return new ImageLoader(context);
    }

    /** An http or https address. */
    public static boolean isValidUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public void load(String url, ImageView view) {
        load(url, view, 0);
    }

    public void load(String url, ImageView view, int placeholder) {
        ImageRequest.Builder builder = new ImageRequest.Builder().setImageUrl(url).setDiskCacheStrategy(3);
        if (placeholder != 0) {
            builder.setPlaceholder(placeholder);
        }
        ImageLoaderManager.getInstance().displayImage(context, view, builder.build());
    }

    /** Fetches the pictures into the cache before they are shown, the first one first. */
    public void preload(String first, List<String> urls) {
        ImageLoaderManager.getInstance().preloadImage(context, first);
        for (String url : urls) {
            if (!url.equals(first)) {
                ImageLoaderManager.getInstance().preloadImage(context, url);
            }
        }
    }

    public void release() {
        ImageLoaderManager.getInstance().clearMemory(context);
    }
}
