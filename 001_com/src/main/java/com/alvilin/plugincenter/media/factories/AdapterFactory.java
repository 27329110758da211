package com.alvilin.plugincenter.media.factories;

import app.plugin.PluginManager;

import android.content.Context;

import com.alvilin.plugincenter.media.adapter.BasicMediaAdapter;

/**
 * Builds the media adapter of a media module: the class comes from the module's plug-in, else
 * from the bundled default, and needs a public constructor taking a Context.
 */
public class AdapterFactory {

    public static BasicMediaAdapter getBasicMediaAdapter(Context context, String mediaModule) {
        BasicMediaAdapter adapter = newAdapter(loadClass(context, mediaModule, false), context);
        if (adapter == null) {
            adapter = newAdapter(loadClass(context, mediaModule, true), context);
        }
        return adapter;
    }

    private static Class<?> loadClass(Context context, String mediaModule, boolean fallback) {
        try {
            return fallback ? PluginManager.loadDefaultClass(context, mediaModule)
                    : PluginManager.loadPluginClass(context, mediaModule);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private static BasicMediaAdapter newAdapter(Class<?> adapterClass, Context context) {
        if (adapterClass == null) {
            return null;
        }
        try {
            return (BasicMediaAdapter) adapterClass.getConstructor(Context.class).newInstance(context);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
