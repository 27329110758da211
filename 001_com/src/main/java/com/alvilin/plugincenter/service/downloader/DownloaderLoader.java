/*
 * Keeps one shared downloader built from the "alvilin_bt_downloader" class. getDownloader returns
 * the cached instance if there is one; otherwise it builds the plugin class, calls create() and
 * caches the result. If that yields nothing or throws, loadFallbackDownloader tries
 * PluginManager's default class the same way. Both methods are synchronized on the class, so
 * concurrent first calls build one instance.
 */
package com.alvilin.plugincenter.service.downloader;

import android.content.Context;

import app.plugin.PluginManager;

public final class DownloaderLoader {

    /**
     * The shared cache; once set, both methods return it without loading anything again.
     */
    private static AbstractDownloader instance;

    public static synchronized AbstractDownloader getDownloader(Context context) {
        try {
            if (instance != null) {
                return instance;
            }

            Class<?> clazz = PluginManager.loadPluginClass(context, "alvilin_bt_downloader");
            if (clazz != null) {
                AbstractDownloader downloader = (AbstractDownloader) clazz.getConstructor(Context.class).newInstance(context);
                if (downloader != null) {
                    downloader.create();
                    instance = downloader;
                    return instance;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Reached when the plugin class is missing, its construction fails or create() throws; the
        // result is null only if the default class fails too.
        return loadFallbackDownloader(context);
    }

    private static synchronized AbstractDownloader loadFallbackDownloader(Context context) {
        try {
            if (instance != null) {
                return instance;
            }

            Class<?> clazz = PluginManager.loadDefaultClass(context, "alvilin_bt_downloader");
            if (clazz != null) {
                instance = (AbstractDownloader) clazz.getConstructor(Context.class).newInstance(context);
                if (instance != null) {
                    instance.create();
                    return instance;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }
}
