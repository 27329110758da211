/*
 * Builds an updater from the "alvilin_update_plugin" class. Its constructor gets the Context and
 * two downloaders, then setPluginController receives the PluginController. createUpdater tries the
 * plugin class first and falls back to PluginManager's default class on a null class or any error.
 * loadFallbackUpdater returns null if that also fails. Nothing is cached, so each call builds a
 * new updater.
 */
package com.alvilin.plugincenter.service.updater;

import android.content.Context;

import app.plugin.PluginManager;
import com.alvilin.plugincenter.service.downloader.AbstractDownloader;
import com.alvilin.pluginservice.PluginController;

public final class UpdaterLoader {

    public static AbstractUpdater createUpdater(Context context,
            PluginController cleanScheduler, AbstractDownloader httpDownloader, AbstractDownloader btDownloader) {
        AbstractUpdater updater = null;
        try {
            Class<?> clazz = PluginManager.loadPluginClass(context, "alvilin_update_plugin");
            if (clazz != null) {
                // The class must declare a public constructor taking exactly (Context,
                // AbstractDownloader, AbstractDownloader); the http downloader goes first and the
                // bt downloader second.
                updater = (AbstractUpdater)
                        clazz.getConstructor(Context.class, AbstractDownloader.class, AbstractDownloader.class)
                                .newInstance(context, httpDownloader, btDownloader);
                if (updater != null) {
                    // The controller is set only after construction succeeds, so an updater
                    // returned from here always has it.
                    updater.setPluginController(cleanScheduler);
                    return updater;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Covers both a null plugin class and any exception, including a failed cast to
        // AbstractUpdater.
        return loadFallbackUpdater(context, cleanScheduler, httpDownloader, btDownloader);
    }

    private static AbstractUpdater loadFallbackUpdater(Context context,
            PluginController cleanScheduler, AbstractDownloader httpDownloader, AbstractDownloader btDownloader) {
        AbstractUpdater updater = null;
        try {
            Class<?> clazz = PluginManager.loadDefaultClass(context, "alvilin_update_plugin");
            if (clazz != null) {
                updater = (AbstractUpdater)
                        clazz.getConstructor(Context.class, AbstractDownloader.class, AbstractDownloader.class)
                                .newInstance(context, httpDownloader, btDownloader);
                if (updater != null) {
                    updater.setPluginController(cleanScheduler);
                    return updater;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }
}
