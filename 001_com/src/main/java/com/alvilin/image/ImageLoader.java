/*
 * Contract of an image loader: displayImage variants put the result into an ImageView, loadImage
 * variants only report to a listener, and the rest release or trim cached bitmaps.
 */
package com.alvilin.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoader {

    // ---------------------------------------------------------------------------------------------
    // for displayImage
    // ---------------------------------------------------------------------------------------------
    void displayImage(String imageUrl, ImageView imageView);

    void displayImage(String imageUrl, ImageView imageView, LoadListener listener);

    void displayImage(String imageUrl, ImageView imageView, LoadListener listener, ImageSize imageSize);

    void displayImage(String imageUrl, ImageView imageView, ImageSize imageSize);
    // ---------------------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------------------
    // for loadImage
    // ---------------------------------------------------------------------------------------------
    void loadImage(String imageUrl);

    void loadImage(String imageUrl, LoadListener listener);

    void loadImage2(String imageUrl, LoadListener listener);
    // ---------------------------------------------------------------------------------------------


    void cancelDisplay(String imageUrl, ImageView imageView);

    void clearCache();

    void trimMemory();

    /**
     * Callbacks for one request. In BaseImageLoader, an empty url or a memory hit calls them on
     * the caller's thread, while background loads call them via the main thread.
     */
    interface LoadListener {

        void onLoadFailed(String imageUrl);

        void onLoadComplete2(String imageUrl, Bitmap loadedBitmap);
    }
}
