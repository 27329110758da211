package com.alvilin.launcher.appdownload;

import android.graphics.Bitmap;

/**
 * Receives the splash bitmap picked by the preload thread, with its source tag.
 */
public interface SplashCallback {
    void onImageReady(Bitmap image, String source);
}
