package com.alvilin.remote.cache;

import java.io.File;

/**
 * Folder under the app's cache dir where data fetched from the servers is kept; init creates it
 * and release forgets it.
 */
public final class RemoteCache {
    private static File sDir;

    private RemoteCache() {
    }

    public static synchronized void init(File cacheDir) {
        sDir = new File(cacheDir, "remote");
        if (!sDir.exists()) {
            sDir.mkdirs();
        }
    }

    public static synchronized void release() {
        sDir = null;
    }
}
