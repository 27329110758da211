package com.alvilin.launcher.util.image;

/**
 * Process-wide switch of the launcher's image loading: the main process starts it when the
 * application is created and stops it when the application ends.
 */
public final class ImageManager {
    private static volatile boolean sRunning;

    private ImageManager() {
    }

    public static void start() {
        sRunning = true;
    }

    public static void stop() {
        sRunning = false;
    }
}
